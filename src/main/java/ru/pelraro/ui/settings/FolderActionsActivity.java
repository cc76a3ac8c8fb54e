/*
 * Puts three folder entries on a settings screen and, when one is used, starts this activity with
 * the action (and the folder name or id) in its extras. The activity then shows the matching
 * dialog and finishes once that dialog's fragment is destroyed. The create entry passes the typed
 * name and the delete entry passes the chosen folder's id and shown name. The mark-all-read entry
 * passes only the action; the folder is then the data manager's current one.
 */
package ru.pelraro.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.dialogs.CreateFolderProgress;
import ru.pelraro.ui.dialogs.DeleteFolderProgress;
import ru.pelraro.ui.dialogs.MarkAllAsReadDialog;
import ru.pelraro.ui.presentation.Plate;

/**
 * Hosts the folder dialogs that the settings screen's folder entries open (nothing else in the app
 * opens them): creating a folder of the name typed there, deleting the folder picked there, marking
 * all mails of the current folder read. It closes with its dialog.
 */
public class FolderActionsActivity extends BaseMailActivity {

    /**
     * Extra keys and action values shared by the entries built in addEntries and the dialog chosen
     * in createDialog. The action strings also serve as the entries' preference keys.
     */
    private static final String EXTRA_ACTION = "extra_action";
    private static final String EXTRA_FOLDER_NAME = "extra_folder_name";
    private static final String EXTRA_FOLDER_ID = "extra_folder_id";
    private static final String ACTION_CREATE = "create_folder";
    private static final String ACTION_DELETE = "delete_folder";
    private static final String ACTION_MARK_ALL_READ = "mark_all_read";

    /**
     * The settings screen's folder entries.
     */
    public static void addEntries(final PreferenceActivity settings, PreferenceScreen screen) {
        EditTextPreference create = new EditTextPreference(settings);
        create.setKey(ACTION_CREATE);
        create.setTitle(R.string.settings_create_folder);
        create.setDialogTitle(R.string.settings_create_folder);
        // Not persistent, and the listener rejects every change, so the typed name is never stored
        // with the preference.
        create.setPersistent(false);
        create.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object name) {
                settings.startActivity(intent(settings, ACTION_CREATE).putExtra(EXTRA_FOLDER_NAME, (String) name));
                // Returning false rejects the change, so the entry's own value is not updated and
                // the same name can be entered again.
                return false;
            }
        });
        screen.addPreference(create);

        // Folders are read once, when the entries are built. Names and ids are added in the same
        // order, so index i of the entries matches index i of the values. A folder created later
        // shows up only when addEntries runs again.
        List<MailBoxFolder> folders = folders(settings);
        List<String> names = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (MailBoxFolder folder : folders) {
            names.add(folder.getName(settings));
            // Ids go in as strings because ListPreference values are strings; the listener turns
            // them back into a long with Long.parseLong.
            ids.add(String.valueOf(folder.getId()));
        }
        ListPreference delete = new ListPreference(settings);
        delete.setKey(ACTION_DELETE);
        delete.setTitle(R.string.settings_delete_folder);
        delete.setDialogTitle(R.string.settings_delete_folder);
        delete.setPersistent(false);
        delete.setEntries(names.toArray(new String[0]));
        delete.setEntryValues(ids.toArray(new String[0]));
        delete.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object id) {
                // The chosen value's index finds the shown name at the same position: with values
                // {"3","7"}, the id "7" gives index 1 and so entries[1].
                int index = ((ListPreference) preference).findIndexOfValue((String) id);
                settings.startActivity(intent(settings, ACTION_DELETE)
                        .putExtra(EXTRA_FOLDER_ID, Long.parseLong((String) id))
                        .putExtra(EXTRA_FOLDER_NAME, ((ListPreference) preference).getEntries()[index].toString()));
                return false;
            }
        });
        screen.addPreference(delete);

        Preference markAllRead = new Preference(settings);
        markAllRead.setKey(ACTION_MARK_ALL_READ);
        markAllRead.setTitle(R.string.notification_action_mark_all_read);
        // A plain preference with an intent: tapping it starts the activity directly, with no
        // change listener.
        markAllRead.setIntent(intent(settings, ACTION_MARK_ALL_READ));
        screen.addPreference(markAllRead);
    }

    private static Intent intent(PreferenceActivity settings, String action) {
        return new Intent(settings, FolderActionsActivity.class).putExtra(EXTRA_ACTION, action);
    }

    /**
     * Loads the folders with a callback holder of two nulls. If loading throws
     * AccessibilityException, the delete entry gets an empty list.
     */
    private static List<MailBoxFolder> folders(PreferenceActivity settings) {
        try {
            return CommonDataManager.from(settings).loadFolders(new AccessCallBackHolder(null, null));
        } catch (AccessibilityException e) {
            return Collections.emptyList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes the activity when one of its fragments is destroyed, unless a configuration
        // change caused that, so closing the dialog closes the activity. The false limits this to
        // fragments of this manager, not their children.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                if (!isChangingConfigurations()) {
                    finish();
                }
            }
        }, false);
        // Only on a fresh start. After recreation the fragment manager restores the dialog itself,
        // and showing it here would add a second one.
        if (savedInstanceState == null) {
            createDialog().show(getSupportFragmentManager(), "folder_action");
        }
    }

    private DialogFragment createDialog() {
        String action = getIntent().getStringExtra(EXTRA_ACTION);
        CommonDataManager dataManager = CommonDataManager.from(this);
        // Mark all read works on the data manager's current folder rather than on an extra, and
        // hands its unread count to the dialog.
        if (ACTION_MARK_ALL_READ.equals(action)) {
            long folderId = dataManager.getCurrentFolderId();
            MailBoxFolder folder = dataManager.getFolder(new AccessCallBackHolder(null, null), folderId);
            return MarkAllAsReadDialog.newInstance(folderId, new EntryPlate(), folder.getUnreadMessagesCount());
        }
        // Create and delete both build a folder from the extras. The create entry sends no id, so
        // the id falls back to 0.
        MailBoxFolder folder = new MailBoxFolder(getIntent().getStringExtra(EXTRA_FOLDER_NAME),
                getIntent().getLongExtra(EXTRA_FOLDER_ID, 0L));
        folder.setAccountName(dataManager.getCurrentLogin());
        // Any other action, including a missing one, leads to the create dialog.
        return ACTION_DELETE.equals(action) ? DeleteFolderProgress.newInstance(folder) : CreateFolderProgress.newInstance(folder);
    }

    /**
     * The settings entry that offers marking all mails read: the plate the dialog is opened for.
     */
    private static class EntryPlate implements Plate {

        /**
         * A fixed id and location that name the settings entry as where the dialog was opened.
         */
        @Override
        public String getId() {
            return ACTION_MARK_ALL_READ;
        }

        @Override
        public Object getLocation() {
            return "settings";
        }
    }
}
