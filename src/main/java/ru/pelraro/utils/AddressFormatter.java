package ru.pelraro.utils;

/**
 * Phone numbers as the app keeps and sends them.
 */
public class AddressFormatter {

    /**
     * The digits of the phone, after a plus when it has one in front: "+1 (555) 000-1234" gives
     * "+15550001234". Null stays null.
     */
    public static String normalizePhone(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = phone.replaceAll("[^0-9]", "");
        return phone.trim().startsWith("+") ? "+" + digits : digits;
    }

    /**
     * The phone as the server takes it: in the international form, with the plus.
     */
    public static String toRequestPhone(String phone) {
        String normalized = normalizePhone(phone);
        return normalized == null || normalized.startsWith("+") ? normalized : "+" + normalized;
    }

    /**
     * The phone as a contact card shows it: its normalized form. Null stays null.
     */
    public static String format(String phone) {
        return normalizePhone(phone);
    }
}
