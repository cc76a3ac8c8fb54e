/*
 * Lockout screen after too many wrong PINs: counts down from 30 seconds, once per second, then
 * returns to ValidatePinFragment. The timer state flag, the remaining seconds and the
 * elapsed-realtime moment of the last pause are kept in shared preferences named by
 * getPreferencesName. This lets the countdown survive pauses and lets isTimerRunning report an
 * active lockout to other screens. The flag goes from not running (set by startTimer) to running
 * (set on pause) to finished (set at zero).
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aol.mail.login.app.R;

public class ValidatePinOverflowErrorFragment extends PinFragmentBase {

    /**
     * Values of the stored timer state flag.
     */
    private static final int FLAG_NOT_RUNNING = 0;
    private static final int FLAG_RUNNING = 1;
    private static final int FLAG_FINISHED = 2;

    private static final String PREF_PIN_ENTER_TIMER_STATE = "pref_pin_enter_timer_state";
    private static final String PREF_COUNT_DOWN = "pref_count_down";
    private static final String PREF_STOP_TIMER_TIME = "pref_stop_timer_time";

    /**
     * Delay between ticks, in milliseconds.
     */
    private static final long TIMEOUT = 1000;

    private TextView errorView;

    private Handler handler = new Handler();
    private Runnable countDownRunnable = new CountDownRunnable();

    private long remainingSeconds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pin_validation_overflow_fragment, container, false);
        errorView = (TextView) root.findViewById(R.id.error);
        getOverflowListener().onOverflowStateChanged(true);
        setupLogoutLink(root);
        return root;
    }

    private void setupLogoutLink(View root) {
        TextView logoutLink = (TextView) root.findViewById(R.id.logout_link);
        String text = getString(R.string.error_pin_enter_overflow_link);
        SpannableString string = new SpannableString(text);
        string.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        logoutLink.setText(string);
        logoutLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOverflowListener().onLogoutRequested();
            }
        });
    }


    private void scheduleCountDown() {
        handler.postDelayed(countDownRunnable, TIMEOUT);
    }

    private void cancelCountDown() {
        handler.removeCallbacks(countDownRunnable);
    }

    /**
     * Shows the current count, schedules the next tick, then decrements. Starting from 30, the
     * text shows 30 down to 1, and the tick after 1 calls onOverflow.
     */
    private void tick() {
        if (remainingSeconds > 0) {
            updateErrorText(remainingSeconds);
            scheduleCountDown();
            remainingSeconds--;
        } else {
            onOverflow();
        }
    }

    public static void setTimerState(Context context, String tag, int value) {
        SharedPreferences preferences = getTimerPreferences(context, tag);
        putTimerState(preferences, value);
    }

    private static void putTimerState(SharedPreferences preferences, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_PIN_ENTER_TIMER_STATE, value);
        editor.apply();
    }

    public static boolean isTimerRunning(Context context, String tag) {
        SharedPreferences preferences = getTimerPreferences(context, tag);

        // True only when onPause stored the running flag and time still remains. The not-running
        // state set by startTimer gives false here.
        return preferences.getInt(PREF_PIN_ENTER_TIMER_STATE, FLAG_NOT_RUNNING) == FLAG_RUNNING
                && getRemainingSeconds(preferences) > 0;
    }

    private static long getRemainingSeconds(SharedPreferences preferences) {
        // Defaults to 30 seconds when no count is saved, and to 0 when no pause time is saved.
        return calculateRemaining(preferences.getLong(PREF_COUNT_DOWN, 30),
                preferences.getLong(PREF_STOP_TIMER_TIME, 0),
                SystemClock.elapsedRealtime());
    }

    static long calculateRemaining(long saved, long stopTimerTime, long elapsedNow) {
        // elapsedRealtime restarts at boot, so a pause time later than now is treated as 30
        // seconds ago. Saved 20 s, paused at 100000 ms, now 110500 ms: 10 whole seconds have
        // passed, leaving 10. Paused at 500000 ms, now 20000 ms: 30 seconds count as passed,
        // leaving 0.
        long elapsedWhenPause = stopTimerTime > elapsedNow ? elapsedNow - 30000 : stopTimerTime;
        long remaining = saved - (elapsedNow - elapsedWhenPause) / 1000;
        return remaining <= 0 ? 0 : remaining;
    }

    private void saveTimerProgress(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the field value, which tick has already decremented after showing it. While 12 is
        // on screen, 11 is saved.
        editor.putLong(PREF_COUNT_DOWN, remainingSeconds);
        editor.putLong(PREF_STOP_TIMER_TIME, SystemClock.elapsedRealtime());
        editor.apply();
    }

    private static SharedPreferences getTimerPreferences(Context context, String tag) {
        return context.getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = getTimerPreferences(getActivity(), getPreferencesName());
        // The not-running flag starts a fresh 30 seconds, and running restores the saved progress.
        // The finished flag keeps the field value, which is 0 for a new instance, so tick ends the
        // lockout at once.
        int flag = preferences.getInt(PREF_PIN_ENTER_TIMER_STATE, FLAG_NOT_RUNNING);
        if (flag == FLAG_NOT_RUNNING) {
            remainingSeconds = 30;
        } else if (flag == FLAG_RUNNING) {
            remainingSeconds = getRemainingSeconds(preferences);
        }
        // Calling tick right away makes the first number appear without a one-second wait.
        tick();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending tick is cancelled before saving, so no tick runs while paused. Then the
        // running flag, the remaining seconds and the current time are stored.
        cancelCountDown();
        putTimerState(getTimerPreferences(getActivity(), getPreferencesName()), FLAG_RUNNING);
        saveTimerProgress(getTimerPreferences(getActivity(), getPreferencesName()));
    }

    private void onOverflow() {
        // The finished flag stops a later onResume or isTimerRunning from treating the lockout as
        // active.
        putTimerState(getTimerPreferences(getActivity(), getPreferencesName()),FLAG_FINISHED);
        replaceFragment(ValidatePinFragment.newInstance(getActivity()));
    }

    private void updateErrorText(long remainingSeconds) {
        String errorText = getString(R.string.error_pin_enter_overflow, String.valueOf(remainingSeconds));
        errorView.setText(errorText);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // do nothing
    }

    @Override
    public void onPinEntered(PinCode pin) {
        // do nothing
    }

    public static PinFragmentBase newInstance() {
        return new ValidatePinOverflowErrorFragment();
    }

    @Override
    public String getFragmentTag() {
        return "VALIDATE_PIN_ERROR_OVERFLOW_FRAGMENT";
    }

    /**
     * Only stores the not-running flag; the countdown itself begins in onResume, which reads that
     * flag as a fresh 30 seconds.
     */
    public static void startTimer(Context context, String tag) {
        setTimerState(context, tag, FLAG_NOT_RUNNING);
    }

    private class CountDownRunnable implements Runnable {

        @Override
        public void run() {
            tick();
        }
    }
}
