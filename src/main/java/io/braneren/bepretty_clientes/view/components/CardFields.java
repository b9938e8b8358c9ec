package io.braneren.bepretty_clientes.view.components;

import java.util.Calendar;

/**
 * The checks the card forms make on what the user typed.
 */
final class CardFields {

    private CardFields() {
    }

    static boolean isCardNumber(String number) {
        return number.matches("\\d{13,19}");
    }

    static boolean isSecurityCode(String code) {
        return code.matches("\\d{3,4}");
    }

    /** The month 1-12, or null. */
    static Integer month(String text) {
        if (!text.matches("\\d{1,2}")) return null;
        int month = Integer.parseInt(text);
        return month >= 1 && month <= 12 ? month : null;
    }

    /** A four-digit year (two digits count from 2000) not in the past, or null. */
    static Integer year(String text) {
        if (!text.matches("\\d{2}|\\d{4}")) return null;
        int year = Integer.parseInt(text);
        if (year < 100) year += 2000;
        return year >= Calendar.getInstance().get(Calendar.YEAR) ? year : null;
    }

    /** The card brand told by the first digit, as the payment providers name it. */
    static String cardType(String number) {
        if (number.startsWith("4")) return "VISA";
        if (number.startsWith("5")) return "MASTERCARD";
        if (number.startsWith("3")) return "AMEX";
        return "";
    }
}
