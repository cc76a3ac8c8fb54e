/*
 * Mail list adapter that shows messages, thread representations and meta threads in one list,
 * choosing a ViewTypeFactory for each item by the item's runtime class. That factory creates the
 * view holder and supplies the content, header, avatar and status binders. Its type id is encoded
 * into the RecyclerView view type and decoded again when a holder is created. Shared click
 * listeners, handed to every factory, toggle selection while edit mode is on and otherwise forward
 * the click to the ItemActionListener. Swipe quick actions are built per item kind, and only
 * messages go through the folder access check.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import aol.mail.login.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.HashCodeVisitor;
import ru.pelraro.logic.content.HeaderInfoMatcher;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemVisitor;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.impl.AccessCheckedBuilder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.mailitems.ItemSelectionCallbacks;
import ru.pelraro.ui.fragments.adapter.mailitems.SelectableViewHolder;
import ru.pelraro.ui.fragments.adapter.mailitems.binders.ItemViewBinder;
import ru.pelraro.ui.fragments.adapter.mailitems.binders.factories.ItemViewFactory;
import ru.pelraro.ui.fragments.adapter.mailitems.binders.factories.MessageViewFactory;
import ru.pelraro.ui.fragments.adapter.mailitems.binders.factories.MetaThreadViewFactory;
import ru.pelraro.ui.fragments.adapter.mailitems.binders.factories.ThreadViewFactory;
import ru.pelraro.ui.fragments.adapter.mailitems.holders.ItemViewsHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadSelectionCallbacks;
import ru.pelraro.ui.fragments.mailbox.MailboxSoundController;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsModel;
import ru.pelraro.ui.fragments.view.quickactions.items.QuickAction;
import ru.pelraro.ui.fragments.view.quickactions.items.QuickActionCallbacks;
import ru.pelraro.ui.fragments.view.quickactions.items.QuickActionsAdapterItem;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.util.sound.SoundType;

@LogConfig(logTag = "CommonMailListAdapter")
public class CommonMailListAdapter extends BaseMailMessagesAdapter<FolderEntity<?>, ItemViewsHolder>
        implements ItemSelectionCallbacks<FolderEntity<?>>, MetaThreadSelectionCallbacks {

    private static final Log log = Log.getLog(CommonMailListAdapter.class);

    /**
     * Looked up by the item's exact runtime class to pick view types and binders. The second map
     * finds the same factory from a decoded type id when a holder is created.
     * registerViewTypeFactories fills both maps with the same three objects.
     */
    private final Map<Class<?>, ViewTypeFactory> viewTypeFactoriesByClass = new HashMap<>();
    private final SparseArray<ViewTypeFactory> viewTypeFactoriesByType = new SparseArray<>();
    /**
     * Read once in the constructor; it decides whether archive or delete is the first quick
     * action.
     */
    private final boolean archiveEnabled;
    private final MetaThreadActionListener metaThreadActionListener;
    private final AccessCheckedBuilder accessChecker;
    /**
     * Supplies the value getItemId returns for each item, computed by visiting the item.
     */
    private final MailItemVisitor<Long> itemIdSource = new HashCodeVisitor();
    @Nullable
    private ItemActionListener itemActionListener;
    /**
     * Row click. In edit mode it toggles the row's selection and keeps the holder's
     * selectionModeActive flag in step. Outside edit mode it closes open quick actions, plays the
     * open sound and reports the item to the ItemActionListener.
     */
    private final ViewHolderClickListener<SelectableViewHolder> selectClickListener = new ViewHolderClickListener<SelectableViewHolder>() {
        @Override
        public void onClick(SelectableViewHolder viewHolder) {
            if (isInEditMode()) {
                // The flag comes from the count before the toggle. With nothing selected, tapping
                // a row gives false here, the toggle then selects the row, and the check below
                // raises the flag to true.
                viewHolder.selectionModeActive = getSelection().getSelectedCount() > 0;
                handleSelectionChange(viewHolder, OnMailItemSelectedListener.SelectionChangedReason.ITEM_CLICK);
                SoundService.from(getContext()).play(SoundType.selection());
                if (!viewHolder.selectionModeActive && getSelection().getSelectedCount() > 0) {
                    viewHolder.selectionModeActive = true;
                }
            } else {
                closeQuickActions();
                MailboxSoundController.from(getContext()).getOpenSound().start();
                notifyItemSelected(viewHolder.item);
            }
        }
    };

    /**
     * A long click always closes quick actions, toggles selection and leaves the holder in
     * selection mode, whether or not edit mode was on.
     */
    private final ViewHolderClickListener<SelectableViewHolder> longSelectClickListener = new ViewHolderClickListener<SelectableViewHolder>() {
        @Override
        public void onClick(SelectableViewHolder viewHolder) {
            closeQuickActions();
            handleSelectionChange(viewHolder, OnMailItemSelectedListener.SelectionChangedReason.LONG_ITEM_CLICK);
            SoundService.from(getContext()).play(SoundType.selection());
            viewHolder.selectionModeActive = true;
        }
    };

    /**
     * The avatar listeners only toggle selection; handleViewSelection reads the item and its
     * position from tags on the clicked view.
     */
    private final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleViewSelection(view, OnMailItemSelectedListener.SelectionChangedReason.AVATAR_CLICK);
        }
    };

    private final View.OnLongClickListener avatarLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            handleViewSelection(view, OnMailItemSelectedListener.SelectionChangedReason.LONG_ITEM_CLICK);
            // Returning true consumes the long click, so no plain click is delivered for the same
            // press.
            return true;
        }
    };

    /**
     * Creates the three factories, each taking the next id from the static counter, and registers
     * each one under its item class and its id. The listener fields are already set by then,
     * because field initializers run before the constructor body.
     */
    private void registerViewTypeFactories() {
        ViewTypeFactory messagesFactory = ViewTypeFactory.create(new MessageViewFactory(
                getContext(), this, avatarClickListener, avatarLongClickListener, selectClickListener, longSelectClickListener));
        ViewTypeFactory threadsFactory = ViewTypeFactory.create(new ThreadViewFactory(
                getContext(), this, avatarClickListener, avatarLongClickListener, selectClickListener, longSelectClickListener));
        // Meta threads get the action listener and this adapter as selection callbacks, but no
        // avatar or long-click listeners.
        ViewTypeFactory metaThreadsFactory = ViewTypeFactory.create(new MetaThreadViewFactory(
                getContext(), this, metaThreadActionListener, this, selectClickListener));

        viewTypeFactoriesByClass.put(MailMessage.class, messagesFactory);
        viewTypeFactoriesByClass.put(MailThreadRepresentation.class, threadsFactory);
        viewTypeFactoriesByClass.put(MetaThread.class, metaThreadsFactory);

        viewTypeFactoriesByType.put(messagesFactory.getTypeId(), messagesFactory);
        viewTypeFactoriesByType.put(threadsFactory.getTypeId(), threadsFactory);
        viewTypeFactoriesByType.put(metaThreadsFactory.getTypeId(), metaThreadsFactory);
    }

    public CommonMailListAdapter(Context context, OnMailItemSelectedListener onMailItemSelectedListener,
                                 MetaThreadActionListener metaThreadActionListener) {
        super(context, onMailItemSelectedListener);
        CommonDataManager commonDataManager = CommonDataManager.from(context);
        archiveEnabled = commonDataManager.isArchiveInsteadOfDelete();
        accessChecker = new AccessCheckedBuilder<>(context, commonDataManager);
        this.metaThreadActionListener = metaThreadActionListener;
        // Must stay after metaThreadActionListener is assigned, because the meta thread factory is
        // created with it here.
        registerViewTypeFactories();
    }

    @Override
    public void setListener(ItemActionListener listener) {
        setItemActionListener(listener);
    }

    public void setItemActionListener(@Nullable ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    private void notifyItemSelected(FolderEntity<?> item) {
        // Clicks are ignored when no listener is set, and items of any other class are ignored
        // too.
        if (itemActionListener == null) {
            return;
        }

        if (item instanceof MailMessage) {
            itemActionListener.onMessageClicked((MailMessage) item);
        } else if (item instanceof MailThreadRepresentation) {
            itemActionListener.onThreadRepresentationClicked((MailThreadRepresentation) item);
        } else if (item instanceof MetaThread) {
            itemActionListener.onMetaThreadClicked((MetaThread) item);
        }
    }

    @Override
    protected ItemViewBinder getContentBinder(int position) {
        return getViewFactory(position).getContentBinder();
    }

    @Override
    protected ItemViewBinder getHeaderBinder(int position) {
        return getViewFactory(position).getHeaderBinder();
    }

    @Override
    protected ItemViewBinder getAvatarBinder(int position) {
        return getViewFactory(position).getAvatarBinder();
    }

    @Override
    protected ItemViewBinder getStatusBinder(int position) {
        return getViewFactory(position).getStatusBinder();
    }

    private ItemViewFactory getViewFactory(int position) {
        return getViewTypeFactory(position).getFactory();
    }

    private ViewTypeFactory getViewTypeFactory(int position) {
        FolderEntity<?> item = getItem(position);
        Class<?> aClass = item.getClass();
        // The lookup uses the exact class, so a subclass of a registered item class is not found
        // and throws.
        ViewTypeFactory viewTypeFactory = viewTypeFactoriesByClass.get(aClass);
        if (viewTypeFactory == null) {
            throw new RuntimeException("Cannot find view type factory for class " + aClass);
        }
        return viewTypeFactory;
    }

    @Override
    protected boolean isItemAccessible(FolderEntity<?> item) {
        // Only messages are checked; threads and meta threads always count as accessible.
        if (item instanceof MailMessage) {
            return canPerformChecks((MailItem) item);
        }
        return true;
    }

    private boolean canPerformChecks(MailItem<?> item) {
        try {
            // Runs only the pending access check for the item's folder and skips the authorized
            // and PIN checks. An AccessibilityException from performChecks means the item is not
            // accessible.
            accessChecker.withPendingAccessCheck(item.getFolderId()).withoutAuthorizedAccessCheck().withoutPinAccessCheck().performChecks();
            return true;
        } catch (AccessibilityException exceptionError) {
            return false;
        }
    }

    @Override
    protected int getMailItemViewType(int position) {
        // Example: with an offset of k, a factory with type id 2 gives view type k + 8.
        FolderEntity<?> item = getItem(position);
        Class<?> aClass = item.getClass();
        ViewTypeFactory viewTypeFactory = viewTypeFactoriesByClass.get(aClass);
        if (viewTypeFactory == null) {
            throw new RuntimeException("Cannot find view type factory for class " + aClass);
        }
        // each item class takes four consecutive view types after the offset
        return getViewTypeOffset() + viewTypeFactory.getTypeId() * 4;
    }

    @Override
    protected ItemViewsHolder createMailViewHolder(ViewGroup parent, int viewType) {
        // Reverses getMailItemViewType: k + 8 minus k is 8, and 8 / 4 is 2. Integer division sends
        // any value from k + 8 to k + 11 back to id 2.
        viewType -= getViewTypeOffset();
        viewType /= 4;
        ViewTypeFactory viewTypeFactory = viewTypeFactoriesByType.get(viewType);
        return viewTypeFactory.getFactory().createViewHolder(parent);
    }

    @Override
    protected BaseMailMessagesAdapter.ItemFilter<FolderEntity<?>> createFilter(HeaderInfo headerInfo) {
        return new MailItemFilter(headerInfo);
    }

    @Override
    public QuickActionsModel getQuickActions(int position, QuickActionCallbacks quickActionCallbacks) {
        // Mail items get the full action set, meta threads get their own set, and anything else
        // gets an empty list.
        FolderEntity<?> item = getItem(position);
        if (item instanceof MailItem) {
            return new QuickActionsAdapterItem(createQuickActions((MailItem) item), quickActionCallbacks);
        } else if (item instanceof MetaThread) {
            return new QuickActionsAdapterItem(createMetaThreadQuickActions((MetaThread) item), quickActionCallbacks);
        }
        return new QuickActionsAdapterItem(Collections.<QuickAction>emptyList(), quickActionCallbacks);
    }

    private void handleSelectionChange(SelectableViewHolder<ItemViewsHolder, ?> viewHolder, OnMailItemSelectedListener.SelectionChangedReason reason) {
        // The counts before and after the toggle go to the selection listener, for example 0 and 1
        // when the first item is picked. The row is then rebound to show its new state.
        int prev = getSelectionCount();
        boolean selected = getSelection().isSelected(viewHolder.item.getId().toString());
        setItemSelected(viewHolder.item, !selected, false, reason);
        int update = getSelectionCount();
        getSelectionListener().onSelectionChanged(prev, update, reason, true);
        notifyItemChanged(viewHolder.getAdapterPosition());
    }

    private void handleViewSelection(View view, OnMailItemSelectedListener.SelectionChangedReason reason) {
        // The avatar view's tag holds the item. Its tag under mail_list holds a view, and that
        // view's own mail_list tag is the boxed adapter position used for the rebind.
        FolderEntity<?> clicked = (FolderEntity<?>) view.getTag();

        final int prev = getSelection().getSelectedCount();
        final boolean selected = getSelection().isSelected(clicked.getId().toString());
        setItemSelected(clicked, !selected, false, reason);
        final int update = getSelection().getSelectedCount();

        SoundService.from(getContext()).play(SoundType.selection());
        getSelectionListener().onSelectionChanged(prev, update, reason, true);
        notifyItemChanged(((Integer) ((View) view.getTag(R.id.mail_list)).getTag(R.id.mail_list)).intValue());
    }

    @Override
    public boolean isNotSelected(String id) {
        return getSelection().get(id) == null;
    }

    @Override
    public void changeItemSelection(FolderEntity<?> item, boolean select, boolean notifyListener, OnMailItemSelectedListener.SelectionChangedReason reason) {
        setItemSelected((FolderEntity<?>) item, select, notifyListener, false, reason);
    }

    @Override
    public boolean isSelected(String id) {
        return getSelection().isSelected(id);
    }

    @Override
    public boolean isActiveItem(FolderEntity<?> entity) {
        return getActiveItemTracker().isActive(entity);
    }

    @Override
    public boolean isInEditMode() {
        return super.isInEditMode();
    }

    @Override
    protected boolean isMailItem(FolderEntity<?> entity) {
        return entity instanceof MailItem;
    }

    @Override
    public long getItemId(int position) {
        // The visitor result is a Long, unboxed into the item id that RecyclerView uses.
        return getItem(position).acceptVisitor(itemIdSource);
    }

    private List<QuickAction> createQuickActions(MailItem<?> mailItem) {
        // A null item yields an empty, modifiable list instead of an exception.
        if (mailItem == null) {
            return new ArrayList<>();
        }

        // Example: an unread, unflagged message with send date 0, in a folder other than the
        // outbox and the fixed ids checked below, with archive enabled, gets five actions in this
        // order: archive, spam, move, flag set and read unset.
        ArrayList<QuickAction> arrayList = new ArrayList<>();
        String id = mailItem.getId().toString();
        assert id != null;

        // Items in the outbox, or with a send date above zero, get a reduced set: delete instead
        // of archive, and no spam or move action.
        boolean isSyncReminder = MailBoxFolder.isOutbox(mailItem.getFolderId()) || mailItem.getSendDate() > 0L;

        if (this.archiveEnabled && !isSyncReminder) {
            arrayList.add(new QuickAction(R.drawable.ic_action_archive_contrast, getQuickActionsFactory().archive(id)));
        } else {
            arrayList.add(new QuickAction(R.drawable.ic_action_delete_contrast, getQuickActionsFactory().delete(id)));
        }
        // System folders get no spam action, and folder id 950 gets unspam instead of spam.
        if (!isSystemFolder(mailItem) && !isSyncReminder) {
            if (mailItem.getFolderId() == 950L) {
                arrayList.add(new QuickAction(R.drawable.ic_action_unspam_contrast, getQuickActionsFactory().unspam(id)));
            } else {
                arrayList.add(new QuickAction(R.drawable.ic_action_spam_contrast, getQuickActionsFactory().spam(id)));
            }
        }
        if (!isSyncReminder) {
            arrayList.add(new QuickAction(R.drawable.ic_action_move_contrast, getQuickActionsFactory().move(id)));
        }
        // Flag and read actions are offered for every item and set the opposite of the current
        // state: a flagged item gets FLAG_UNSET, and an unread one gets UNREAD_UNSET.
        if (mailItem.isFlagged()) {
            arrayList.add(new QuickAction(R.drawable.ic_action_flag_contrast, getQuickActionsFactory().flag(MarkOperation.FLAG_UNSET, id)));
        } else {
            arrayList.add(new QuickAction(R.drawable.ic_action_flag_contrast, getQuickActionsFactory().flag(MarkOperation.FLAG_SET, id)));
        }

        if (mailItem.isUnread()) {
            arrayList.add(new QuickAction(R.drawable.ic_action_read_contrast, getQuickActionsFactory().read(MarkOperation.UNREAD_UNSET, id)));
        } else {
            arrayList.add(new QuickAction(R.drawable.ic_action_read_contrast, getQuickActionsFactory().read(MarkOperation.UNREAD_SET, id)));
        }
        return arrayList;
    }

    /**
     * Delete is always offered, and mark-read only for unread meta threads, so a read one has a
     * single action.
     */
    private List<QuickAction> createMetaThreadQuickActions(@NonNull final MetaThread thread) {
        List<QuickAction> actions = new ArrayList<>();
        actions.add(createDeleteAction(thread));
        if (thread.isUnread()) {
            actions.add(createReadAction(thread));
        }
        return actions;
    }

    private QuickAction createDeleteAction(@NonNull final MetaThread thread) {
        return new QuickAction(R.drawable.ic_action_delete_contrast, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked when the action is tapped, not when it is built.
                if (metaThreadActionListener != null) {
                    metaThreadActionListener.onDeleteClicked(thread);
                }
            }
        });
    }

    private QuickAction createReadAction(@NonNull final MetaThread thread) {
        return new QuickAction(R.drawable.ic_action_read_contrast, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (metaThreadActionListener != null) {
                    metaThreadActionListener.onMarkReadClicked(thread);
                }
            }
        });
    }

    private boolean isSystemFolder(MailItem<?> mailItem) {
        long folderId = mailItem.getFolderId();
        // Two fixed folder ids, plus any outbox folder, count as system folders.
        return (folderId == 500000L) || (folderId == 500001L) || MailBoxFolder.isOutbox(folderId);
    }

    @Override
    public void onMetaThreadSelectionChanged(@NonNull MetaThread metaThread,
                  boolean selected, OnMailItemSelectedListener.SelectionChangedReason reason) {
        // Selection changes coming from a meta thread row are passed on with notifyListener set to
        // true.
        changeItemSelection(metaThread, selected, true, reason);
    }

    /**
     * The screen that hosts a mail list: it opens the mail tapped in the list.
     */
    public interface MailListHost {

        void openHeader(HeaderInfo headerInfo);

        void onFilterChanged(boolean filterApplied);
    }

    /**
     * Notified when an item is clicked outside of edit mode.
     */
    public interface ItemActionListener {

        void onMessageClicked(@NonNull MailMessage message);

        void onThreadRepresentationClicked(@NonNull MailThreadRepresentation threadRepresentation);

        void onMetaThreadClicked(@NonNull MetaThread metaThread);
    }

    /**
     * Keeps an item when a HeaderInfoMatcher, built from the given header info and applied as a
     * visitor, returns true.
     */
    private static class MailItemFilter implements BaseMailMessagesAdapter.ItemFilter<FolderEntity<?>> {

        private final HeaderInfoMatcher filter;

        MailItemFilter(@NonNull HeaderInfo headerInfo) {
            filter = new HeaderInfoMatcher(headerInfo);
        }

        @Override
        public boolean matches(FolderEntity<?> item) {
            return (Boolean) (item.acceptVisitor(filter));
        }
    }

    /**
     * Pairs an item view factory with a numeric type id, which is used in view types and as the
     * key of viewTypeFactoriesByType.
     */
    private static class ViewTypeFactory {
        /**
         * The counter is static, so ids keep rising across adapter instances: the first adapter
         * gets 0, 1 and 2, and the next gets 3, 4 and 5. Each adapter keys both maps with its own
         * factories' ids, so its lookups still agree.
         */
        private static int sTypeGenerator;

        private final int typeId;
        @NonNull
        private final ItemViewFactory factory;

        static ViewTypeFactory create(@NonNull ItemViewFactory factory) {
            return new ViewTypeFactory(sTypeGenerator++, factory);
        }

        private ViewTypeFactory(int typeId, @NonNull ItemViewFactory factory) {
            this.typeId = typeId;
            this.factory = factory;
        }

        int getTypeId() {
            return typeId;
        }

        ItemViewFactory getFactory() {
            return factory;
        }
    }
}
