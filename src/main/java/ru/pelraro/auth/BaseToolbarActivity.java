package ru.pelraro.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import android.support.v7.app.AppCompatActivity;

import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.settings.pin.PinValidationHelper;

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

    private PinValidationHelper pinValidationHelper;

    /**
     * The application's resources, which carry the configuration's overrides of strings and
     * images, as the screen's own do not.
     */
    @Override
    public Resources getResources() {
        return getApplicationContext().getResources();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinValidationHelper = new PinValidationHelper(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pinValidationHelper.saveState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!pinValidationHelper.handleActivityResult(requestCode, resultCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseMailActivity.onActivityResumed(this);
        // The PIN is checked on every resume, after the screen is registered as resumed.
        pinValidationHelper.verifyAccess();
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
