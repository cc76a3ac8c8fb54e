package ru.pelraro.logic.content.impl;

import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.data.cmd.database.ContentFilter;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Advertising;

/**
 * Keeps the banners made for the size of the mail list they are to be shown in. A null size (no
 * mail list), or a banner made for no size, matches any.
 */
public class MailListSizeFilter implements ContentFilter<BannersContent> {

    private final Advertising.MailListSize size;

    public MailListSizeFilter(Advertising.MailListSize size) {
        this.size = size;
    }

    @Override
    public Collection<BannersContent> filter(Collection<BannersContent> allContentItems) {
        Collection<BannersContent> items = new ArrayList<>();
        for (BannersContent item : allContentItems) {
            if (size == null || item.getMailListSize() == null || size == item.getMailListSize()) {
                items.add(item);
            }
        }
        return items;
    }
}
