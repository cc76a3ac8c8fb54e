package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.fragments.mailbox.PlatesHost;

/**
 * The plates of the mail view, kept for the application's context.
 */
public class PlatesManager {

    private final Context context;

    public PlatesManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Shows the plates of a mail whose content has loaded: each bill plate not shown yet (its
     * delegate shows it only when the mail's bill data carries it and the configuration lists it),
     * then the mute notification plate when the host asks for it.
     */
    public void showPlates(PlatesHost host) {
        if (!host.isReceiptPlateVisible()) {
            host.showReceiptPlate();
        }
        if (!host.isAbandonedCartPlateVisible()) {
            host.showAbandonedCartPlate();
        }
        if (!host.isFinesPlateVisible()) {
            host.showFinesPlate();
        }
        if (!host.isMobilePaymentPlateVisible()) {
            host.showMobilePaymentPlate();
        }
        if (host.shouldShowMutePlate()) {
            host.showContactNotification();
        }
    }
}
