package com.my.target.nativeads.banners;

/**
 * Stands in for a banner of the myTarget app wall (maker's ad SDK, not in this build). The
 * stand-in ad never loads one.
 */
public class NativeAppwallBanner {

    public boolean isRequireCategoryHighlight() {
        return false;
    }

    public boolean isSubItem() {
        return false;
    }
}
