package ru.pelraro.ui.readmail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import aol.mail.login.app.R;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.MailViewHost;
import ru.pelraro.ui.MainActivityHost;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.uikit.toolbar.ToolbarController;
import ru.pelraro.uikit.toolbar.ToolbarControllerFactory;
import ru.pelraro.uikit.toolbar.scroll.ScrollHost;

/**
 * Shows one mail: the mail view of the header handed under "extra_header_info".
 */
public class ReadActivity extends BaseMailActivity implements ReadMailController, MailViewHost, MainActivityHost {

    public static final String EXTRA_HEADER_INFO = "extra_header_info";
    private static final String PREFS_LAST_MESSAGE = "read_activity_last_message";

    public static Intent createIntent(Context context, HeaderInfo header) {
        return new Intent(context, ReadActivity.class).putExtra(EXTRA_HEADER_INFO, (Parcelable) header);
    }

    /**
     * Forgets the mail this screen showed last (after an upgrade of the app).
     */
    public static void reset(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PREFS_LAST_MESSAGE).apply();
    }

    private String messageId;
    private final ToolbarController toolbarController =
            ToolbarControllerFactory.create(null, null, ToolbarController.Behavior.STATIC);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_book_activity);
        HeaderInfo header = getIntent().getParcelableExtra(EXTRA_HEADER_INFO);
        messageId = header.getMailMessageId();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(PREFS_LAST_MESSAGE, messageId).apply();
        // The mail view is this screen's primary fragment: its body goes in as soon as it has loaded.
        addFragment(R.id.fragment_container, MailViewFragment.newInstance(header, true));
    }

    @Override
    public ToolbarController getToolbarController() {
        return toolbarController;
    }

    @Override
    public ScrollHost getScrollHost() {
        return new ScrollHost() {
            @Override
            public void onVisibilityChanged(boolean hidden) {
                toolbarController.updateVisibility(!hidden, true);
            }
        };
    }

    @Override
    public MailViewFragment getActiveMailViewFragment() {
        return (MailViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Override
    public int getHeaderTopPadding(boolean isAdRefreshing) {
        // This screen has no bar over the mail's header.
        return 0;
    }

    @Override
    public boolean isShowingMessage(String mailMessageId) {
        return mailMessageId != null && mailMessageId.equals(messageId);
    }

    @Override
    public void openMessage(String mailMessageId) {
        // The mail's content is loaded and on this screen, so it is shown now.
        messageId = mailMessageId;
        MailViewFragment fragment = getActiveMailViewFragment();
        if (fragment != null) {
            fragment.onMailViewShown();
        }
    }

    @Override
    public void onMessageLoadFailed(String mailMessageId) {
        // The mail view shows the error and its retry button itself.
    }

    @Override
    public void onMessageInProtectedFolder(String mailMessageId) {
        // The mail view shows the folder's password prompt itself.
    }

    @Override
    public void resumeBodyLoad() {
        MailViewFragment fragment = getActiveMailViewFragment();
        if (fragment != null) {
            fragment.resumeBodyLoad();
        }
    }

    @Override
    public void resumeReading() {
        MailViewFragment fragment = getActiveMailViewFragment();
        if (fragment != null) {
            fragment.resumeBodyLoad();
        }
    }
}
