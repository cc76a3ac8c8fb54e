package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;

import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.AttachInformation;

/**
 * The attachment list of the mail view: attachments (files, links, cloud files) with their name
 * and size, and money transfers. A tap on an attachment opens it through the listener, a long tap
 * asks for what to do with it; a tap on a transfer goes to the item click listener.
 */
public class AttachAdapter extends BaseAttachAdapter {

    /**
     * The host of the list: told which attachment the user picked.
     */
    public interface Listener {
        void onAttachSelected(int position);

        void showAttachDialog(int position);
    }

    private final String accountName;
    private final Listener listener;

    public AttachAdapter(Context context, List<? extends AttachViewItem> items, String accountName, Listener listener,
                         OnItemClickListener itemClickListener) {
        super(context, items, itemClickListener);
        this.accountName = accountName;
        this.listener = listener;
    }

    /**
     * The account whose mail the attachments belong to.
     */
    public String getAccountName() {
        return accountName;
    }

    @Override
    protected void bind(final AttachHolder holder, AttachViewItem item) {
        holder.itemView.setOnLongClickListener(null);
        if (item instanceof AttachInformation) {
            AttachInformation attach = (AttachInformation) item;
            holder.name.setText(attach.getFullName());
            holder.size.setText(Formatter.formatShortFileSize(getContext(), attach.getFileSizeInBytes()));
            holder.size.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(AttachThumbnails.isImage(attach) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position >= 0) {
                        listener.showAttachDialog(position);
                    }
                    return true;
                }
            });
        } else {
            holder.name.setText(R.string.attach_money_transfer);
            holder.size.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemClick(int position) {
        if (getItem(position) instanceof AttachInformation) {
            listener.onAttachSelected(position);
        } else {
            super.onItemClick(position);
        }
    }
}
