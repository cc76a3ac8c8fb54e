/*
 * Builds the screen for creating a mail filter. Sender addresses are collected in a
 * CompoundLetterView, from the arguments, from the address book activity or by typing. A folder
 * dialog picks the target folder, and two checkboxes set mark-as-read and apply-to-inbox. Results
 * from the address book, folder dialog and progress dialog return through onRequestResult, keyed
 * by RequestCode. Letter, text and folder changes call refreshOptionsMenu so the save item is
 * re-evaluated, and saving validates the addresses before handing FilterParameters to a
 * CreateFilterProgress dialog whose success finishes the activity.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import aol.mail.login.app.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.addressbook.AddressBookAdapter;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.AddressBookActivity;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.BaseListDialog;
import ru.pelraro.ui.dialogs.CreateFilterProgress;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.ui.fragments.DataLoader;
import ru.pelraro.ui.fragments.DataLoaderFactory;
import ru.pelraro.ui.fragments.adapter.AddressBookAdapterFactory;
import ru.pelraro.ui.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.ui.fragments.mailbox.newmail.EmailLetter;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailHelper;
import ru.pelraro.view.letterview.EditableLetterView;

public class NewFilterFragment extends BaseMailboxFragment {

    private CompoundLetterView fromView;
    private CheckBox markAsReadBox;
    private TextView folderView;
    /**
     * -1 marks that no folder is chosen; isReadyToSave refuses to save while it holds this value,
     * and a folder result without a "folder_id" extra puts it back to -1.
     */
    private long folderId = -1L;
    /**
     * Filled by addEmails and replaced by validateSelectedEmails just before saving, so
     * buildFilterParameters sees the addresses from the last successful validation.
     */
    private List<String> selectedEmails;
    /**
     * Recreated on every onResume and handed to the address book adapter built in
     * setupAddressBook.
     */
    private DataLoader addressBookSource;
    private CheckBox applyToInboxBox;

    /**
     * The chosen contact comes back in onRequestResult under ADD_ADDRESS as the "contact_email"
     * extra.
     */
    private final CompoundLetterView.AddressBookClickListener addressBookListener = new CompoundLetterView.AddressBookClickListener() {
        @Override
        public void onAddressBookClick() {
            Intent intent = new Intent(getActivity(), AddressBookActivity.class);
            startActivityForResult(intent, RequestCode.ADD_ADDRESS.id());
        }
    };

    /**
     * The chosen folder returns under MOVE_TO_FOLDER with "folder_id" and "folder_name" extras;
     * commitAllowingStateLoss lets the dialog be added even after the fragment's state has been
     * saved.
     */
    private final View.OnClickListener moveToFolderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String accountName = getArguments().getString("account_name");
            BaseListDialog dialog = FoldersDialog.newInstance(accountName, R.string.action_move_to_folder, 0L);
            dialog.setTarget(NewFilterFragment.this, RequestCode.MOVE_TO_FOLDER);
            getFragmentManager().beginTransaction().add(dialog, "FOLDER_SELECTION_DIALOG").commitAllowingStateLoss();
        }
    };

    /**
     * Attached to the whole row container, so a tap anywhere on the row flips the checkbox.
     */
    private final View.OnClickListener markAsReadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            markAsReadBox.setChecked(!markAsReadBox.isChecked());
        }
    };

    private final View.OnClickListener applyToInboxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applyToInboxBox.setChecked(!applyToInboxBox.isChecked());
        }
    };

    private final EditableLetterView.InputStateListener letterViewListener = new EditableLetterView.InputStateListener() {
        @Override
        public void onInputStateChanged() {
            clearEmptyInput();
        }
    };

    /**
     * Attached to the input view in setupAddressBook; every text edit re-evaluates whether the
     * save item is enabled.
     */
    private TextWatcher recipientWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshOptionsMenu();
        }

    };

    /**
     * Adding or removing a letter changes the address count that isSaveEnabled checks, so the menu
     * is refreshed, then any leftover empty input is reset.
     */
    private EditableLetterView.LettersChangeListener editableLetterListener = new EditableLetterView.LettersChangeListener() {
        @Override
        public void onLettersChanged() {
            refreshOptionsMenu();
            clearEmptyInput();
        }
    };

    /**
     * The save item can be enabled while addresses are still invalid, so the full check runs here;
     * it may show a toast and return without saving.
     */
    protected void onSaveClicked() {
        if (!isReadyToSave()) {
            return;
        }
        saveFilter();
    }

    /**
     * Resets the input text without notifying the view's own watcher once no recipients are left.
     */
    private void clearEmptyInput() {
        if (fromView.getLetterCount() == 0 && TextUtils.isEmpty(fromView.getCurrentInput())) {
            // The watcher is detached only around setText and reattached right after, so typing
            // that follows is still observed by the view.
            fromView.getInputView().removeTextChangedListener(fromView.getInputWatcher());
            fromView.getInputView().setText("");
            fromView.getInputView().addTextChangedListener(fromView.getInputWatcher());
        }
    }

    /**
     * emailsList may be null or empty; onCreateView then adds no addresses.
     */
    public static Fragment newInstance(String mailAccount, String[] emailsList) {
        Fragment fragment = new NewFilterFragment();
        Bundle arguments = new Bundle();
        arguments.putString("account_name", mailAccount);
        arguments.putStringArray("from_emails", emailsList);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Checks run in order: typed input the view flags as invalid, no folder chosen, then each
     * address. The address check runs last because a pass also overwrites selectedEmails. Example:
     * with no folder picked it returns false before any address is checked, and no toast appears.
     */
    private boolean isReadyToSave() {
        if (fromView.hasInvalidInput()) {
            return false;
        }
        if (folderId == -1L) {
            return false;
        }
        if (!validateSelectedEmails()) {
            return false;
        }
        return true;
    }

    /**
     * Stops at the first address EMAIL_VALIDATOR rejects and shows a toast naming it, leaving
     * selectedEmails unchanged. Only when all addresses pass is the list replaced with a fresh
     * copy.
     */
    private boolean validateSelectedEmails() {
        List<String> emails = fromView.getEmails();
        for (String email : emails) {
            if (!Authenticator.EMAIL_VALIDATOR.isValid(email)) {
                Toast.makeText(getActivity(), getString(R.string.invalid_email, email), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        this.selectedEmails = new ArrayList<>();
        selectedEmails.addAll(emails);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called,
        // and the save item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_filter, container, false);
        BaseMailActivity activity = (BaseMailActivity) getActivity();
        activity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        activity.getSupportActionBar().setTitle(getTitleResId());
        fromView = (CompoundLetterView) view.findViewById(R.id.from);
        // The list adapter is cleared here; the address book adapter is set later, in
        // setupAddressBook on resume.
        fromView.setAdapter((ListAdapter) null);
        fromView.setAddressBookClickListener(addressBookListener);
        fromView.setLettersChangeListener(editableLetterListener);
        fromView.setInputStateListener(letterViewListener);
        fromView.setNewMailHelper(new NewMailHelper(this));
        view.findViewById(R.id.moveTo).setOnClickListener(moveToFolderListener);
        folderView = (TextView) view.findViewById(R.id.folder);
        markAsReadBox = (CheckBox) view.findViewById(R.id.mark_as_read);
        applyToInboxBox = (CheckBox) view.findViewById(R.id.apply_to_inbox);
        view.findViewById(R.id.mark_as_read_container).setOnClickListener(markAsReadListener);
        view.findViewById(R.id.apply_to_messages_container).setOnClickListener(applyToInboxListener);

        // Addresses from the arguments are added only on first creation; otherwise the saved
        // state supplies the letters.
        String[] emails = getArguments().getStringArray("from_emails");
        if (savedInstanceState == null && emails != null && emails.length > 0) {
            addEmails(emails);
        }
        restoreState(savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new loader is created on each resume before setupAddressBook builds the adapter from
        // it.
        addressBookSource = DataLoaderFactory.create(getActivity());
        setupAddressBook();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so the save item's first enabled state reflects the addresses
        // added in onCreateView.
        refreshOptionsMenu();
    }

    private void addEmails(String[] emails) {
        selectedEmails = new ArrayList<>();
        for (String email : emails) {
            if (Authenticator.EMAIL_VALIDATOR.isValid(email)) {
                selectedEmails.add(email);
                fromView.addLetter(new EmailLetter(email));
            }
        }
    }

    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreFolder(savedInstanceState);
            restoreEmails(savedInstanceState);
        }
    }

    private void restoreFolder(Bundle savedInstanceState) {
        // The folder name is looked up again by id so a current name is shown. The saved text is
        // used only when that lookup returns null.
        folderId = savedInstanceState.getLong("folder_id");
        String folderName = MailBoxFolder.getName(getActivity(), folderId);
        if (folderName == null) {
            folderName = savedInstanceState.getString("folder_name");
        }
        folderView.setText(folderName);
    }

    private void restoreEmails(Bundle savedInstanceState) {
        ArrayList<String> emails = savedInstanceState.getStringArrayList("from_emails");
        // Saved addresses are re-added as letters without validation; they were already accepted
        // by the view before saving.
        for (String email : emails) {
            fromView.addLetter(new EmailLetter(email));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("folder_id", folderId);
        // Saved as the fallback that restoreFolder uses when the id no longer resolves to a name.
        outState.putString("folder_name", folderView.getText().toString());
        outState.putStringArrayList("from_emails", fromView.getEmails());
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        super.onRequestResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Folder and address results also need non-null data, but
        // FILTER_ADDED_SUCCESS finishes the activity whether or not data is present.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == RequestCode.MOVE_TO_FOLDER) {
                    folderId = data.getLongExtra("folder_id", -1L);
                    folderView.setText(data.getStringExtra("folder_name"));
                    refreshOptionsMenu();
                } else {
                    if (requestCode == RequestCode.ADD_ADDRESS) {
                        String contactEmail = data.getStringExtra("contact_email");
                        // An empty or missing contact email adds nothing.
                        if (!TextUtils.isEmpty(contactEmail)) {
                            fromView.addLetter(new EmailLetter(contactEmail));
                        }
                    }
                }
            }
            if (requestCode == RequestCode.FILTER_ADDED_SUCCESS) {
                getActivity().finish();
            }
        }
    }

    private void setupAddressBook() {
        // The current input text is passed to the adapter factory; a null input view contributes
        // an empty string.
        String recipients = fromView.getInputView() != null ? fromView.getInputView().getText().toString() : "";
        AddressBookAdapter addressBook = AddressBookAdapterFactory.create(getActivity(), addressBookSource, recipients);
        fromView.setAddressBookAdapter(addressBook);
        fromView.getInputView().addTextChangedListener(recipientWatcher);
        // Asks for a sync of the named contacts source after the address book adapter is in place.
        CommonDataManager.from(getContext()).requestSync("aol.mail.login.app.contacts");
    }

    protected void refreshOptionsMenu() {
        // Invalidating makes the system call onPrepareOptionsMenu again, which recomputes the save
        // item from isSaveEnabled.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.filter_new, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.toolbar_action_save_filter).setEnabled(isSaveEnabled());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance to consume the item.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.toolbar_action_save_filter:
                onSaveClicked();
                return true;
            case android.R.id.home:
                getActivity().finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * A cheap check for the menu: non-empty folder text and at least one address. Address validity
     * and a real folder id are checked only by isReadyToSave when save is pressed.
     */
    protected boolean isSaveEnabled() {
        if (TextUtils.isEmpty(folderView.getText())) {
            return false;
        }
        return fromView.getEmails().size() != 0;
    }

    /**
     * The progress dialog reports back under FILTER_ADDED_SUCCESS, which onRequestResult turns
     * into finishing the activity. The analytics event goes out only while the fragment is added;
     * otherwise an AnalyticsContext is chosen and the instanceof check skips tracking.
     */
    @Analytics
    protected void saveFilter() {
        String accountName = getArguments().getString("account_name");
        FilterParameters filterParams = buildFilterParameters();
        ProgressDialogFragment progressDialog = CreateFilterProgress.newInstance(filterParams, accountName);
        progressDialog.setTarget(this, RequestCode.FILTER_ADDED_SUCCESS);
        progressDialog.show(getFragmentManager(), "progress_dialog");
        ContextWrapper analyticsContext = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Add");
        params.put("MarkAsRead", String.valueOf(isMarkAsRead()));
        params.put("ApplyToAll", String.valueOf(isApplyToInbox()));
        if (!(analyticsContext instanceof AnalyticsContext)) {
            AnalyticsTracker.from(analyticsContext).trackEvent("Settings_Filters_Action", params);
        }
    }

    protected FilterParameters buildFilterParameters() {
        FilterParameters.Builder builder = new FilterParameters.Builder();
        // Reads selectedEmails, so it depends on validateSelectedEmails having just run in
        // onSaveClicked.
        builder.setEmails(selectedEmails).setFolderId(folderId).setMarkAsRead(markAsReadBox.isChecked());
        if (applyToInboxBox.isChecked()) {
            // With apply-to-inbox checked, the apply targets are a one-element array holding 0L;
            // unchecked, none are set.
            builder.setApplyToFolderIds(new Long[]{0L});
        }
        return builder.build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after any permission result and rebuilds the address book only when READ_CONTACTS
        // no longer needs requesting.
        if (!Permission.READ_CONTACTS.shouldBeRequested(getActivity())) {
            setupAddressBook();
        }
    }

    /**
     * Protected accessors for the views and the folder id; setFolderId changes the id without
     * refreshing the options menu.
     */
    protected CompoundLetterView getFromView() {
        return fromView;
    }

    protected CheckBox getMarkAsReadView() {
        return markAsReadBox;
    }

    protected TextView getFolderView() {
        return folderView;
    }

    protected void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    @Keep
    protected boolean isApplyToInbox() {
        return applyToInboxBox.isChecked();
    }

    @Keep
    protected boolean isMarkAsRead() {
        return markAsReadBox.isChecked();
    }

    /**
     * Supplies the toolbar title set in onCreateView.
     */
    @StringRes
    protected int getTitleResId() {
        return R.string.add_filter;
    }
}
