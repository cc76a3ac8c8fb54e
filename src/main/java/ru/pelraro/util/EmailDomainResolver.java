/*
 * Maps an email address to the key of the first configured pattern that matches the whole address.
 */
package ru.pelraro.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.regex.Pattern;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationLocator;
import ru.pelraro.utils.Locator;

public class EmailDomainResolver {
    private Configuration configuration;

    public EmailDomainResolver(Context context) {
        ConfigurationLocator locator = Locator.from(context).locate(ConfigurationLocator.class);
        // Read once here and reused for every lookup.
        configuration = locator.getConfiguration();
    }

    public String matchEmailDomain(String emailString) {
        if (TextUtils.isEmpty(emailString)) {
            return null;
        }

        Map<String, Pattern> emailRegex = configuration.getPatterns();
        // Returns the first key whose pattern matches, in the map's iteration order; returns null
        // for empty input or no match.
        for (Map.Entry<String, Pattern> entry: emailRegex.entrySet()) {
            if (entry.getValue().matcher(emailString).matches()) {
                return entry.getKey();
            }
        }

        return null;
    }
}
