/*
 * Account picker activity that initializes configuration before the base `onCreate`, then paints
 * the background image view. Resources always come from the application context.
 */
package ru.pelraro.ui.auth;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ImageView;

import aol.mail.login.app.R;

import ru.pelraro.auth.AccountManagerPickerActivity;
import ru.pelraro.config.init.ConfigInitializer;
import ru.pelraro.ui.BackgroundPainter;

public class MailRuAccountManagerPickerActivity extends AccountManagerPickerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ConfigInitializer.initialize(this);
        super.onCreate(savedInstanceState);
        // Runs after `super.onCreate`, when `picture_background` can already be found.
        BackgroundPainter.create(this, (ImageView) findViewById(R.id.picture_background), R.color.main_background_color).apply();
    }

    @Override
    public Resources getResources() {
        return getApplicationContext().getResources();
    }
}
