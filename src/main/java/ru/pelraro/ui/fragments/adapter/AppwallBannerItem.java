/*
 * Holds one app-wall section that a caller builds up: the section id is fixed at construction,
 * then the title, the highlight flag and two banner lists are filled in, one banner at a time
 * through the add methods. The getters hand out the live lists, not copies, so anything a caller
 * changes in them shows in the item.
 */
package ru.pelraro.ui.fragments.adapter;

import java.util.ArrayList;
import java.util.List;

import com.my.target.nativeads.banners.NativeAppwallBanner;

/**
 * One section of the drawer's app wall: its title, its banners and sub-banners, and whether the
 * section is highlighted.
 */
public class AppwallBannerItem {

    private final int sectionId;
    /**
     * Banners keep the order they were added in. Adding the same banner twice keeps both entries,
     * because nothing here checks for duplicates.
     */
    private final List<NativeAppwallBanner> items = new ArrayList<>();
    private final List<NativeAppwallBanner> subItems = new ArrayList<>();
    private String title;
    private boolean categoryHighlight;

    public AppwallBannerItem(int sectionId) {
        this.sectionId = sectionId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCategoryHighlight(boolean categoryHighlight) {
        this.categoryHighlight = categoryHighlight;
    }

    public boolean isCategoryHighlight() {
        return categoryHighlight;
    }

    public void addItem(NativeAppwallBanner banner) {
        items.add(banner);
    }

    public void addSubItem(NativeAppwallBanner banner) {
        subItems.add(banner);
    }

    public List<NativeAppwallBanner> getItems() {
        return items;
    }

    public List<NativeAppwallBanner> getSubItems() {
        return subItems;
    }
}
