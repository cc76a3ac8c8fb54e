/*
 * Binds a thread row from a MailThreadRepresentation, looking up the thread's newest mail through
 * CommonDataManager by its last message id under the current login. The content and header binders
 * each call lastMail separately, so binding both does the lookup twice. When the mail is not
 * found, the sender, subject and date are emptied. The counter and the unread and flag marks come
 * from the thread itself, not from the looked-up mail.
 */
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
 * Rows of threads: the thread's last mail (sender, subject, date), the number of its mails and
 * whether one of them is flagged.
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
                // The thread shows the sender, subject and date of its newest mail.
                MailMessage last = lastMail(item);
                // A null mail clears the sender and subject instead of leaving text from the item
                // the holder showed before.
                holder.sender.setText(last == null ? "" : formatSender(last.getFrom()));
                holder.subject.setText(last == null ? "" : last.getSubject());
            }
        };
    }

    @Override
    public ItemViewBinder getHeaderBinder() {
        return new ItemViewBinder<ItemViewsHolder, MailThreadRepresentation>() {
            @Override
            public void bindView(ItemViewsHolder holder, MailThreadRepresentation item, int position) {
                // The counter shows only for threads of two or more mails: a count of 1 hides it,
                // and 5 shows "5".
                holder.counter.setVisibility(item.getMessagesCount() > 1 ? View.VISIBLE : View.GONE);
                holder.counter.setText(String.valueOf(item.getMessagesCount()));
                MailMessage last = lastMail(item);
                // The date is the newest mail's date; it is empty when that mail cannot be found.
                holder.date.setText(last == null ? "" : formatDate(last.getDate()));
            }
        };
    }

    @Override
    public ItemViewBinder getStatusBinder() {
        return new ItemViewBinder<ItemViewsHolder, MailThreadRepresentation>() {
            @Override
            public void bindView(ItemViewsHolder holder, MailThreadRepresentation item, int position) {
                holder.unread.setVisibility(item.isUnread() ? View.VISIBLE : View.INVISIBLE);
                holder.flag.setVisibility(item.isFlagged() ? View.VISIBLE : View.GONE);
            }
        };
    }

    /**
     * Looks the mail up under the login that is current at bind time; it can return null, and both
     * binders that call it handle that.
     */
    private MailMessage lastMail(MailThreadRepresentation thread) {
        CommonDataManager dataManager = CommonDataManager.from(getContext());
        return dataManager.getMessage(dataManager.getCurrentLogin(), thread.getLastMessageId());
    }
}
