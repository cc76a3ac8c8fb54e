/*
 * Maps two-step auth settings into Configuration.TwoStepAuth. The design and login button position
 * strings are resolved to enum constants by case-insensitive name, and every other field is copied
 * as is.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.json.config.AuthSettings

class TwoStepAuthMapper {

    fun toTwoStepAuth(from: AuthSettings.TwoStepAuthSettings): Configuration.TwoStepAuth =
        Configuration.TwoStepAuth(
            from.isEnabled,
            from.isSkipDomainChooser,
            Configuration.UniversalAuthVariant(
                Configuration.UniversalAuthVariant.UniversalAuthDesign.values().firstOrNull {
                    // Case is ignored, so "window" matches WINDOW; any name with no matching
                    // constant falls back to WINDOW.
                    it.name.equals(
                        from.universalAuthVariants.design,
                        true
                    )
                } ?: Configuration.UniversalAuthVariant.UniversalAuthDesign.WINDOW,
                from.universalAuthVariants.isIsKeyboardOpen,
                from.universalAuthVariants.isIsLockedWhileEmpty
            ),
            Configuration.TwoStepAuth.LoginButtonPosition.values()
                .firstOrNull { it.name.equals(
                    from.loginButtonPosition,
                    true
                ) } ?: Configuration.TwoStepAuth.LoginButtonPosition.BOTTOM,
            from.isImmediateCodeAuthEnabled,
            from.loginHelpUrl
        )
}
