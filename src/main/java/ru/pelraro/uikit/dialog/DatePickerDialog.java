/*
 * Shows two date pickers, the first day above the last. Both start at the dates set before the
 * dialog is created, or today, and both are capped by the maximum date. On OK each picker's day
 * becomes midnight in the default time zone, and the two are put in order and handed to a
 * listener. After recreation the fields come back from the saved state.
 */
package ru.pelraro.uikit.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a range of days: its first and last day, neither after the maximum date. The range goes to
 * the first fragment beside the dialog (or the activity) that is a {@link DatePickListener}.
 */
public class DatePickerDialog extends DialogFragment {

    /**
     * Null means no limit for maxDate, and today for the begin and end dates.
     */
    private Date maxDate;
    private Date beginDate;
    private Date endDate;

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setSelectedDates(Date beginDate, Date endDate) {
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated instance has not had its setters called, so the fields come from what
        // onSaveInstanceState stored. A key that was not saved keeps the current field value.
        if (savedInstanceState != null) {
            maxDate = restoreDate(savedInstanceState, "maxDate", maxDate);
            beginDate = restoreDate(savedInstanceState, "beginDate", beginDate);
            endDate = restoreDate(savedInstanceState, "endDate", endDate);
        }
        final DatePicker begin = createPicker(beginDate);
        final DatePicker end = createPicker(endDate);
        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(begin);
        pickers.addView(end);
        return new AlertDialog.Builder(getActivity())
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pickers do not enforce an order, so a last day before the first is
                        // swapped: picking the 10th and then the 3rd delivers the 3rd to the 10th.
                        Date first = toDate(begin);
                        Date last = toDate(end);
                        if (last.before(first)) {
                            Date swap = first;
                            first = last;
                            last = swap;
                        }
                        deliver(first, last);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null dates are saved; restoreDate then sees a missing key and keeps the
        // fallback.
        if (maxDate != null) {
            outState.putLong("maxDate", maxDate.getTime());
        }
        if (beginDate != null) {
            outState.putLong("beginDate", beginDate.getTime());
        }
        if (endDate != null) {
            outState.putLong("endDate", endDate.getTime());
        }
    }

    private static Date restoreDate(Bundle state, String key, Date fallback) {
        // A stored 0 restores to the epoch, not to the fallback, because only a missing key falls
        // back.
        return state.containsKey(key) ? new Date(state.getLong(key)) : fallback;
    }

    private DatePicker createPicker(Date date) {
        DatePicker picker = new DatePicker(getActivity());
        // With a null date the calendar stays at now, so the picker starts at today.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // No change listener: the picker's value is read only when OK is tapped.
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        if (maxDate != null) {
            picker.setMaxDate(maxDate.getTime());
        }
        // The optional argument startDayOfWeek sets the first day of the picker's calendar week.
        if (getArguments() != null && getArguments().containsKey("startDayOfWeek")) {
            picker.setFirstDayOfWeek(getArguments().getInt("startDayOfWeek"));
        }
        return picker;
    }

    private static Date toDate(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day, so each result is midnight. Without it, two picks
        // of the same day could differ by the seconds between reads.
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return calendar.getTime();
    }

    private void deliver(Date first, Date last) {
        // The first fragment of the same manager that implements the listener gets the range, and
        // the search stops there. The activity is asked only if no fragment listens; if neither
        // does, the range is dropped.
        if (getFragmentManager() != null) {
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof DatePickListener) {
                    ((DatePickListener) fragment).onDatesPicked(first, last);
                    return;
                }
            }
        }
        if (getActivity() instanceof DatePickListener) {
            ((DatePickListener) getActivity()).onDatesPicked(first, last);
        }
    }

    /**
     * Receives the range with beginDate never after endDate.
     */
    public interface DatePickListener {
        void onDatesPicked(Date beginDate, Date endDate);
    }
}
