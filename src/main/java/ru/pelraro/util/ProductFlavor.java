/*
 * Each flavor check compares two fixed strings, so its result never changes. isAol is true;
 * isUiTest and the other flavor checks are false, which makes isCloudSupported true.
 */
package ru.pelraro.util;

public class ProductFlavor {
    public static boolean isItaliaOnline() {
        return "italia_online".equals("aol");
    }

    public static boolean isHotmail() {
        return "hotmail".equals("aol");
    }

    public static boolean isWirtualnaPl() {
        return "wirtualna_pl".equals("aol");
    }

    public static boolean isMyCom() {
        return "my_com".equals("aol");
    }

    public static boolean isMailRu() {
        return "mail_ru".equals("aol");
    }

    public static boolean isUiTest() {
        return "mailUiTest".equals("release");
    }

    public static boolean isAol() {
        return "aol".equals("aol");
    }

    public static boolean isFly() {
        return "fly".equals("aol");
    }

    public static boolean isAlice() {
        return "alice".equals("aol");
    }

    /**
     * Every flavor but the UI-test one offers saving attachments to the cloud.
     */
    public static boolean isCloudSupported() {
        return !isUiTest();
    }
}
