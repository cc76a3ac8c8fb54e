package ru.pelraro.ui.fragments.mailbox.mutation;

import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

/**
 * Lets the toolbar follow the scrolls of the loaded mail.
 */
public class ToolbarMutation extends Mutation {

    private final MailViewFragment fragment;

    public ToolbarMutation(int priority, MailViewFragment fragment) {
        super(priority);
        this.fragment = fragment;
    }

    @Override
    public void apply() {
        fragment.setupToolbar();
    }
}
