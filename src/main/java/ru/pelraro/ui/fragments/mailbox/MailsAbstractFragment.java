package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.EventCallback;
import ru.pelraro.logic.folders.MailItemsBaseController;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.RequestCode;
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
public abstract class MailsAbstractFragment extends MailItemsFragment<EventCallback<?>> {

    private static final Log LOG = Log.getLog(MailsAbstractFragment.class);

    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private MailItemDecoration itemDecoration;
    private SnackbarUpdater snackbarUpdater;
    @Nullable
    private MailItemsBaseController<?, ?, ?> folderManager;
    private final EditModeController editModeController = new EditorsEditModeController();

    protected abstract MailItemsBaseController<?, ?, ?> createFolderManager();

    protected int getLayoutResId() {
        return R.layout.fragment_mails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResId(), container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        emptyView = root.findViewById(R.id.empty_view);
        ((RecyclerView) root.findViewById(R.id.recycler_view)).setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        itemDecoration = new MailItemDecoration(inflater.getContext());
        snackbarUpdater = new SnackbarUpdater((ViewGroup) root, inflater, inflater.getContext().getApplicationContext());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
        startList();
    }

    private void startList() {
        folderManager = createFolderManager();
        folderManager.startEvents();
    }

    private void stopList() {
        if (folderManager != null) {
            folderManager.stopEvents();
            folderManager.onDestroy();
            folderManager = null;
        }
    }

    @Override
    public void onDestroyView() {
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
        if (getView() != null) {
            closeEditMode();
            stopList();
            emptyView.setVisibility(View.GONE);
            startList();
            configureToolbar();
        }
    }

    @Override
    public EventCallback<?> getReceiver() {
        return folderManager == null ? null : folderManager.getEvents();
    }

    protected SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    protected MailItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    protected EditModeController getEditModeController() {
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
            adapter.clearSelection();
        }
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
        snackbarUpdater.show(option);
        return true;
    }

    /**
     * Shows the current folder's name as the screen's title.
     */
    public void configureToolbar() {
        if (getActivity() != null) {
            getActivity().setTitle(getTitle());
        }
    }

    protected CharSequence getTitle() {
        return folderManager == null ? "" : folderManager.getTitle();
    }

    @Nullable
    protected Drawable getNavigationIcon() {
        return null;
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
     * An empty folder shows the empty view in place of the list.
     */
    protected void onListLoaded(int itemsCount) {
        emptyView.setVisibility(itemsCount == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The ids of the mails a list shows on screen (a thread by its newest mail).
     */
    public static class VisibleItemsCollector {

        public List<String> collect(RecyclerView list) {
            List<String> ids = new ArrayList<>();
            if (!(list.getAdapter() instanceof MessagesAdapterWrapper)) {
                return ids;
            }
            BaseMailMessagesAdapter<?, ?> adapter = ((MessagesAdapterWrapper<?>) list.getAdapter()).getMessagesAdapter();
            for (int i = 0; i < list.getChildCount(); i++) {
                int position = list.getChildAdapterPosition(list.getChildAt(i));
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
     * Deletes and marks through the mail and thread editors of the data manager.
     */
    private class EditorsEditModeController implements EditModeController {

        @Override
        public void delete(List<? extends FolderEntity<?>> items) {
            try {
                for (EditorFactory editor : editors(items)) {
                    editor.edit(getDataManager()).getCommand();
                }
            } catch (AccessibilityException e) {
                LOG.w("cannot delete " + items, e);
            }
        }

        @Override
        public void mark(MarkOperation operation, List<? extends FolderEntity<?>> items) {
            try {
                for (EditorFactory editor : editors(items)) {
                    editor.edit(getDataManager()).withMarkOperation(operation);
                }
            } catch (AccessibilityException e) {
                LOG.w("cannot mark " + items, e);
            }
        }

        private List<EditorFactory> editors(List<? extends FolderEntity<?>> items) {
            List<String> mails = new ArrayList<>();
            List<String> threads = new ArrayList<>();
            for (FolderEntity<?> item : items) {
                if (item instanceof MailMessage) {
                    mails.add(((MailMessage) item).getId());
                } else if (item instanceof MailThreadRepresentation) {
                    threads.add(((MailThreadRepresentation) item).getMailThreadId());
                } else {
                    LOG.w("no editor for " + item);
                }
            }
            List<EditorFactory> editors = new ArrayList<>();
            if (!mails.isEmpty()) {
                editors.add(new EditorFactory.MailsEditorFactory(mails.toArray(new String[0]),
                        new ArrayList<EditOperationContextImpl>()));
            }
            if (!threads.isEmpty()) {
                editors.add(new EditorFactory.ThreadEditorFactory(threads.toArray(new String[0]), null));
            }
            return editors;
        }
    }
}
