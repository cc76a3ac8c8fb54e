/*
 * Adds or bumps Re and Fwd prefixes on a mail subject through chained calls, for example "Re: x"
 * becomes "Re[2]: x", "Re[2]: x" becomes "Re[3]: x", and a plain "x" becomes "Re: x".
 */
package ru.pelraro.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubjectPrefixer {

    private static final Pattern FWD_PATTERN = Pattern.compile("^Fwd\\[(\\d+)\\]: .*|^Fwd: .*");
    private static final Pattern RE_PATTERN  = Pattern.compile("^Re\\[(\\d+)\\]: .*|^Re: .*");

    private String subject;

    public SubjectPrefixer(String subject) {
        this.subject = subject;
    }

    public SubjectPrefixer addForwardPrefix() {
        subject = applyPrefix(subject, "Fwd", FWD_PATTERN);
        return this;
    }

    public SubjectPrefixer addReplyPrefix() {

        subject = applyPrefix(subject, "Re", RE_PATTERN);

        return this;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns a new instance holding the default instead of changing this one, so callers must use
     * the return value.
     */
    public SubjectPrefixer withSubjectIfEmpty(String defaultSubject) {
        if (TextUtils.isEmpty(subject)) {
            return new SubjectPrefixer(defaultSubject);
        }
        return this;
    }

    /**
     * Example: for "Fwd[4]: hi", group 1 is 4, so "Fwd\[\d+\]: " is replaced with "Fwd[5]: ". An
     * unindexed match counts as 1 and becomes [2]. The patterns need a space after the colon, so
     * "Re:x" gets a new prefix and becomes "Re: Re:x". currentSubject must not be null.
     */
    private String applyPrefix(String currentSubject, String prefix, Pattern pattern) {
        final Matcher matcher = pattern.matcher(currentSubject);
        if (matcher.matches()) {
            final boolean indexed = matcher.group(1) != null;
            final int count = indexed
                    ? Integer.parseInt(matcher.group(1))
                    : 1;

            final String currPattern = indexed
                    ? "%s\\[\\d+\\]: "
                    : "%s: ";

            return currentSubject.replaceFirst(
                    String.format(currPattern, prefix),
                    String.format("%s[%d]: ", prefix, count + 1)
            );
        }
        return String.format("%s: %s", prefix, currentSubject);
    }
}
