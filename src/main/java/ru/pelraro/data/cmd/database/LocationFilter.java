package ru.pelraro.data.cmd.database;

import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.data.entities.BannersContent;

/**
 * Keeps the banners made for the filter of the place they are to be shown in. A place without a
 * filter, or a banner without one, matches any.
 */
public class LocationFilter implements ContentFilter<BannersContent> {

    private final String locationFilter;

    public LocationFilter(String locationFilter) {
        this.locationFilter = locationFilter;
    }

    @Override
    public Collection<BannersContent> filter(Collection<BannersContent> allContentItems) {
        Collection<BannersContent> items = new ArrayList<>();
        for (BannersContent item : allContentItems) {
            if (locationFilter == null || item.getLocationFilter() == null
                    || locationFilter.equals(item.getLocationFilter())) {
                items.add(item);
            }
        }
        return items;
    }
}
