package ru.pelraro.ui;

import android.app.Activity;
import android.os.Bundle;

import ru.pelraro.mailapp.SplashScreenActivity;

/**
 * Started with FLAG_ACTIVITY_CLEAR_TASK when a screen can no longer go on: the task is cleared and
 * the app starts again from its splash screen.
 */
public class ClearTaskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(SplashScreenActivity.createIntent(this));
        finish();
    }
}
