package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A label that counts seconds down: it shows its text with the time left (the text's %1$s, as
 * m:ss) and tells its listener when the time is up.
 */
public class CounterTextView extends TextView {

    public enum Status {
        STOPPED,
        RUNNING,
        FINISHED
    }

    public interface OnCountFinishedListener {
        void onCountFinished();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                status = Status.FINISHED;
                if (listener != null) {
                    listener.onCountFinished();
                }
            } else {
                showTimeLeft();
                handler.postDelayed(this, 1000);
            }
        }
    };

    private String counterText = "%1$s";
    private OnCountFinishedListener listener;
    private Status status = Status.STOPPED;
    private int secondsLeft;

    public CounterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCounterText(String counterText) {
        this.counterText = counterText;
        if (status == Status.RUNNING) {
            showTimeLeft();
        }
    }

    public void setOnCountFinishedListener(OnCountFinishedListener listener) {
        this.listener = listener;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Counts the seconds down from the start, in place of a count under way.
     */
    public void startCount(int seconds) {
        handler.removeCallbacks(tick);
        secondsLeft = seconds;
        status = Status.RUNNING;
        showTimeLeft();
        handler.postDelayed(tick, 1000);
    }

    /**
     * Stops the count; its listener is not told.
     */
    public void stopCount() {
        handler.removeCallbacks(tick);
        status = Status.STOPPED;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
        if (status == Status.RUNNING) {
            status = Status.STOPPED;
        }
    }

    private void showTimeLeft() {
        setText(String.format(Locale.US, counterText,
                String.format(Locale.US, "%d:%02d", secondsLeft / 60, secondsLeft % 60)));
    }
}
