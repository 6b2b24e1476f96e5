package fr.prilezo.myEconomy.constants;

/**
 * Constants for all permissions in the plugin.
 */
public final class Permissions {
    
    private Permissions() {
        // Throws even when reached through reflection, so no instance can ever exist.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static final String ALL = "myeconomy.*";

    public static final String ADMIN = "myeconomy.admin";
    public static final String ADMIN_HOLOGRAM = "myeconomy.admin.hologram";

    public static final String PLAYER = "myeconomy.player";
    public static final String BALANCE = "myeconomy.balance";
    public static final String BALANCE_OTHERS = "myeconomy.balance.others";
    public static final String PAY = "myeconomy.pay";
    public static final String BALTOP = "myeconomy.baltop";
    public static final String MENU = "myeconomy.menu";
    public static final String TRANSACTIONS = "myeconomy.transactions";

    /**
     * Checks if a permission is an admin permission.
     *
     * @param permission The permission to check
     * @return true if it is an admin permission
     */
    public static boolean isAdminPermission(String permission) {
        // This is a prefix match, so any string beginning with "myeconomy.admin" counts, not only
        // the two admin constants. Null returns false.
        return permission != null && permission.startsWith("myeconomy.admin");
    }

    /**
     * Checks if a permission is a player permission.
     *
     * @param permission The permission to check
     * @return true if it is a player permission
     */
    public static boolean isPlayerPermission(String permission) {
        // PLAYER and BALANCE_OTHERS are not in this set. Keep the set in step with
        // getPlayerPermissions().
        return permission != null && (
            permission.equals(BALANCE) ||
            permission.equals(PAY) ||
            permission.equals(BALTOP) ||
            permission.equals(MENU) ||
            permission.equals(TRANSACTIONS)
        );
    }

    /**
     * Retrieves the list of all player permissions.
     *
     * @return Array of player permissions
     */
    public static String[] getPlayerPermissions() {
        // A new array is built on every call, so a caller can change it without affecting later
        // calls.
        return new String[]{
            BALANCE,
            PAY,
            BALTOP,
            MENU,
            TRANSACTIONS
        };
    }

    /**
     * Retrieves the list of all admin permissions.
     *
     * @return Array of admin permissions
     */
    public static String[] getAdminPermissions() {
        return new String[]{
            ADMIN,
            ADMIN_HOLOGRAM
        };
    }
}
