/*
 * Lets the user pick contacts from the device address book and send them a share message through a
 * command, and serves as the base for concrete chooser screens. onCreateView builds the list and
 * starts loader 0. The subclass's loader then queries the contacts provider off the main thread,
 * and onLoadFinished hands the list to the adapter and hides the loading dialog. Every adapter
 * change drives the send button, the empty view and the menu through one observer. Pressing send
 * validates the selection, then a ShareEvent runs the subclass's command and shows a cancelable
 * sending dialog until its callback finishes the activity or reports an error.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CancelableCommand;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.adapter.ContactsAdapter2;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.util.reporter.ErrorReporter2;

/**
 * Subclasses supply the loader through onCreateLoader, plus the share command, the send error text
 * and the header label. The loader callbacks are raw-typed, so results arrive as Object and are
 * cast to List<Contact>.
 */
public abstract class RegShareChooserFragment extends BaseMailboxFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Set in onCreate; getDataSource reads the current profile from it for the share command.
     */
    protected CommonDataManager dataManager;
    private ContactsAdapter2 adapter;
    /**
     * Created lazily on the first send and reused for later sends.
     */
    private LoadingDialog sendingDialog;
    private LoadingDialog loadingDialog;
    private ListView contactsList;
    private Button sendButton;
    private View emptyView;
    /**
     * Runs on every adapter change, including selection toggles, select-all and a new contact
     * list. It reads sendButton, emptyView and contactsList, so all three must be assigned before
     * setupList registers it.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // An empty count leaves the number out of the button text; with three contacts
            // selected the template receives "3".
            final String selectedCount = RegShareChooserFragment.this.adapter.getSelectedContacts().isEmpty()
                    ? "" : String.valueOf(RegShareChooserFragment.this.adapter.getSelectedContacts().size());
            RegShareChooserFragment.this.sendButton.setText(getString(R.string.reg_share_send_btn_template, selectedCount));
            RegShareChooserFragment.this.sendButton.setEnabled(!RegShareChooserFragment.this.adapter.getSelectedContacts().isEmpty());
            // With no contacts at all, the button and list are hidden and the empty view is shown
            // instead.
            RegShareChooserFragment.this.sendButton.setVisibility(RegShareChooserFragment.this.adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
            RegShareChooserFragment.this.emptyView.setVisibility(RegShareChooserFragment.this.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            RegShareChooserFragment.this.contactsList.setVisibility(RegShareChooserFragment.this.adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
            // Re-runs onPrepareOptionsMenu so the select-all item follows the contact count.
            RegShareChooserFragment.this.getActivity().invalidateOptionsMenu();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list header occupies position 0.
            Contact contact = RegShareChooserFragment.this.adapter.getContact(position - 1);
            // Selection is stored on the contact itself; notifying the adapter then fires
            // dataObserver to refresh the button.
            contact.setSelected(!contact.isSelected());
            RegShareChooserFragment.this.adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Bridges the raw loader callback to the typed handler.
        onContactsLoaded(loader,(List<Contact>) data);
    }

    /**
     * Caches the last loaded list in contacts so a restart delivers it again without a new query.
     * Subclasses describe the query (URI, projection, selection, sort) and how rows become
     * contacts.
     */
    protected abstract static class ContactsLoader extends AsyncTaskLoader {
        private final Context context;
        private List<Contact> contacts = null;

        public ContactsLoader(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public List<Contact> loadInBackground() {
            return loadContacts();
        }

        /**
         * Without the READ_CONTACTS permission it returns a fresh empty list and leaves the cache
         * untouched, so the next start queries again. With permission, a null cursor still caches
         * an empty list.
         */
        public List<Contact> loadContacts() {
            if (Permission.READ_CONTACTS.isGranted(context)) {
                Cursor cursor = context.getContentResolver().query(getContentUri(), getProjection(),
                        getSelection(), null, getSortOrder());
                contacts = new ArrayList<>();
                if (cursor != null) {
                    try {
                        contacts.addAll(readContacts(cursor));
                    } finally {
                        cursor.close();
                    }
                }
                return contacts;
            } else {
                return new ArrayList<>();
            }
        }

        /**
         * Stores data as the cache and passes it to the base delivery only while the loader is
         * started; data stored while stopped is delivered by the next onStartLoading.
         * onContactsReleased is a hook whose default does nothing.
         */
        public void deliverContacts(List<Contact> data) {
            if (isReset() && data != null) {
                onContactsReleased(data);
            }
            contacts = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
            if (data != null) {
                onContactsReleased(data);
            }
        }

        @Override
        protected void onStartLoading() {
            if (contacts != null) {
                deliverContacts(contacts);
            }
            else {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        public void onContactsCanceled(List<Contact> data) {
            super.onCanceled(data);
            onContactsReleased(data);
        }

        @Override
        protected void onReset() {
            // Cancels any running load and drops the cache, so a later start reloads from the
            // provider.
            super.onReset();
            onStopLoading();
            if (contacts != null) {
                onContactsReleased(contacts);
                contacts = null;
            }
        }

        @Override
        public void deliverResult(Object data) {
            deliverContacts((List<Contact>) data);
        }

        @Override
        public void onCanceled(Object data) {
            onContactsCanceled((List<Contact>) data);
        }

        /**
         * Receives the cursor positioned before its first row; the caller closes it afterwards.
         */
        protected abstract Collection<Contact> readContacts(Cursor cursor);

        protected abstract String[] getProjection();

        protected abstract String getSelection();

        protected abstract String getSortOrder();

        protected abstract Uri getContentUri();

        protected void onContactsReleased(List<Contact> data) {
        }
    }

    /**
     * Carries the selected contacts into the data manager's access flow; the owning fragment is
     * looked up when access runs.
     */
    private static class ShareEvent extends FragmentAccessEvent<RegShareChooserFragment, DataManager.CommandResultCallback> {

        private static final long serialVersionUID = 708746159311718894L;
        private final List<Contact> mContacts;

        protected ShareEvent(RegShareChooserFragment fragment, List<Contact> contacts) {
            super(fragment);
            mContacts = contacts;
        }

        @Override
        public void access(AccessCallBackHolder accessHolder) throws AccessibilityException {
            // Throws AccessibilityException when the fragment is no longer available, so no
            // command is started.
            RegShareChooserFragment fragment = getOwnerOrThrow();
            CancelableCommand cmd = getDataManagerOrThrow().executeCommand(accessHolder,
                    fragment.createShareCommand(mContacts), this);
            // Binds the sending dialog to the returned command, so cancelling the dialog cancels
            // the command.
            fragment.startSending(cmd);
        }

        @NonNull
        @Override
        protected DataManager.CommandResultCallback getCallHandler(@NonNull final RegShareChooserFragment fragment) {
            return new DataManager.CommandResultCallback() {
                @Override
                public void onSuccess() {
                    fragment.dismissAndFinish();
                }

                @Override
                public void onError() {
                    // On error the screen stays open with the selection intact, so the user can
                    // send again.
                    fragment.dismissSendingDialog();
                    fragment.reportError();
                }
            };
        }
    }

    private void dismissAndFinish() {
        dismissSendingDialog();
        getActivity().finish();
    }

    private void reportError() {
        ErrorReporter2.from(getContext())
                .builder()
                .withTextRes(getSendErrorResId())
                .operationFailed()
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called.
        setHasOptionsMenu(true);
        dataManager = CommonDataManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reg_share_chooser_fragment, container, false);
        sendButton = (Button) rootView.findViewById(R.id.send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // sendButton and emptyView are assigned here, before setupList registers the observer that
        // touches them.
        emptyView = rootView.findViewById(R.id.empty_view);
        setupToolbar(rootView);
        setupList(rootView);
        // Hidden again in onContactsLoaded once the loader delivers.
        showLoadingDialog();
        // Loader id 0 with no arguments; after a configuration change the existing loader is
        // reused and its cached list redelivered.
        getLoaderManager().initLoader(0, null, this);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Keeps the dialogs from outliving the activity they were created with.
        dismissSendingDialog();
        hideLoadingDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home finishes the whole activity rather than popping the fragment.
        if (itemId == android.R.id.home) {
            getActivity().finish();
            return true;
        } else if (itemId == R.id.toolbar_action_select_all) {
            adapter.selectAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The casts below require the host activity to be an AppCompatActivity.
        toolbar.setTitle(resolveTitle());
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_up_normal);
    }

    private void setupList(View rootView) {
        adapter = new ContactsAdapter2(getActivity());
        contactsList = (ListView) rootView.findViewById(R.id.contacts_list);
        View headerView = createHeaderView();
        // Marked not selectable, so position 0 never reaches itemClickListener and contact
        // positions are shifted by one.
        contactsList.addHeaderView(headerView, null, false);
        contactsList.setAdapter(adapter);
        contactsList.setOnItemClickListener(itemClickListener);
        adapter.registerDataSetObserver(dataObserver);
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.reg_share_chooser_header, null);
        TextView label = (TextView) headerView.findViewById(R.id.chooser_label);
        label.setText(getLabel());
        return headerView;
    }

    private String resolveTitle() {
        // The extra's key is itself a string resource; a missing extra falls back to the default
        // title.
        String title = getActivity().getIntent().getStringExtra(getString(R.string.extra_title_key));
        if (title == null) {
            title = getString(R.string.reg_share_title);
        }
        return title;
    }

    /**
     * Subclasses override this to add tracking after calling it.
     */
    protected void send() {
        // validateContacts returns true when the selection must be rejected, after it has already
        // shown the error.
        if (validateContacts(adapter.getSelectedContacts())){
            return;
        }
        executeEvent(new ShareEvent(this, adapter.getSelectedContacts()));
    }

    private void startSending(CancelableCommand cmd) {
        showSendingDialog(cmd);
    }

    /**
     * Accepts 1 to 100 contacts. A selection of 0 or of 101 shows an error and returns true, while
     * 100 returns false.
     */
    private boolean validateContacts(List<Contact> contacts) {
        if (contacts.size() == 0) {
            ErrorReporter.from(getContext()).builder().setMessage(R.string.reg_share_chooser_empty_error).show();
            return true;
        } else if (contacts.size() > 100) {
            ErrorReporter.from(getContext()).builder().setMessage(R.string.reg_share_chooser_exceed_error).show();
            return true;
        }
        return false;
    }

    public void onContactsLoaded(Loader<List<Contact>> loader, List<Contact> contacts) {
        hideLoadingDialog();
        adapter.setContacts(contacts);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.clear();
    }

    protected String getMessageType() {
        // Null when the launching intent has no "msg_type" extra; the value is passed unchanged to
        // the share command.
        return getActivity().getIntent().getStringExtra("msg_type");
    }

    protected MailboxContext getDataSource() {
        return dataManager.getCurrentProfile();
    }

    private void showSendingDialog(final CancelableCommand cmd) {
        // A dialog that is already showing is left alone, so its cancel listener stays bound to
        // the earlier command.
        if (sendingDialog != null) {
            if (sendingDialog.isShowing()) {
                return;
            }
        } else {
            sendingDialog = new LoadingDialog(getActivity());
            sendingDialog.setMessage(getString(R.string.sending));
            // Touches outside the dialog do not cancel it, but other ways of cancelling it still
            // reach the listener below.
            sendingDialog.setCanceledOnTouchOutside(false);
        }
        // Rebound on each show, so cancelling stops the command of the current send.
        sendingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cmd.cancel();
            }
        });
        sendingDialog.show();
    }

    private void dismissSendingDialog() {
        if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }
    }

    private void showLoadingDialog() {
        // Dismisses any earlier dialog before its reference is replaced.
        hideLoadingDialog();
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage(getActivity().getString(R.string.mailbox_progress_load_addressbook));
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reg_shar_chooser, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Select-all is hidden while the list is empty; this is re-evaluated whenever dataObserver
        // invalidates the menu.
        menu.findItem(R.id.toolbar_action_select_all).setVisible(adapter.getCount() != 0);
    }

    /**
     * Called from ShareEvent.access; the returned command is run by the data manager.
     */
    protected abstract MailCommand createShareCommand(List<Contact> contacts);

    protected abstract int getSendErrorResId();

    protected abstract String getLabel();

}
