package ru.pelraro.ui.readmail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FolderRequest;
import ru.pelraro.logic.content.ListenerProvider;
import ru.pelraro.logic.content.impl.CommonDataManager;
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

    /**
     * The mail view asks for the folder's password (its "enter password" button): a right one opens
     * the folder for this session and the mail's load runs again.
     */
    @Override
    public void onFolderAccessDenied(final AccessCallBack cb, final MailBoxFolder folder) {
        super.onFolderAccessDenied(cb, folder);
        final EditText password = new EditText(this);
        password.setId(R.id.folder_password);
        password.setHint(R.string.folder_password_hint);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(folder.getName())
                .setView(password)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginToFolder(cb, folder, password.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void loginToFolder(final AccessCallBack cb, final MailBoxFolder folder, final String password) {
        final CommonDataManager dataManager = CommonDataManager.from(this);
        try {
            dataManager.requestFolderAccess(new AccessCallBackHolder(this, cb), dataManager.getCurrentProfile(),
                    new FolderRequest(folder.getId(), password), new ListenerProvider<DataManager.FolderAccessListener>() {
                        @Override
                        protected DataManager.FolderAccessListener getListener() {
                            return new DataManager.FolderAccessListener() {
                                @Override
                                public void onAuthRequired(MailboxProfile profile) {
                                    onAuthAccessDenied(cb, profile);
                                }

                                @Override
                                public void onAccessDenied() {
                                    Toast.makeText(ReadActivity.this, R.string.folder_password_wrong, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess() {
                                    // The folder's login is kept with the account for this session.
                                    dataManager.getCurrentProfile().updateFolderName(folder.getId(), password);
                                    provideAccessExecutor().execute(cb);
                                }

                                @Override
                                public void onError() {
                                    // The mail view keeps its "enter password" button for another try.
                                }

                                @Override
                                public void onCancelled() {
                                }
                            };
                        }
                    });
        } catch (AccessibilityException e) {
            // Signed out or locked meanwhile: the load runs again and its host resolves that first.
            provideAccessExecutor().execute(cb);
        }
    }
}
