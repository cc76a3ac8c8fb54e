package ru.pelraro.ui.fragments.mailbox;

/**
 * A screen that shows a message's plates: the category plate, the bill plates (receipt, abandoned
 * cart, fines, mobile top-up) and the mute notification plate.
 */
public interface PlatesHost {

    boolean isPlateAvailable();

    void updateCategoryPlate();

    boolean isReceiptPlateVisible();

    void showReceiptPlate();

    boolean isAbandonedCartPlateVisible();

    void showAbandonedCartPlate();

    boolean isFinesPlateVisible();

    void showFinesPlate();

    boolean isMobilePaymentPlateVisible();

    void showMobilePaymentPlate();

    boolean shouldShowMutePlate();

    void showContactNotification();
}
