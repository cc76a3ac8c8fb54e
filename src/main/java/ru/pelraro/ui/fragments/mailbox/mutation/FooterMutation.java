package ru.pelraro.ui.fragments.mailbox.mutation;

import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

/**
 * Shows the footer cards that the loaded mail calls for.
 */
public class FooterMutation extends Mutation {

    private final MailViewFragment fragment;

    public FooterMutation(int priority, MailViewFragment fragment) {
        super(priority);
        this.fragment = fragment;
    }

    @Override
    public void apply() {
        fragment.updateFooter();
    }
}
