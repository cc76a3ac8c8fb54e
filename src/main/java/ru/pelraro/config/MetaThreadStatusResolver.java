/*
 * Chooses a MetaThreadStatus from the part after '@' in the given string. It tests that part
 * against three patterns in a fixed order and falls back to the default status.
 */
package ru.pelraro.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class MetaThreadStatusResolver {

    private final Pattern forceEnabledPattern;
    private final Pattern forceDisabledPattern;
    private final Pattern useUiFlagPattern;
    private final Configuration.MetaThreadStatus defaultStatus;

    public MetaThreadStatusResolver(
            @NonNull Pattern forceEnabledPattern,
            @NonNull Pattern forceDisabledPattern,
            @NonNull Pattern useUiFlagPattern,
            Configuration.MetaThreadStatus defaultStatus) {
        this.forceEnabledPattern = forceEnabledPattern;
        this.forceDisabledPattern = forceDisabledPattern;
        this.useUiFlagPattern = useUiFlagPattern;
        this.defaultStatus = defaultStatus;
    }

    /**
     * The order is force-enabled, then use-UI-flag, then force-disabled; no suffix, or no match,
     * gives the default. For example, a suffix that matches both the enabled and the disabled
     * pattern gives FORCE_ENABLED.
     */
    public Configuration.MetaThreadStatus resolveStatus(@NonNull String supportForSuffix) {
        Configuration.MetaThreadStatus status = defaultStatus;
        String suffix = extractSuffix(supportForSuffix);
        if (!TextUtils.isEmpty(suffix)) {
            if (forceEnabledPattern.matcher(suffix).matches()) {
                status = Configuration.MetaThreadStatus.FORCE_ENABLED;
            } else {
                if (useUiFlagPattern.matcher(suffix).matches()) {
                    status = Configuration.MetaThreadStatus.USE_UI_FLAG;
                } else if (forceDisabledPattern.matcher(suffix).matches()) {
                    status = Configuration.MetaThreadStatus.FORCE_DISABLED;
                }
            }
        }
        return status;
    }

    @Nullable
    private String extractSuffix(@NonNull String supportForSuffix) {
        final String[] array = supportForSuffix.split("@");
        // Exactly one '@' is needed: "a@b@c" splits into three parts and gives null, and "a@"
        // splits into ["a"] because trailing empty strings are dropped. " x @ y " gives "y".
        return array.length == 2 ? array[1].trim() : null;
    }
}
