package ru.pelraro.auth;

import android.content.Context;

import aol.mail.login.app.R;

/**
 * The mail services the login screen offers.
 */
public final class EmailServiceResources {

    private EmailServiceResources() {
    }

    /**
     * A service: the name its login screen is opened under and its label in the chooser.
     */
    public enum MailServiceResources {
        MAIL("LOGIN_TO_MAIL_DOMAIN", R.string.service_mail),
        MYCOM("LOGIN_TO_MYCOM_DOMAIN", R.string.service_mycom),
        GOOGLE("LOGIN_TO_GOOGLE_DOMAIN", R.string.service_google),
        OUTLOOK("LOGIN_TO_OUTLOOK_DOMAIN", R.string.service_outlook),
        YAHOO("LOGIN_TO_YAHOO_DOMAIN", R.string.service_yahoo),
        YANDEX("LOGIN_TO_YANDEX_DOMAIN", R.string.service_yandex),
        OTHER("LOGIN_TO_OTHER_DOMAIN", R.string.service_other);

        private final String service;
        private final int labelResId;

        MailServiceResources(String service, int labelResId) {
            this.service = service;
            this.labelResId = labelResId;
        }

        public String getService() {
            return service;
        }

        public int getLabelResId() {
            return labelResId;
        }

        /**
         * The app's own mail service.
         */
        public boolean isMailDomain() {
            return this == MAIL;
        }

        public boolean isMicrosoftDomain(Context context) {
            return this == OUTLOOK;
        }

        public boolean isYahooDomain() {
            return this == YAHOO;
        }

        public boolean isYandexDomain() {
            return this == YANDEX;
        }

        /**
         * The service of the name; an unknown or missing name is another domain.
         */
        public static MailServiceResources fromService(String service) {
            for (MailServiceResources resources : values()) {
                if (resources.service.equals(service)) {
                    return resources;
                }
            }
            return OTHER;
        }
    }
}
