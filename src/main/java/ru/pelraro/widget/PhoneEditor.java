package ru.pelraro.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import ru.pelraro.utils.AddressFormatter;

/**
 * A field for a phone number in the international form.
 */
public class PhoneEditor extends EditText {

    /**
     * How a phone number is written, each 0 standing for a digit.
     */
    private static final String PHONE_TEMPLATE = "+0 000 000 0000";

    public PhoneEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public static String getPhoneTemplate() {
        return PHONE_TEMPLATE;
    }

    /**
     * The phone with its last {@code count} digits hidden behind the mask character; the other
     * characters stay as they are.
     */
    public static String mask(String phone, int count, char maskChar) {
        char[] chars = phone.toCharArray();
        for (int i = chars.length - 1; i >= 0 && count > 0; i--) {
            if (Character.isDigit(chars[i])) {
                chars[i] = maskChar;
                count--;
            }
        }
        return new String(chars);
    }

    /**
     * The number typed: its digits, after a plus when it has one in front.
     */
    public String getPhoneNumber() {
        return AddressFormatter.normalizePhone(getText().toString());
    }
}
