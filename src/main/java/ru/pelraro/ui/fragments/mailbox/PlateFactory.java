/*
 * Builds the drawer's presenter and the presenters of the mail view's plates. The factory keeps no
 * state: each method constructs a new presenter from exactly the arguments it is given, so every
 * call returns a fresh instance. Screens can get presenters through this factory instead of
 * constructing the implementations themselves.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;
import ru.pelraro.ui.fragments.mailbox.plates.PlatePresenter;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.info.PlateInfoProvider;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewPresenterImpl;

/**
 * Makes the drawer's presenter and the presenters of the mail view's plates.
 */
public class PlateFactory {

    /**
     * Wraps the callback host, the mailbox view and the drawer's data source provider in a new
     * MailCloudInfoOwner; the host receives the results of the access work the owner starts.
     */
    public MailCloudInfoOwner createPresenter(AccessListener callbackHost, MailCloudInfoOwner.MailboxView view,
                                              NavDrawerDataSourceProvider provider) {
        return new MailCloudInfoOwner(callbackHost, view, provider);
    }

    /**
     * Gives the fines plate a presenter that reads the plate's data from the info provider and
     * uses the context.
     */
    public FinesViewPresenter createFinesViewPresenter(FinesViewPresenter.View view, PlatePresenter.PlateInfoProvider infoProvider,
                                                       Context context) {
        return new FinesViewPresenterImpl(view, infoProvider, context);
    }

    /**
     * The abandoned cart presenter is built the same way as the fines one, from the same kind of
     * plate info provider.
     */
    public AbandonedCartPresenter createAbandonedCartPresenter(AbandonedCartPresenter.View view,
                                                               PlatePresenter.PlateInfoProvider infoProvider, Context context) {
        return new AbandonedCartViewPresenterImpl(view, infoProvider, context);
    }

    /**
     * Unlike the other plate presenters, this one takes a PlateInfoProvider from the plates.info
     * package instead of PlatePresenter.PlateInfoProvider.
     */
    public MobilesPaymentPresenter createMobilesPaymentPresenter(MobilesPaymentPresenter.MobilesPaymentViewCallbacks view,
                                                                 PlateInfoProvider infoProvider, Context context) {
        return new MobilesPaymentViewPresenterImpl(view, infoProvider, context);
    }
}
