package ru.pelraro.logic.analytics;

import android.content.Context;

import ru.pelraro.utils.TimeUtils;

/**
 * The analytics logic of the application, with the clock it reads the time from.
 */
public class AnalyticsLogicImpl implements AnalyticsLogic {

    private final Context context;
    private final TimeUtils.Clock clock;

    public AnalyticsLogicImpl(Context context, TimeUtils.Clock clock) {
        this.context = context;
        this.clock = clock;
    }
}
