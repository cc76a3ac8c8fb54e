package ru.pelraro.fragments.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A result receiver that hands the results on to its listener while one is attached.
 */
public class DetachableResultReceiver extends ResultReceiver {

    public interface ResultListener {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private ResultListener listener;

    public DetachableResultReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null) {
            listener.onReceiveResult(resultCode, resultData);
        }
    }
}
