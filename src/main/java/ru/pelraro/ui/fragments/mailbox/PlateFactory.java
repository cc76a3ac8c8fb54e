package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.AccessListener;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;

/**
 * Makes the drawer's presenter.
 */
public class PlateFactory {

    public MailCloudInfoOwner createPresenter(AccessListener callbackHost, MailCloudInfoOwner.MailboxView view,
                                              NavDrawerDataSourceProvider provider) {
        return new MailCloudInfoOwner(callbackHost, view, provider);
    }
}
