/*
 * Singleton that formats message timestamps as strings. formatRelative reuses two shared
 * calendars, so the instance keeps state between calls. reset reapplies the default time zone to
 * those calendars after it changes.
 */
package ru.pelraro.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import aol.mail.login.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile DateFormatter instance;

    public static DateFormatter getInstance() {
        if (instance == null) {
            synchronized (DateFormatter.class) {
                if (instance == null) {
                    instance = new DateFormatter();
                }
            }
        }
        return instance;
    }

    /**
     * Only an existing instance is updated; one created later starts with the current default zone
     * anyway.
     */
    public static void reset() {
        synchronized (DateFormatter.class) {
            if (instance != null) {
                getInstance().updateTimeZone();
            }
        }
    }

    private DateFormatter() {
    }

    /**
     * Reused by every formatRelative call instead of allocating new calendars.
     */
    private GregorianCalendar currentCalendar = new GregorianCalendar();
    private GregorianCalendar messageCalendar = new GregorianCalendar();

    private void updateTimeZone() {
        currentCalendar.setTimeZone(TimeZone.getDefault());
        messageCalendar.setTimeZone(TimeZone.getDefault());
    }

    private static String formatTime(GregorianCalendar gc, Context context) {
        return DateFormat.getTimeFormat(context).format(gc.getTime());
    }

    /**
     * Builds a "day month" string, for example "5 " followed by the medium-length March name from
     * DateUtils when useMonthPart is false. When it is true, the month name comes from a resource
     * array at index month+1, since Calendar.MONTH is zero-based. context is read only in that
     * branch.
     */
    private static String formatShortDate(GregorianCalendar gc, boolean useMonthPart, Context context) {
        int date = gc.get(Calendar.DATE);
        int month = gc.get(Calendar.MONTH);
        StringBuffer res = new StringBuffer();

        int long_type = useMonthPart ? DateUtils.LENGTH_LONG : DateUtils.LENGTH_MEDIUM;
        res.append(date).append(' ');

        if (!useMonthPart) {
            res.append(DateUtils.getMonthString(month, long_type));
        } else {
            res.append(context.getResources().getStringArray(R.array.entryvalues_months_format_date)[month + 1]);
        }

        return res.toString();
    }

    private static String formatDate(GregorianCalendar gc, Context mContext) {
        return DateFormat.getDateFormat(mContext).format(gc.getTime());
    }

    /**
     * Non-positive timestamps return an empty string.
     */
    public String formatDateTime(long dateTime, Context mContext) {
        if (dateTime <= 0)
            return "";

        return DateUtils.formatDateTime(mContext, dateTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Returns the time for today, day and month for other days of this year
     * and the full date otherwise.
     */
    public String formatRelative(long dateMs, Context mContext) {
        // Same year and same day of year gives the time only, another day this year gives day and
        // month, and another year gives the full date. Passing null as the context is fine because
        // formatShortDate with false never reads it.
        messageCalendar.setTimeInMillis(dateMs);
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        if (messageCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
            if (messageCalendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
                return formatTime(messageCalendar, mContext);
            }
            return formatShortDate(messageCalendar, false, null);
        } else {
            return formatDate(messageCalendar, mContext);
        }
    }

    public static String formatFullDate(long date) {
        SimpleDateFormat formatter;

        // The Russian locale gets a 24-hour HH pattern with a literal year suffix; every other
        // locale gets 12-hour KK (0-11) with an AM/PM marker.
        formatter = Locale.getDefault().equals(new Locale("ru", "RU"))
                ? new SimpleDateFormat("EEEE, dd MMMM yyyy'г.', HH:mm ZZZZZ", Locale.getDefault())
                : new SimpleDateFormat("EEEE, dd MMMM yyyy, KK:mma ZZZZZ", Locale.getDefault());

        return formatter.format(date);
    }
}
