/*
 * Binds meta thread rows: the name of the folder the meta thread points to, its count of new mails
 * and its unread mark. Unlike the mail and thread factories, it builds its own avatar click
 * listener. That listener reads the MetaThread from the clicked view's tag and asks the meta
 * thread selection callbacks to flip its selection. The action listener is only stored by the
 * constructor.
 */
package ru.pelraro.ui.fragments.adapter.mailitems.binders.factories;

import android.content.Context;
import android.view.View;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.mailitems.ItemSelectionCallbacks;
import ru.pelraro.ui.fragments.adapter.mailitems.binders.ItemViewBinder;
import ru.pelraro.ui.fragments.adapter.mailitems.holders.ItemViewsHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadSelectionCallbacks;

/**
 * Rows of meta threads (the Social, Discounts and Mailings folders in the Inbox): the folder's
 * name and its new mails; a tap on the avatar selects the meta thread, a tap on the row goes to the
 * click listener (which opens the folder).
 */
public class MetaThreadViewFactory extends ItemViewFactory {

    private final MetaThreadActionListener actionListener;

    public MetaThreadViewFactory(Context context, ItemSelectionCallbacks<FolderEntity<?>> selectionCallbacks,
                                 MetaThreadActionListener actionListener,
                                 final MetaThreadSelectionCallbacks metaThreadSelectionCallbacks,
                                 BaseMailMessagesAdapter.ViewHolderClickListener clickListener) {
        // The avatar long-click and row long-click listeners are passed as null, so this factory
        // gives those gestures no handler.
        super(context, selectionCallbacks, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast expects the avatar view's tag to be the row's MetaThread; any other
                // tagged object throws ClassCastException, and a null tag hands a null thread to a
                // callback marked @NonNull.
                MetaThread thread = (MetaThread) view.getTag();
                // The requested state is the opposite of the avatar's activated state: an
                // activated avatar asks for unselection, an inactive one for selection, and
                // AVATAR_CLICK tells the listener where the change came from.
                metaThreadSelectionCallbacks.onMetaThreadSelectionChanged(thread, !view.isActivated(),
                        OnMailItemSelectedListener.SelectionChangedReason.AVATAR_CLICK);
            }
        }, null, clickListener, null);
        this.actionListener = actionListener;
    }

    @Override
    public ItemViewBinder getContentBinder() {
        return new ItemViewBinder<ItemViewsHolder, MetaThread>() {
            @Override
            public void bindView(ItemViewsHolder holder, MetaThread item, int position) {
                // The meta folder's name, as the server's folder list gives it.
                MailBoxFolder folder = CommonDataManager.from(getContext()).getFolder(null, item.getFolderId());
                // A folder id the data manager does not know leaves the subject empty rather than
                // keeping the text of the item the holder showed before.
                holder.subject.setText(folder == null ? "" : folder.getName(getContext()));
            }
        };
    }

    @Override
    public ItemViewBinder getHeaderBinder() {
        return new ItemViewBinder<ItemViewsHolder, MetaThread>() {
            @Override
            public void bindView(ItemViewsHolder holder, MetaThread item, int position) {
                // The counter shows only when there are new mails: 3 new mails show "3", while 0
                // hides it. The text is set either way.
                holder.counter.setVisibility(item.getNewEmailsCount() > 0 ? View.VISIBLE : View.GONE);
                holder.counter.setText(String.valueOf(item.getNewEmailsCount()));
                // Meta threads have no date; clearing it removes a date left by an earlier item in
                // this holder.
                holder.date.setText("");
            }
        };
    }

    @Override
    public ItemViewBinder getStatusBinder() {
        return new ItemViewBinder<ItemViewsHolder, MetaThread>() {
            @Override
            public void bindView(ItemViewsHolder holder, MetaThread item, int position) {
                holder.unread.setVisibility(item.isUnread() ? View.VISIBLE : View.INVISIBLE);
                // Meta thread rows never show a flag here, whatever the item holds.
                holder.flag.setVisibility(View.GONE);
            }
        };
    }
}
