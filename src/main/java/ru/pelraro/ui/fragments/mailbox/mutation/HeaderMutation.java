/*
 * Wraps one header refresh of the mail view as a mutation, which the applier runs by its priority,
 * highest first; equal priorities keep their order.
 */
package ru.pelraro.ui.fragments.mailbox.mutation;

import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

/**
 * Shows the loaded mail's addresses in the header.
 */
public class HeaderMutation extends Mutation {

    private final MailViewFragment fragment;

    public HeaderMutation(int priority, MailViewFragment fragment) {
        super(priority);
        this.fragment = fragment;
    }

    @Override
    public void apply() {
        fragment.refreshHeader();
    }
}
