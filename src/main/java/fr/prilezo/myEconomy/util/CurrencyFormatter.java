package fr.prilezo.myEconomy.util;

import fr.prilezo.myEconomy.MyEconomy;

import java.text.DecimalFormatSymbols;

public class CurrencyFormatter {

    private final MyEconomy plugin;

    public CurrencyFormatter(MyEconomy plugin) {
        this.plugin = plugin;
    }

    /**
     * Thresholds run largest first, so each amount takes the biggest suffix that fits, with one
     * decimal: 1_500_000 gives "1.5M". Each threshold sits where the smaller suffix would round to
     * "1000.0", so 999_960 gives "1.0M". Negative amounts never get a suffix, and no branch adds a
     * thousand separator.
     */
    public String formatShort(double amount) {
        if (!plugin.getConfigManager().isShortFormatEnabled()) {
            return formatFull(amount);
        }

        if (amount >= 999_950_000_000.0) {
            return String.format("%.1fT", amount / 1_000_000_000_000.0);
        }

        if (amount >= 999_950_000.0) {
            return String.format("%.1fB", amount / 1_000_000_000.0);
        }

        if (amount >= 999_950.0) {
            return String.format("%.1fM", amount / 1_000_000.0);
        }

        if (amount >= 1_000.0) {
            return String.format("%.1fK", amount / 1_000.0);
        }

        int decimals = plugin.getConfigManager().getCurrencyDecimals();
        if (decimals == 0) {
            return String.format("%.0f", amount);
        }

        return String.format("%." + decimals + "f", amount);
    }

    public String formatFull(double amount) {
        int decimals = plugin.getConfigManager().getCurrencyDecimals();
        String formatted;

        if (decimals == 0) {
            formatted = String.format("%.0f", amount);
        } else {
            formatted = String.format("%." + decimals + "f", amount);
        }

        if (plugin.getConfigManager().isThousandSeparatorEnabled()) {
            formatted = addThousandSeparator(formatted);
        }

        return formatted;
    }

    /**
     * Only the part before the decimal mark of the default locale, which String.format used, is
     * grouped, counting from the right: "1234567.89" with "," gives "1,234,567.89". The decimal
     * part is appended unchanged.
     */
    private String addThousandSeparator(String number) {
        int decimalIndex = number.indexOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
        String integerPart = decimalIndex >= 0 ? number.substring(0, decimalIndex) : number;
        String decimalPart = decimalIndex >= 0 ? number.substring(decimalIndex) : "";

        StringBuilder result = new StringBuilder();
        int length = integerPart.length();
        // A leading minus is not a digit: grouping it gave "-,123,456".
        int first = integerPart.startsWith("-") ? 1 : 0;

        for (int i = 0; i < length; i++) {
            if (i > first && (length - i) % 3 == 0) {
                result.append(plugin.getConfigManager().getThousandSeparator());
            }
            result.append(integerPart.charAt(i));
        }

        return result.toString() + decimalPart;
    }

    public String formatWithCurrency(double amount, boolean useShortFormat) {
        String formatted;
        if (useShortFormat) {
            formatted = formatShort(amount);
        } else {
            formatted = formatFull(amount);
        }

        String currency = amount <= 1.0 ? plugin.getConfigManager().getCurrencySingular() : plugin.getConfigManager().getCurrencyPlural();
        return formatted + " " + currency;
    }

    /**
     * When short format is disabled, formatShort would fall back to formatFull anyway.
     */
    public String formatWithCurrency(double amount) {
        return formatWithCurrency(amount, plugin.getConfigManager().isShortFormatEnabled());
    }
}
