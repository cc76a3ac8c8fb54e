/*
 * Supplies the three binders that fill a mail row from one MailMessage: content (sender and
 * subject), header (date) and status (unread and flag marks). Each getter returns a new stateless
 * binder that only writes to the views of the ItemViewsHolder it is given. How the three are
 * combined and in what order is left to the caller. The constructor hands every listener unchanged
 * to ItemViewFactory, so this class only decides what each binder shows.
 */
package ru.pelraro.ui.fragments.adapter.mailitems.binders.factories;

import android.content.Context;
import android.view.View;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.mailitems.ItemSelectionCallbacks;
import ru.pelraro.ui.fragments.adapter.mailitems.binders.ItemViewBinder;
import ru.pelraro.ui.fragments.adapter.mailitems.holders.ItemViewsHolder;

/**
 * Rows of mails: sender, subject, date, and the unread and flag marks.
 */
public class MessageViewFactory extends ItemViewFactory {

    public MessageViewFactory(Context context, ItemSelectionCallbacks<FolderEntity<?>> selectionCallbacks,
                              View.OnClickListener avatarClickListener, View.OnLongClickListener avatarLongClickListener,
                              BaseMailMessagesAdapter.ViewHolderClickListener clickListener,
                              BaseMailMessagesAdapter.ViewHolderClickListener longClickListener) {
        super(context, selectionCallbacks, avatarClickListener, avatarLongClickListener, clickListener, longClickListener);
    }

    @Override
    public ItemViewBinder getContentBinder() {
        return new ItemViewBinder<ItemViewsHolder, MailMessage>() {
            @Override
            public void bindView(ItemViewsHolder holder, MailMessage item, int position) {
                holder.sender.setText(formatSender(item.getFrom()));
                holder.subject.setText(item.getSubject());
                // A single mail has no count, so the counter is hidden with GONE, which also frees
                // its space. It is set on every bind because the holder may have shown a counter
                // for an earlier item.
                holder.counter.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public ItemViewBinder getHeaderBinder() {
        return new ItemViewBinder<ItemViewsHolder, MailMessage>() {
            @Override
            public void bindView(ItemViewsHolder holder, MailMessage item, int position) {
                // The header holds only the date here; formatDate comes from ItemViewFactory.
                holder.date.setText(formatDate(item.getDate()));
            }
        };
    }

    @Override
    public ItemViewBinder getStatusBinder() {
        return new ItemViewBinder<ItemViewsHolder, MailMessage>() {
            @Override
            public void bindView(ItemViewsHolder holder, MailMessage item, int position) {
                // INVISIBLE keeps the unread marker's space whether or not the mail is unread,
                // while the flag uses GONE and gives its space up when the mail is not flagged.
                holder.unread.setVisibility(item.isUnread() ? View.VISIBLE : View.INVISIBLE);
                holder.flag.setVisibility(item.isFlagged() ? View.VISIBLE : View.GONE);
            }
        };
    }
}
