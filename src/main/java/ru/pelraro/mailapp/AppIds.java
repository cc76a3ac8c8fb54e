/*
 * Gathers the view ids the plates look up into one nested holder, each constant copying the
 * matching R.id value. Callers can then refer to AppIds.Ids. Both private constructors stop the
 * outer and inner classes from being instantiated.
 */
package ru.pelraro.mailapp;

/**
 * The ids of the app's views that the mail view's plates look up, by their names in the layouts.
 */
public final class AppIds {

    private AppIds() {
    }

    public static final class Ids {
        public static final int mainContent = R.id.mainContent;
        public static final int arrowExpandContent = R.id.arrowExpandContent;
        public static final int hiddenContentDivider = R.id.hiddenContentDivider;
        public static final int toggleContent = R.id.toggleContent;
        public static final int descriptionWithAmount = R.id.descriptionWithAmount;
        public static final int descriptionHidden = R.id.descriptionHidden;
        public static final int amountHidden = R.id.amountHidden;
        public static final int hiddenNote = R.id.hiddenNote;
        public static final int showOrder = R.id.showOrder;
        public static final int bought = R.id.bought;
        public static final int buyButton = R.id.buyButton;
        public static final int findOutMore = R.id.findOutMore;

        private Ids() {
        }
    }
}
