/*
 * Base fragment for a mail list. onCreateView inflates a pull-to-refresh RecyclerView with an
 * empty view and a snackbar updater, and onActivityCreated builds the subclass's folder manager
 * and starts its events. That manager owns the adapter and the events: it is dropped and rebuilt
 * when the folder or content changes and released in onDestroyView, so the accessors return null
 * while none exists. Edit mode follows the selection count. Mass operations and swipe-opened quick
 * actions go through the data manager's editors, or through move, spam and trash dialogs that
 * target this fragment. Their results come back through onActivityResult and may offer an undo
 * snackbar.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.support.annotation.NonNull;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.ContactsCommand;
import ru.pelraro.logic.content.FolderBase;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.impl.DialogResultCommand;
import ru.pelraro.logic.content.impl.MarkNoSpamRequest;
import ru.pelraro.ui.dialogs.BaseListDialog;
import ru.pelraro.ui.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.MoveCompleteDialog;
import ru.pelraro.ui.dialogs.MoveCompleteDialogBase;
import ru.pelraro.ui.dialogs.UndoListenerMailViewFabric;
import android.support.v7.widget.helper.ItemTouchHelper;
import ru.pelraro.logic.content.impl.MoveToTrashRequest;
import ru.pelraro.logic.content.impl.RemoveFromTrashRequest;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.ui.dialogs.UndoableDialogAccessEvent;
import ru.pelraro.ui.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.adapter.holder.ItemHolder;
import ru.pelraro.ui.fragments.adapter.holder.content.ContentHolder;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.fragments.view.quickactions.events.QuickActionEvent;
import ru.pelraro.util.OperationRegistry;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.CommandBuilder;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.CompositeEditor;
import ru.pelraro.logic.event.EventCallback;
import ru.pelraro.logic.folders.MailItemsBaseController;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.MessagesAdapterWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A mail list screen part: a pull-to-refresh list of a folder's items, loaded by its folder
 * manager's events, with an empty view, edit mode (a selection) and its own snackbars.
 */
@LogConfig(logLevel = Level.D, logTag = "MailsAbstractFragment")
public abstract class MailsAbstractFragment extends MailItemsFragment<EventCallback<?>>
        implements CommonMailListAdapter.ItemActionListener, OnMailItemSelectedListener, MailboxViewFragment {

    private static final Log LOG = Log.getLog(MailsAbstractFragment.class);

    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private MailItemDecoration itemDecoration;
    private SnackbarUpdater snackbarUpdater;
    private ViewGroup contentContainer;
    /**
     * The last undo id shown; a result that carries the same id again shows no second snackbar.
     */
    private String lastUndoId;
    /**
     * Null before onActivityCreated and after stopList.
     */
    @Nullable
    private MailItemsBaseController<?, ?, ?> folderManager;
    /**
     * Created once per fragment and kept across list restarts; it reads the data manager each time
     * it acts.
     */
    private final EditModeController editModeController = new EditorsEditModeController();
    /**
     * Created with the fragment and attached to the RecyclerView each time setupList runs.
     */
    private final ItemTouchHelper quickActionsSwipe = new ItemTouchHelper(new QuickActionsSwipeCallback());

    protected abstract MailItemsBaseController<?, ?, ?> createFolderManager();

    protected int getLayoutResId() {
        return R.layout.fragment_mails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResId(), container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        emptyView = root.findViewById(R.id.empty_view);
        // The root itself is the content container, so the layout's root must be a ViewGroup.
        contentContainer = (ViewGroup) root;
        // setupList reaches the list through refreshLayout, so it has to run after refreshLayout
        // is found.
        setupList();
        itemDecoration = new MailItemDecoration(inflater.getContext());
        // Built on the root view, with the application context.
        snackbarUpdater = new SnackbarUpdater((ViewGroup) root, inflater, inflater.getContext().getApplicationContext());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while no folder manager exists refreshes nothing.
                if (folderManager != null) {
                    folderManager.refresh();
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list starts once the activity is created; stopList in onDestroyView is the
        // counterpart.
        startList();
    }

    private void startList() {
        // createFolderManager must not return null. Its adapter may be null, and then no quick
        // actions listener is set.
        folderManager = createFolderManager();
        if (folderManager.getAdapter() != null) {
            folderManager.getAdapter().setQuickActionsListener(new ListQuickActionsListener());
        }
        // Events start only after the quick actions listener is on the adapter.
        folderManager.startEvents();
    }

    private void stopList() {
        if (folderManager != null) {
            // Events stop before onDestroy, and the field is cleared so getReceiver and the
            // adapter getters return null afterwards.
            folderManager.stopEvents();
            folderManager.onDestroy();
            folderManager = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The list stops before the superclass tears the view down.
        stopList();
        super.onDestroyView();
    }

    /**
     * The current folder changed: the list shows the new folder's items.
     */
    public void onFolderChanged() {
        restartList();
    }

    /**
     * The list starts over with a new folder manager.
     */
    protected void restartList() {
        // Without a view there is no list to restart, and nothing happens.
        if (getView() != null) {
            // Edit mode is closed on the old adapter before that adapter is dropped. The empty
            // view stays hidden until the new list reports its count.
            closeEditMode();
            stopList();
            emptyView.setVisibility(View.GONE);
            startList();
            // The title and icon now come from the new folder manager.
            configureToolbar();
        }
    }

    @Override
    public EventCallback<?> getReceiver() {
        // Null while no folder manager exists.
        return folderManager == null ? null : folderManager.getEvents();
    }

    protected SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public MailItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    public EditModeController getEditModeController() {
        return editModeController;
    }

    protected CommonDataManager getDataManager() {
        return CommonDataManager.from(getActivity());
    }

    @Nullable
    public BaseMailMessagesAdapter<?, ?> getMailsAdapter() {
        return folderManager == null ? null : folderManager.getAdapter();
    }

    @Nullable
    protected MailItemsBaseController<?, ?, ?> getFolderManager() {
        return folderManager;
    }

    public boolean isInEditMode() {
        BaseMailMessagesAdapter<?, ?> adapter = getMailsAdapter();
        return adapter != null && adapter.isInEditMode();
    }

    public void closeEditMode() {
        BaseMailMessagesAdapter<?, ?> adapter = getMailsAdapter();
        if (adapter != null && adapter.isInEditMode()) {
            adapter.unselectAll();
        }
    }

    /**
     * The mass operation of the item on the selected mails, as the search screen's bar has them:
     * mark read and delete (with its undo) through the editors, select all, close.
     */
    public boolean onMassOperation(int itemId) {
        // The selection is copied before closeEditMode clears it; the copy is marked with
        // UNREAD_UNSET.
        if (itemId == R.id.mass_operation_mark_read) {
            editModeController.mark(MarkOperation.UNREAD_UNSET, new ArrayList<>(getMailsAdapter().getSelection().getSelected()));
            closeEditMode();
        } else if (itemId == R.id.mass_operation_delete) {
            // showDeleteDialog also closes edit mode.
            showDeleteDialog();
        } else if (itemId == R.id.mass_operation_select_all) {
            getMailsAdapter().selectAll();
        } else if (itemId == R.id.mass_operation_close) {
            exitEditMode();
        } else {
            // Unknown item ids return false, so the caller can handle them.
            return false;
        }
        return true;
    }

    /**
     * Back closes edit mode first.
     */
    public boolean handleBackPressed() {
        if (isInEditMode()) {
            closeEditMode();
            return true;
        }
        return false;
    }

    public void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        LOG.d("result " + requestCode + " " + resultCode);
        // The RequestCode is turned back into its int id for the standard onActivityResult path,
        // which maps it back in onRequestResult.
        onActivityResult(requestCode.id(), resultCode, data);
    }

    /**
     * Marks the row of the mail the mail view shows.
     */
    public void setSelectedHeader(HeaderInfo headerInfo) {
        BaseMailMessagesAdapter<?, ?> adapter = getMailsAdapter();
        if (adapter != null) {
            adapter.setActiveHeader(headerInfo);
        }
    }

    public boolean handleOption(SearchDialogOption option) {
        // Always reports the option as handled once the snackbar updater has it.
        snackbarUpdater.show(option);
        return true;
    }

    /**
     * Shows the current folder's name as the screen's title, and the list's navigation icon.
     */
    public void configureToolbar() {
        if (getActivity() != null) {
            // The title is empty while no folder manager exists.
            getActivity().setTitle(getTitle());
        }
        // Only a SlideStackActivity gets a navigation icon.
        if (getActivity() instanceof SlideStackActivity) {
            ((SlideStackActivity) getActivity()).setNavigationIcon(getNavigationIcon());
        }
    }

    protected CharSequence getTitle() {
        return folderManager == null ? "" : folderManager.getTitle();
    }

    @Nullable
    protected Drawable getNavigationIcon() {
        return getDefaultNavigationIcon();
    }

    public void onNavigationDrawerOpened() {
        BaseMailMessagesAdapter<?, ?> adapter = getMailsAdapter();
        if (adapter != null) {
            adapter.closeQuickActions();
        }
    }

    /**
     * How the last load or refresh ended: a failure shows its message, the stored list stays.
     */
    protected void onRefreshResult(RefreshResult result) {
        // ERROR_NO_NETWORK shows the network error; ERROR_CAN_RETRY and ERROR_UNEXPECTED show the
        // general error; every other result shows nothing.
        switch (result) {
            case ERROR_NO_NETWORK:
                showNetworkError(null);
                break;
            case ERROR_CAN_RETRY:
            case ERROR_UNEXPECTED:
                showError(null);
                break;
            default:
                break;
        }
    }

    /**
     * An empty folder shows the empty view in place of the list; the title shows the folder's
     * name, which may have become known with the load.
     */
    protected void onListLoaded(int itemsCount) {
        // A count of 0 shows the empty view; a count of 3 hides it.
        emptyView.setVisibility(itemsCount == 0 ? View.VISIBLE : View.GONE);
        configureToolbar();
    }

    /**
     * The ids of the mails a list shows on screen (a thread by its newest mail).
     */
    public static class VisibleItemsCollector {

        public List<String> collect(RecyclerView list) {
            List<String> ids = new ArrayList<>();
            // Only a list whose adapter is a MessagesAdapterWrapper yields ids; any other adapter
            // gives an empty list.
            if (!(list.getAdapter() instanceof MessagesAdapterWrapper)) {
                return ids;
            }
            BaseMailMessagesAdapter<?, ?> adapter = ((MessagesAdapterWrapper<?>) list.getAdapter()).getMessagesAdapter();
            // Only attached children are visited, the rows laid out now; a child with no adapter
            // position (-1) is skipped by the check below.
            for (int i = 0; i < list.getChildCount(); i++) {
                int position = list.getChildAdapterPosition(list.getChildAt(i));
                // Positions outside the wrapped adapter's range are skipped.
                if (position >= 0 && position < adapter.getItemCount()) {
                    Object item = adapter.getItem(position);
                    if (item instanceof MailMessage) {
                        ids.add(((MailMessage) item).getId());
                    } else if (item instanceof MailThreadRepresentation && ((MailThreadRepresentation) item).getLastMessageId() != null) {
                        ids.add(((MailThreadRepresentation) item).getLastMessageId());
                    }
                }
            }
            return ids;
        }
    }

    /**
     * Sets the list up: its rows one under the other.
     */
    protected void setupList() {
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        // A long press selects a row; a swipe opens its quick actions.
        quickActionsSwipe.attachToRecyclerView(getRecyclerView());
    }

    public RecyclerView getRecyclerView() {
        // Found by id on each call, inside refreshLayout.
        return (RecyclerView) refreshLayout.findViewById(R.id.recycler_view);
    }

    protected ViewGroup getContentContainer() {
        return contentContainer;
    }

    @Nullable
    public BaseMailMessagesAdapter<?, ?> getAdapter() {
        return getMailsAdapter();
    }

    @Nullable
    public MailItemsBaseController<?, ?, ?> getController() {
        return folderManager;
    }

    /**
     * Taps on the list's rows come to the list.
     */
    protected CommonMailListAdapter.ItemActionListener getAdapterListener() {
        return this;
    }

    public boolean isThreadsEnabled() {
        return ThreadPreferenceActivity.isThreadsEnabled(getActivity());
    }

    /**
     * The ids of the selected rows, in the order they were selected.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        BaseMailMessagesAdapter<?, ?> adapter = getMailsAdapter();
        if (adapter != null) {
            for (FolderEntity<?> item : adapter.getSelection().getSelected()) {
                // Each item's id is turned into a string.
                ids.add(String.valueOf(item.getId()));
            }
        }
        return ids;
    }

    public void exitEditMode() {
        closeEditMode();
    }

    public SelectionManager getSelectionManager() {
        // A new instance on each call; it holds no state and acts on the current adapter.
        return new SelectionManager();
    }

    /**
     * Shows the list again for what it is to show now (a new search, a new folder).
     */
    protected void updateContent() {
        if (getView() != null) {
            // Like restartList, but without closing edit mode, hiding the empty view or touching
            // the toolbar.
            stopList();
            startList();
        }
    }

    protected void hideRefreshState() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * The list's items were set: the empty view shows when there are none.
     */
    protected void onDataUpdated() {
        BaseMailMessagesAdapter<?, ?> adapter = getMailsAdapter();
        // No adapter counts as zero items, so the empty view shows.
        onListLoaded(adapter == null ? 0 : adapter.getItemCount());
    }

    protected void hideSoftKeyboardState() {
        if (getView() != null) {
            // The keyboard is hidden through this fragment's window token; nothing happens without
            // a view.
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * The room above the list's first row that the screen's bars take.
     */
    protected int getHeaderOffset() {
        // Read from the list's top padding.
        return getRecyclerView().getPaddingTop();
    }

    /**
     * The list's own navigation icon: the drawer's, whose tap opens the drawer (the mailbox's home
     * press).
     */
    @Nullable
    protected Drawable getDefaultNavigationIcon() {
        return AppCompatResources.getDrawable(getContext(), R.drawable.ic_action_drawer);
    }

    public Presenter getPresenter() {
        return new Presenter();
    }

    public String getSelectedLabel(int size, int count) {
        // The count comes first: size 20 and count 3 give "3/20".
        return count + "/" + size;
    }

    /**
     * Whether the list offers picking its folder (the drawer).
     */
    protected boolean isFolderSelectionAllowed() {
        return true;
    }

    protected void onFolderChanged(MailBoxFolder folder) {
        // The folder's name is resolved with the activity as context.
        showFolderTitle(folder.getName(getActivity()));
    }

    protected void showFolderTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public boolean isAccountSyncEnabled() {
        // True when the current profile supports ContactsCommand.ACCOUNT_SYNC.
        return getDataManager().getCurrentProfile().isFeatureSupported(ContactsCommand.ACCOUNT_SYNC);
    }

    public boolean onBackPressed() {
        return handleBackPressed();
    }

    /**
     * The list's category filter shows in edit mode only where the list has one; a folder's list
     * has none.
     */
    protected void updateCategoryFilterVisibility() {
        LOG.d("no category filter in " + this);
    }

    /**
     * Deletes the selected rows as each row's own delete does (see {@link EditorsEditModeController#delete}).
     */
    protected void showDeleteDialog() {
        // The selection is copied before closeEditMode clears it.
        editModeController.delete(new ArrayList<>(getMailsAdapter().getSelection().getSelected()));
        closeEditMode();
    }

    private boolean deleteWithUndo(List<String> ids, EditorFactory factory, String alias) {
        // An empty id list returns false, with no request and no tracking.
        if (ids.isEmpty()) {
            return false;
        }
        // The current folder picks the request. In the trash the mails are removed from it;
        // anywhere else they move to it. Each case has its own request code.
        boolean inTrash = FolderBase.isTrash(getDataManager().getCurrentFolderId());
        DialogResultCommand.DialogCommandBuilder<? extends DialogResultCommand> builder = inTrash
                ? new RemoveFromTrashRequest.Builder() : new MoveToTrashRequest.Builder();
        builder.setTarget(this, inTrash ? RequestCode.REMOVE_FROM_TRASH_DIALOG : RequestCode.REMOVE_DIALOG);
        // The undo text is built for the number of ids. For example, two mails give a provider for
        // 2.
        builder.editorFactory(factory)
                .undoStringProvider(new MailsUndoStringProvider(ids.size()))
                .completeDialogFactory(new WaitForActionDialogComplereFactory())
                .fragmentManager(getFragmentManager())
                .build()
                .start();
        // Tracking follows the same branch: delete in the trash, bin anywhere else.
        if (inTrash) {
            trackDeleteAction(alias);
        } else {
            trackBinAction(alias);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, ends in onResultData.
        onRequestResult(RequestCode.from(requestCode), resultCode, data);
    }

    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        onResultData(data);
    }

    /**
     * A result that carries an undoable operation offers its undo on a snackbar (once an
     * operation).
     */
    protected void onResultData(@Nullable Intent data) {
        // Nothing is shown when there is no data, no extra_undo string, or the same id as the last
        // one shown, so a result delivered twice offers its undo once.
        if (data == null || data.getStringExtra("extra_undo") == null
                || data.getStringExtra("extra_undo").equals(lastUndoId)) {
            return;
        }
        lastUndoId = data.getStringExtra("extra_undo");
        // The undo id must parse as an int. The operation is taken from the registry under that
        // number, and only an UndoableDialogAccessEvent offers an undo.
        final Object operation = OperationRegistry.from(getActivity()).take(Integer.parseInt(lastUndoId));
        if (operation instanceof UndoableDialogAccessEvent) {
            final UndoableDialogAccessEvent<?> event = (UndoableDialogAccessEvent<?>) operation;
            showSnackbar(new SearchDialogOption().setMessage(event.getUndoMessage())
                    .setAction(getString(R.string.undo), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The undo action is read at click time; when it is null the click
                            // does nothing.
                            if (event.getUndoableAction() != null) {
                                event.getUndoableAction().undo(v.getContext().getApplicationContext());
                            }
                        }
                    }).setDuration(UNDO_DURATION));
        }
    }

    /**
     * How long the undo snackbar stays, given to SearchDialogOption.setDuration.
     */
    private static final int UNDO_DURATION = 5000;

    @Override
    public boolean showSnackbar(SearchDialogOption params) {
        return handleOption(params);
    }

    /**
     * A tapped mail opens in the host's mail view.
     */
    public void onMailItemClick(ItemHolder<ContentHolder, ? extends MailItem<?>> letterHolder) {
        // Only a MailMessage row opens, and only when the activity is a MailListHost; thread and
        // meta rows come through their own callbacks.
        if (letterHolder.getItem() instanceof MailMessage && getActivity() instanceof CommonMailListAdapter.MailListHost) {
            ((CommonMailListAdapter.MailListHost) getActivity()).openHeader(HeaderInfoFactory.create((MailMessage) letterHolder.getItem()));
        }
    }

    @Override
    public void onMessageClicked(@NonNull MailMessage message) {
        // A holder with no content holder is built only to reuse onMailItemClick.
        onMailItemClick(new ItemHolder<ContentHolder, MailMessage>(null, message));
    }

    @Override
    public void onThreadRepresentationClicked(@NonNull MailThreadRepresentation threadRepresentation) {
        LOG.d("thread " + threadRepresentation.getMailThreadId() + " tapped");
    }

    @Override
    public void onMetaThreadClicked(@NonNull MetaThread metaThread) {
        LOG.d("meta thread " + metaThread.getId() + " tapped");
    }

    /**
     * The first selected row enters edit mode, unselecting the last leaves it.
     */
    @Override
    public void onSelectionChanged(int before, int after, @NonNull SelectionChangedReason reason, boolean isRetrievingInfo) {
        // Only a crossing of zero switches modes: 0 to 2 enters, 1 to 0 leaves, and 2 to 3 does
        // nothing.
        if (before == 0 && after > 0) {
            onEnterEditMode(EnablingEditModeReason.ITEM_SELECTED, true);
        } else if (before > 0 && after == 0) {
            onExitEditMode(DisablingEditModeReason.NOTHING_SELECTED, true);
        }
    }

    protected void onEnterEditMode(@Nullable EnablingEditModeReason reason, boolean isAnimated) {
        // A null reason skips the onEditModeEnabled hook.
        if (reason != null) {
            onEditModeEnabled(reason);
        }
    }

    protected void onExitEditMode(@Nullable DisablingEditModeReason reason, boolean isAnimated) {
        if (reason != null) {
            onEditModeDisabled(reason);
        }
    }

    protected void onEditModeEnabled(EnablingEditModeReason reason) {
        LOG.d("edit mode on: " + reason);
    }

    protected void onEditModeDisabled(DisablingEditModeReason reason) {
        LOG.d("edit mode off: " + reason);
    }

    protected void trackMarkOperation(MarkOperation operation, String alias) {
        LOG.d("mark " + operation + " " + alias);
    }

    protected void trackMoveAction(String alias) {
        LOG.d("move " + alias);
    }

    protected void trackBinAction(String alias) {
        LOG.d("to trash " + alias);
    }

    protected void trackDeleteAction(String alias) {
        LOG.d("delete " + alias);
    }

    protected void trackNoSpamAction(String alias) {
        LOG.d("not spam " + alias);
    }

    protected void trackSpamAction(String alias) {
        LOG.d("spam " + alias);
    }

    public void trackShowAction(QuickActionEvent quickActionEvent) {
        LOG.d("quick actions of " + quickActionEvent.getItemId());
    }

    /**
     * How the list's screen goes away and what it shows to go back.
     */
    public class Presenter {

        /**
         * The screen closes: its activity finishes.
         */
        public void close() {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        /**
         * An up button shows where the list is not the mailbox's own (it has no drawer).
         */
        public boolean shouldShowUpButton() {
            // A MailListHost activity is the mailbox's own screen and gets no up button.
            return !(getActivity() instanceof CommonMailListAdapter.MailListHost);
        }
    }

    /**
     * Enters or leaves the list's edit mode.
     */
    public class SelectionManager {

        /**
         * Leaving edit mode unselects all; edit mode is entered by selecting rows.
         */
        public void setEditMode(boolean editMode, boolean animated) {
            // Passing true does nothing here.
            if (!editMode) {
                closeEditMode();
            }
        }
    }

    /**
     * Deletes and marks through the mail and thread editors of the data manager.
     */
    private class EditorsEditModeController implements EditModeController {

        /**
         * Mails and thread rows (all the thread's mails) with the list's undo: to the trash, or for
         * good where they are in it; meta rows move their folder's mails to the trash.
         */
        @Override
        public void delete(List<? extends FolderEntity<?>> items) {
            // There is one editor for plain mails and one for threads; each starts its own
            // undoable delete counted by its ids, e.g. 2 mails give an undo for 2.
            for (EditorFactory editor : editors(items)) {
                List<String> ids = new ArrayList<>(editor.getMailsIds());
                ids.addAll(editor.getThreadsIds());
                deleteWithUndo(ids, editor, "mass");
            }
            try {
                // Meta rows are handled apart from the editors: their editor's forFolder runs with
                // a fixed folder id.
                CommandBuilder<?> metaThreads = metaThreadsEditor(items);
                if (metaThreads != null) {
                    metaThreads.forFolder(500002L);
                }
            } catch (AccessibilityException e) {
                // The mail and thread deletes above have already started when this is logged.
                LOG.w("cannot delete " + items, e);
            }
        }

        @Override
        public void mark(MarkOperation operation, List<? extends FolderEntity<?>> items) {
            try {
                // Marks run editor by editor; an AccessibilityException stops the remaining marks
                // and is logged.
                for (EditorFactory editor : editors(items)) {
                    editor.edit(getDataManager()).withMarkOperation(operation);
                }
                CommandBuilder<?> metaThreads = metaThreadsEditor(items);
                if (metaThreads != null) {
                    metaThreads.withMarkOperation(operation);
                }
            } catch (AccessibilityException e) {
                LOG.w("cannot mark " + items, e);
            }
        }

        private List<EditorFactory> editors(List<? extends FolderEntity<?>> items) {
            List<String> mails = new ArrayList<>();
            List<String> threads = new ArrayList<>();
            // Items are sorted by type: mails by id and threads by thread id. Meta threads are
            // left to metaThreadsEditor, and any other type is logged and dropped.
            for (FolderEntity<?> item : items) {
                if (item instanceof MailMessage) {
                    mails.add(((MailMessage) item).getId());
                } else if (item instanceof MailThreadRepresentation) {
                    threads.add(((MailThreadRepresentation) item).getMailThreadId());
                } else if (!(item instanceof MetaThread)) {
                    LOG.w("no editor for " + item);
                }
            }
            List<EditorFactory> editors = new ArrayList<>();
            // An empty group gets no editor, so a selection of only meta threads yields an empty
            // list.
            if (!mails.isEmpty()) {
                editors.add(new EditorFactory.MailsEditorFactory(mails.toArray(new String[0]),
                        new ArrayList<EditOperationContextImpl>()));
            }
            if (!threads.isEmpty()) {
                editors.add(new EditorFactory.ThreadEditorFactory(threads.toArray(new String[0]), null));
            }
            return editors;
        }

        /**
         * The meta threads' editor (the data manager's meta threads manager: a meta thread's delete
         * and mark act on its folder's mails), or null without a meta thread among the items.
         */
        private CommandBuilder<?> metaThreadsEditor(List<? extends FolderEntity<?>> items) {
            List<MetaThread> threads = new ArrayList<>();
            for (FolderEntity<?> item : items) {
                if (item instanceof MetaThread) {
                    threads.add((MetaThread) item);
                }
            }
            if (threads.isEmpty()) {
                return null;
            }
            // The composite editor wraps the storage's update of the meta threads.
            CompositeEditor editor = new CompositeEditor(getDataManager().getApplication(), getDataManager());
            editor.addEditor(getDataManager().getStorage().updateThreads(threads));
            return editor;
        }
    }

    /**
     * A row swiped aside comes back with its quick actions open; rows swipe only outside edit mode.
     */
    private class QuickActionsSwipeCallback extends ItemTouchHelper.SimpleCallback {

        QuickActionsSwipeCallback() {
            // No drag directions; swipes left and right.
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        @Override
        public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            BaseMailMessagesAdapter<?, ?> adapter = getMailsAdapter();
            int position = viewHolder.getAdapterPosition();
            // A row doesn't swipe when there is no adapter, in edit mode, or when its position is
            // outside the adapter.
            return adapter == null || adapter.isInEditMode() || position < 0 || position >= adapter.getItemCount()
                    ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            // Rows never move by drag.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            BaseMailMessagesAdapter<?, ?> adapter = getMailsAdapter();
            int position = viewHolder.getAdapterPosition();
            if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
                // The row is not removed: its quick actions open, and the swipe is tracked with
                // the item's id as a string.
                adapter.showQuickActions(position);
                trackShowAction(new QuickActionEvent(String.valueOf(adapter.getItem(position).getId())));
            }
        }
    }

    /**
     * A row's quick actions go the ways of the mass-operation bar and the mail view: marks through
     * the mails' editor, delete with an undo snackbar, move through the folder dialog, archive and
     * spam through their complete dialogs; each answers to this list.
     */
    private class ListQuickActionsListener implements BaseMailMessagesAdapter.QuickActionsListener {

        @Override
        public void onArchive(String id) {
            // Both folder-dependent arguments use the same fixed folder id.
            MoveCompleteDialogBase dialog = MoveCompleteDialog.newInstance(500009L, editor(id),
                    new MailsUndoStringProvider(1), new UndoListenerMailViewFabric().getForFolder(500009L));
            // The dialog answers to this fragment with request code 0 and carries the mail archive
            // action code.
            dialog.setTargetFragment(MailsAbstractFragment.this, 0);
            dialog.setActionCode(EntityAction.ARCHIVE.getCode(EntityAction.Entity.MAIL));
            // commitAllowingStateLoss lets the dialog be added even after the state is saved; the
            // dialog is then lost if the state is restored.
            getFragmentManager().beginTransaction().add(dialog, "MoveCompleteDialog").commitAllowingStateLoss();
            trackMoveAction("quick");
        }

        @Override
        public void onDelete(String id) {
            List<String> ids = new ArrayList<>();
            ids.add(id);
            // A single id, so the undo counts one.
            deleteWithUndo(ids, editor(id), "quick");
        }

        @Override
        public void onSpam(String id) {
            CheckSenderInAddressBookCompleteDialog dialog = CheckSenderInAddressBookCompleteDialog.newInstance(
                    editor(id), true, new MailsUndoStringProvider(1),
                    new UndoListenerMailViewFabric().getForFolder(950L));
            // The spam dialog answers with SPAM_DIALOG's id.
            dialog.setTargetFragment(MailsAbstractFragment.this, RequestCode.SPAM_DIALOG.id());
            getFragmentManager().beginTransaction().add(dialog, "MarkSpam").commitAllowingStateLoss();
            trackSpamAction("quick");
        }

        @Override
        public void onUnspam(String id) {
            MarkNoSpamRequest.Builder builder = new MarkNoSpamRequest.Builder();
            builder.setTarget(MailsAbstractFragment.this, RequestCode.NO_SPAM_DIALOG);
            builder.editorFactory(editor(id))
                    .undoStringProvider(new MailsUndoStringProvider(1))
                    .undoListener(new UndoListenerMailViewFabric().getNotSpamListener())
                    .fragmentManager(getFragmentManager())
                    .build()
                    .start();
            trackNoSpamAction("quick");
        }

        @Override
        public void onMove(String id) {
            BaseListDialog dialog = BaseListDialog.newInstance(R.string.action_move_to_folder, editor(id),
                    new UndoListenerMailViewFabric(), new MailsUndoStringProvider(1),
                    new WaitForActionDialogComplereFactory(), getDataManager().getCurrentFolderId(), 500014L);
            dialog.setTarget(MailsAbstractFragment.this, RequestCode.MOVE_DIALOG);
            getFragmentManager().beginTransaction().add(dialog, "FOLDER_SELECTION_DIALOG").commitAllowingStateLoss();
            trackMoveAction("quick");
        }

        @Override
        public void onMark(MarkOperation operation, String id) {
            try {
                // Marks run with no dialog and no undo. A failure is only logged, and the tracking
                // below runs either way.
                editor(id).edit(getDataManager()).withMarkOperation(operation);
            } catch (AccessibilityException e) {
                LOG.w("cannot mark " + id, e);
            }
            trackMarkOperation(operation, "quick");
        }

        /**
         * A thread row's actions go to the thread's mails here, through the thread editor.
         */
        private EditorFactory editor(String id) {
            // The row comes from the adapter's quick actions position, not from the id. A thread
            // row is edited by its thread id, and any other row by the given id through a
            // MailSelection.
            FolderEntity<?> row = getMailsAdapter().getItem(getMailsAdapter().getQuickActionsPosition());
            return row instanceof MailThreadRepresentation ? new EditorFactory.ThreadEditorFactory(
                    new String[]{((MailThreadRepresentation) row).getMailThreadId()}, null)
                    : new MailItemsBaseController.MailSelection().select(id);
        }
    }
}
