package ru.pelraro.ui.fragments.mailbox.mutation;

import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

/**
 * Tells the ads that the mail's screen is open.
 */
public class BannerMutation extends Mutation {

    private final MailViewFragment fragment;

    public BannerMutation(int priority, MailViewFragment fragment) {
        super(priority);
        this.fragment = fragment;
    }

    @Override
    public void apply() {
        fragment.requestAds();
    }
}
