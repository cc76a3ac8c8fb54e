package ru.pelraro.ui;

import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;

/**
 * A fragment without a view that owns the access events of its activity (see
 * {@link AccessActivity}); the events reach the activity through it.
 */
public class ActivityProvider extends AbstractAccessFragment {
}
