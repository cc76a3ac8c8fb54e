package ru.pelraro.ui.fragments.adapter.mailitems.binders.factories;

import android.content.Context;
import android.view.View;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.mailitems.ItemSelectionCallbacks;
import ru.pelraro.ui.fragments.adapter.mailitems.binders.ItemViewBinder;
import ru.pelraro.ui.fragments.adapter.mailitems.holders.ItemViewsHolder;

/**
 * Rows of threads: the thread's last mail and the number of its mails.
 */
public class ThreadViewFactory extends ItemViewFactory {

    public ThreadViewFactory(Context context, ItemSelectionCallbacks<FolderEntity<?>> selectionCallbacks,
                             View.OnClickListener avatarClickListener, View.OnLongClickListener avatarLongClickListener,
                             BaseMailMessagesAdapter.ViewHolderClickListener clickListener,
                             BaseMailMessagesAdapter.ViewHolderClickListener longClickListener) {
        super(context, selectionCallbacks, avatarClickListener, avatarLongClickListener, clickListener, longClickListener);
    }

    @Override
    public ItemViewBinder getContentBinder() {
        return new ItemViewBinder<ItemViewsHolder, MailThreadRepresentation>() {
            @Override
            public void bindView(ItemViewsHolder holder, MailThreadRepresentation item, int position) {
                // The thread shows the subject of its newest mail.
                CommonDataManager dataManager = CommonDataManager.from(getContext());
                MailMessage last = dataManager.getMessage(dataManager.getCurrentLogin(), item.getLastMessageId());
                holder.subject.setText(last == null ? "" : last.getSubject());
            }
        };
    }

    @Override
    public ItemViewBinder getHeaderBinder() {
        return new ItemViewBinder<ItemViewsHolder, MailThreadRepresentation>() {
            @Override
            public void bindView(ItemViewsHolder holder, MailThreadRepresentation item, int position) {
                holder.counter.setVisibility(item.getMessagesCount() > 1 ? View.VISIBLE : View.GONE);
                holder.counter.setText(String.valueOf(item.getMessagesCount()));
                holder.date.setText("");
            }
        };
    }

    @Override
    public ItemViewBinder getStatusBinder() {
        return new ItemViewBinder<ItemViewsHolder, MailThreadRepresentation>() {
            @Override
            public void bindView(ItemViewsHolder holder, MailThreadRepresentation item, int position) {
                holder.unread.setVisibility(item.isUnread() ? View.VISIBLE : View.INVISIBLE);
                holder.flag.setVisibility(View.GONE);
            }
        };
    }
}
