package ru.pelraro.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started as the new root of a cleared task, it ends at once: the app's screens are closed.
 */
public class ClearTaskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
