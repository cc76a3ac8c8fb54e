package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.fragments.adapter.PlateDismissStore;
import ru.pelraro.ui.presentation.EventsAcceptor;

/**
 * Satisfied while the user has not dismissed the plate with the id.
 */
public class PlateById implements PlateRule {

    private final String plateId;

    public PlateById(String plateId) {
        this.plateId = plateId;
    }

    @Override
    public boolean isSatisfied(Context context) {
        return !new PlateDismissStore(context, plateId).isDismissed();
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
    }
}
