package ru.pelraro.ui.fragments.mailbox.mutation;

import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

/**
 * Shows the loaded mail's body in place of the progress.
 */
public class ContentMutation extends Mutation {

    private final MailViewFragment fragment;

    public ContentMutation(int priority, MailViewFragment fragment) {
        super(priority);
        this.fragment = fragment;
    }

    @Override
    public void apply() {
        fragment.showContent();
    }
}
