package ru.pelraro.ui.fragments.mailbox;

/**
 * A presenter whose events reach its view through a presenter provider.
 */
public interface PresenterOwner<V extends PresenterOwner.PresenterView, P extends PresenterProvider> {

    P getPresenterProvider();

    /**
     * The view a presenter shows its data in.
     */
    interface PresenterView {
    }
}
