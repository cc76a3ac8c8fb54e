package ru.pelraro.auth;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import android.support.v7.app.AppCompatActivity;

import ru.pelraro.ui.BaseMailActivity;

/**
 * A screen with the action bar's back arrow; back (the arrow or the key) goes first to the shown
 * fragment that handles it.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity {

    /**
     * A fragment that handles back itself; true when it did.
     */
    public interface BackPressedCallback {
        boolean onBackPressed();
    }

    /**
     * The application's resources, which carry the configuration's overrides of strings and
     * images, as the screen's own do not.
     */
    @Override
    public Resources getResources() {
        return getApplicationContext().getResources();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseMailActivity.onActivityResumed(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseMailActivity.onActivityStopped(this);
    }

    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onToolbarBackClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onToolbarBackClicked() {
        onBackPressed();
    }

    protected BackPressedCallback findBackPressedCallback() {
        return null;
    }

    @Override
    public void onBackPressed() {
        BackPressedCallback callback = findBackPressedCallback();
        if (callback == null || !callback.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
