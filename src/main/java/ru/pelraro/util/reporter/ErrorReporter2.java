package ru.pelraro.util.reporter;

import android.content.Context;
import android.os.Vibrator;

/**
 * Tells the user of an error on the screen they are on.
 */
public class ErrorReporter2 {

    private static final long ERROR_VIBRATION_MILLIS = 200;

    private final Context context;

    public ErrorReporter2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ErrorReporter2 from(Context context) {
        return new ErrorReporter2(context);
    }

    /**
     * An error that the screen shows itself (a wrong PIN): the device vibrates shortly.
     */
    public void reportError() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(ERROR_VIBRATION_MILLIS);
        }
    }
}
