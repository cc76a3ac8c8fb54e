package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.presentation.EventsAcceptor;

/**
 * A rule that decides whether a plate may be shown.
 */
public interface PlateRule {

    boolean isSatisfied(Context context);

    void onEvent(EventsAcceptor.Event event);
}
