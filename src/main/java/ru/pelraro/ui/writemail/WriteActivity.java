package ru.pelraro.ui.writemail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import aol.mail.login.app.R;

/**
 * The host of the mail-writing screens; reached by the compose actions of its intent filter, or
 * by its subclasses' class.
 */
public class WriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.write_mail_title);
    }

    public static Intent createIntent(String action) {
        return new Intent(action);
    }

    public static Intent createIntent(Context context, Class<? extends WriteActivity> activityClass) {
        return new Intent(context, activityClass);
    }
}
