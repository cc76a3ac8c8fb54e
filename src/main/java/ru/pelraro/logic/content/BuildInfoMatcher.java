/*
 * Accepts a distributor whose build info equals the running device's build info. Null fields on
 * the distributor's side match any value.
 */
package ru.pelraro.logic.content;

import org.apache.commons.collections4.Predicate;

public class BuildInfoMatcher implements Predicate<Distributor> {
    @Override
    public boolean evaluate(Distributor object) {
        return matches(object);
    }

    public boolean matches(Distributor item) {
        return item.getBuildInfo().equals(Distributor.BuildInfo.current());
    }
}
