package ru.pelraro.mailapp.json.config;

import ru.pelraro.mailapp.ConfigurationSettings;

/**
 * How often the mute notification plate may show, from the configuration's
 * "mute_notification_plate" object: at most max_impressions times in each period of
 * period_in_days days (once a day when not given).
 */
public class MuteNotificationPlateSettings {

    private final ConfigurationSettings settings;

    public MuteNotificationPlateSettings(ConfigurationSettings settings) {
        this.settings = settings;
    }

    public int getMaxImpressions() {
        return settings.getInt("max_impressions", 1);
    }

    public int getPeriodInDays() {
        return settings.getInt("period_in_days", 1);
    }
}
