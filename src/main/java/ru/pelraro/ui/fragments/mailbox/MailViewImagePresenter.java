package ru.pelraro.ui.fragments.mailbox;

/**
 * The mail view's presenter of a message's pictures: told when the message has pictures, keeps its
 * state over recreation, and lets go of the policy it watches when destroyed.
 */
public interface MailViewImagePresenter extends ViewStateHolder {

    void onImagesAvailable();

    void destroy();
}
