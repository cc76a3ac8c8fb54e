package ru.pelraro.ui.fragments.mailbox.mutation;

import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

/**
 * Shows the category plate over the loaded mail's attachments.
 */
public class AttachMutation extends Mutation {

    private final MailViewFragment fragment;

    public AttachMutation(int priority, MailViewFragment fragment) {
        super(priority);
        this.fragment = fragment;
    }

    @Override
    public void apply() {
        fragment.updateCategoryPlate();
    }
}
