/*
 * Adds one fragment under the tag "write_mail" on a fresh start, chosen by createFragment from the
 * intent's action. The reply, forward and redirect actions get a reply fragment built from the
 * passed mail parameters. Every other action gets a new-mail fragment, with arguments from the
 * standard send extras, a mailto link, and the photo and shortcut actions. Subclasses override
 * createFragment to supply their own fragment, and the back key goes first to a new-mail fragment
 * under that tag.
 */
package ru.pelraro.ui.writemail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.Locale;


import aol.mail.login.app.R;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.ReplyMailFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The host of the mail-writing screens; reached by the compose actions of its intent filter, or
 * by its subclasses' class. It shows the compose screen filled from its intent: the addresses,
 * subject and text of ACTION_SEND or a mailto link, the own address for "write to myself".
 */
@LogConfig(logLevel = Level.D, logTag = "WriteActivity")
public class WriteActivity extends BaseMailActivity {

    private static final Log LOG = Log.getLog(WriteActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.write_mail_title);
        setContentView(R.layout.write_activity);
        // Only on a fresh start; after recreation the manager restores the tagged fragment, which
        // onBackPressed finds by the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.write_container, createFragment(), "write_mail")
                    .commit();
        }
    }

    protected Fragment createFragment() {
        String action = getIntent().getAction();
        // The action names come from string resources, so each is compared through getString.
        if (getString(R.string.action_reply).equals(action) || getString(R.string.action_forward).equals(action)
                || getString(R.string.action_redirect).equals(action)) {
            Bundle args = new Bundle();
            args.putParcelable("new_mail_params", getIntent().getParcelableExtra("extra_new_mail_params"));
            args.putBoolean("reply_all", getIntent().getBooleanExtra("reply_all", false));
            // Forward and redirect flags follow from the action; for a reply both are false and
            // only reply_all comes from an extra.
            args.putBoolean("forward", getString(R.string.action_forward).equals(action));
            args.putBoolean("redirect", getString(R.string.action_redirect).equals(action));
            NewMailParameters params = getIntent().getParcelableExtra("extra_new_mail_params");
            args.putString("body", params.getText());
            return ReplyMailFragment.newInstance(args);
        }
        return NewMailFragment.newInstance(createArguments(getIntent()));
    }

    private Bundle createArguments(Intent intent) {
        Bundle args = new Bundle();
        // The send extras are read first. A mailto link then overrides the to field, and any
        // subject, body, cc or bcc it carries.
        args.putString("to", join(intent.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        args.putString("cc", join(intent.getStringArrayExtra(Intent.EXTRA_CC)));
        args.putString("bcc", join(intent.getStringArrayExtra(Intent.EXTRA_BCC)));
        args.putString("subject", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        args.putString("body", text == null ? null : text.toString());
        Uri data = intent.getData();
        if (data != null && "mailto".equals(data.getScheme())) {
            String part = data.getEncodedSchemeSpecificPart();
            int query = part.indexOf('?');
            args.putString("to", Uri.decode(query < 0 ? part : part.substring(0, query)));
            if (query >= 0) {
                for (String pair : part.substring(query + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    String name = (eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(Locale.ROOT);
                    if ("subject".equals(name) || "body".equals(name) || "cc".equals(name) || "bcc".equals(name)) {
                        // A parameter without '=' sets its field to an empty string.
                        args.putString(name, eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
                    }
                }
            }
        }
        args.putBoolean("take_photo", getString(R.string.action_new_mail_photo).equals(intent.getAction()));
        if (getString(R.string.action_filled_from_shortcut).equals(intent.getAction())) {
            // The shortcut action replaces any address with the current login, so the mail goes to
            // the user's own address.
            args.putString("to", CommonDataManager.from(this).getCurrentLogin());
        }
        return args;
    }

    private static String join(String[] addresses) {
        // Null when the extra is absent, otherwise the addresses joined by comma and space: {"a",
        // "b"} gives "a, b".
        return addresses == null ? null : TextUtils.join(", ", addresses);
    }

    @Override
    public void onBackPressed() {
        // A NewMailFragment under the tag handles back itself; any other fragment, or none, gets
        // the default behaviour.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("write_mail");
        if (fragment instanceof NewMailFragment) {
            ((NewMailFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Writes a mail about a mail of the mail view (answer, forward, redirect): the intent of the
     * action.
     */
    public static Intent createIntentForAction(String action) {
        // An implicit intent: the action and the default category select the target through intent
        // filters.
        return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT);
    }

    /**
     * Gives the same intent as createIntentForAction.
     */
    public static Intent createIntentWithAction(String action) {
        return createIntentForAction(action);
    }

    public static Intent createIntent(String action) {
        return new Intent(action);
    }

    /**
     * An explicit intent for the given class, such as a subclass, whose createFragment then
     * decides the screen.
     */
    public static Intent createIntent(Context context, Class<? extends WriteActivity> activityClass) {
        return new Intent(context, activityClass);
    }
}
