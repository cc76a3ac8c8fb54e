package ru.pelraro.mailapp.json.config;

import ru.pelraro.mailapp.ConfigurationSettings;

/**
 * The sign-in settings of the configuration.
 */
public class AuthSettings {

    /**
     * The two-step login (login first, then password), from the configuration's "two_step_auth"
     * object.
     */
    public static class TwoStepAuthSettings {

        private final ConfigurationSettings settings;

        public TwoStepAuthSettings(ConfigurationSettings settings) {
            this.settings = settings;
        }

        public boolean isEnabled() {
            return settings.getBoolean("enabled", false);
        }

        public boolean isSkipDomainChooser() {
            return settings.getBoolean("skip_domain_chooser", false);
        }

        public UniversalAuthVariants getUniversalAuthVariants() {
            return new UniversalAuthVariants(settings.getSettings("universal_auth_variants"));
        }

        public String getLoginButtonPosition() {
            return settings.getString("login_button_position", "BOTTOM");
        }

        public boolean isImmediateCodeAuthEnabled() {
            return settings.getBoolean("immediate_code_auth_enabled", false);
        }

        public String getLoginHelpUrl() {
            return settings.getString("login_help_url", "");
        }
    }

    /**
     * The look of the two-step login: its design's name, whether the keyboard opens with it and
     * whether the login button stays locked while the login is empty.
     */
    public static class UniversalAuthVariants {

        private final ConfigurationSettings settings;

        UniversalAuthVariants(ConfigurationSettings settings) {
            this.settings = settings;
        }

        public String getDesign() {
            return settings.getString("design", "WINDOW");
        }

        public boolean isIsKeyboardOpen() {
            return settings.getBoolean("is_keyboard_open", true);
        }

        public boolean isIsLockedWhileEmpty() {
            return settings.getBoolean("is_locked_while_empty", false);
        }
    }
}
