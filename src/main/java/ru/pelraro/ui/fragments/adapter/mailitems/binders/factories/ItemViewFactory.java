/*
 * Base for the row factories of a mail list. It inflates the common row layout, wires the click,
 * long click and avatar listeners, and supplies the avatar binder that all item kinds share;
 * subclasses give the content, header and status binders. The avatar binder stores the item in the
 * holder and in view tags, which the listeners read at tap time, so a holder carries no item until
 * it has been bound. Selection state comes from the callbacks, which are asked on each bind.
 */
package ru.pelraro.ui.fragments.adapter.mailitems.binders.factories;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.ContactDisplay;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.mailitems.ItemSelectionCallbacks;
import ru.pelraro.ui.fragments.adapter.mailitems.binders.ItemViewBinder;
import ru.pelraro.ui.fragments.adapter.mailitems.holders.ItemViewsHolder;

/**
 * Makes the rows of one kind of item of a mail list and the binders of their parts. A row's tap
 * goes to the click listener, its long tap to the long click listener, and its avatar's taps to the
 * avatar listeners, which find the item in the avatar's tag.
 */
public abstract class ItemViewFactory {

    private final Context context;
    /**
     * Asked at bind time whether an item is selected and whether it is the active one.
     */
    private final ItemSelectionCallbacks<FolderEntity<?>> selectionCallbacks;
    private final View.OnClickListener avatarClickListener;
    private final View.OnLongClickListener avatarLongClickListener;
    private final BaseMailMessagesAdapter.ViewHolderClickListener clickListener;
    private final BaseMailMessagesAdapter.ViewHolderClickListener longClickListener;

    protected ItemViewFactory(Context context, ItemSelectionCallbacks<FolderEntity<?>> selectionCallbacks,
                              View.OnClickListener avatarClickListener, View.OnLongClickListener avatarLongClickListener,
                              BaseMailMessagesAdapter.ViewHolderClickListener clickListener,
                              BaseMailMessagesAdapter.ViewHolderClickListener longClickListener) {
        this.context = context;
        this.selectionCallbacks = selectionCallbacks;
        this.avatarClickListener = avatarClickListener;
        this.avatarLongClickListener = avatarLongClickListener;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    protected Context getContext() {
        return context;
    }

    protected ItemSelectionCallbacks<FolderEntity<?>> getSelectionCallbacks() {
        return selectionCallbacks;
    }

    /**
     * The date a row shows: day and month, "" for none.
     */
    protected String formatDate(Date date) {
        return date == null ? "" : DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * The sender a row shows: the name of the mail's from address, else the address.
     */
    protected String formatSender(String from) {
        return from == null ? "" : ContactDisplay.from(from).getDisplayName();
    }

    public abstract ItemViewBinder getContentBinder();

    public abstract ItemViewBinder getHeaderBinder();

    public abstract ItemViewBinder getStatusBinder();

    public ItemViewBinder getAvatarBinder() {
        return new ItemViewBinder<ItemViewsHolder, FolderEntity<?>>() {
            @Override
            public void bindView(ItemViewsHolder holder, FolderEntity<?> item, int position) {
                // Sets the holder's item, which the row's click listeners receive through the
                // holder.
                holder.item = item;
                // The plain tag gives the avatar listeners the item. The keyed tag gives them the
                // row view, whose own keyed tag holds the position.
                holder.avatar.setTag(item);
                holder.avatar.setTag(R.id.mail_list, holder.itemView);
                holder.itemView.setTag(R.id.mail_list, position);
                // The avatar is lit when the item's id, as a string, is selected; the row is lit
                // when the item is the active one.
                holder.avatar.setActivated(selectionCallbacks.isSelected(String.valueOf(item.getId())));
                holder.itemView.setActivated(selectionCallbacks.isActiveItem(item));
            }
        };
    }

    @SuppressWarnings("unchecked")
    public ItemViewsHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_list_item, parent, false);
        final ItemViewsHolder holder = new ItemViewsHolder(view);
        // Each listener is set once, at creation, and closes over the holder, so the listener sees
        // whatever item was last bound to that holder.
        if (clickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(holder);
                }
            });
        }
        if (longClickListener != null) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long tap, so no click follows it.
                    longClickListener.onClick(holder);
                    return true;
                }
            });
        }
        // The avatar listeners are shared by all rows, which is why they find the item in the tags
        // rather than in a holder.
        if (avatarClickListener != null) {
            holder.avatar.setOnClickListener(avatarClickListener);
        }
        if (avatarLongClickListener != null) {
            holder.avatar.setOnLongClickListener(avatarLongClickListener);
        }
        return holder;
    }
}
