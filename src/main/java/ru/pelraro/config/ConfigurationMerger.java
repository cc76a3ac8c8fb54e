/*
 * Holds a comparator that orders configuration type and content pairs by the type's priority,
 * lowest first.
 */
package ru.pelraro.config;

import android.util.Pair;

import java.io.Serializable;
import java.util.Comparator;

import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.config.dto.ConfigurationType;

public class ConfigurationMerger {

    public static class ConfigurationComparator implements Serializable, Comparator<Pair<ConfigurationType,
            ConfigurationContent>> {

        private static final long serialVersionUID = 523355964174429889L;

        @Override
        public int compare(Pair<ConfigurationType, ConfigurationContent> first, Pair<ConfigurationType, ConfigurationContent> second) {
            if (first.first.getPriority() == second.first.getPriority()) {
                return 0;
            }
            // Compares rather than subtracting, so no priority difference can overflow. Priorities
            // 1 and 3 give -1, placing the pair with priority 1 first, while equal priorities give
            // 0.
            return first.first.getPriority() < second.first.getPriority() ? -1 : 1;
        }
    }
}
