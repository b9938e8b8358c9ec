package io.braneren.bepretty_clientes.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * An amount of money. The backend sends the amount as a decimal string, e.g. "12990.00".
 */
public class Price implements Serializable {

    @SerializedName("amount")
    @Expose
    private String amount;

    @SerializedName("currency")
    @Expose
    private String currency;

    public Price() {
    }

    public Double getAmount() {
        return amount == null || amount.isEmpty() ? 0.0 : Double.valueOf(amount);
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFormatted(Locale locale) {
        return getFormatted(locale, currency);
    }

    public String getFormatted(Locale locale, String currency) {
        return getFormatted(locale, currency, getAmount());
    }

    /**
     * Formats an amount as money of the given currency, without decimals when the currency has
     * none (e.g. CLP 5000 gives "$5.000" in es-CL).
     */
    public static String getFormatted(Locale locale, String currency, Double amount) {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        if (currency != null) {
            Currency c = Currency.getInstance(currency);
            format.setCurrency(c);
            format.setMaximumFractionDigits(c.getDefaultFractionDigits());
            format.setMinimumFractionDigits(c.getDefaultFractionDigits());
        }
        return format.format(amount == null ? 0.0 : amount);
    }
}
