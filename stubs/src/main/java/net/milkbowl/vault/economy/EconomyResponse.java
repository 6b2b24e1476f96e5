// Stand-in for the Vault API (stubs/): only what an economy provider answers.
package net.milkbowl.vault.economy;

/** The outcome of an economy operation: the amount asked, the balance after it, and the result. */
public class EconomyResponse {

    public enum ResponseType {
        SUCCESS,
        FAILURE,
        NOT_IMPLEMENTED
    }

    public final double amount;
    public final double balance;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(final double amount, final double balance, final ResponseType type, final String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
