package ru.pelraro.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * The unread count the app's home screen widgets show. The count is kept in the preferences and
 * the app's widgets are told to update.
 */
public final class WidgetCounter {

    private static final String KEY_UNREAD_COUNT = "widget_unread_count";

    private WidgetCounter() {
    }

    public static void update(Context context, int unreadCount) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_UNREAD_COUNT, unreadCount).apply();
        notifyWidgets(context);
    }

    public static void clear(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_UNREAD_COUNT).apply();
        notifyWidgets(context);
    }


    private static void notifyWidgets(Context context) {
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()));
    }
}
