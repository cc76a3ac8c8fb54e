package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;

/**
 * The rows of a mail's attachment list: one row an item, in the order given; a tap on a row is
 * told to the item click listener with the row's position.
 */
public abstract class BaseAttachAdapter extends RecyclerView.Adapter<BaseAttachAdapter.AttachHolder> {

    /**
     * Told the position of the row tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<AttachViewItem> items = new ArrayList<>();
    private final OnItemClickListener itemClickListener;

    protected BaseAttachAdapter(Context context, List<? extends AttachViewItem> items, OnItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.items.addAll(items);
    }

    protected Context getContext() {
        return context;
    }

    public AttachViewItem getItem(int position) {
        return items.get(position);
    }

    public List<AttachViewItem> getItems() {
        return items;
    }

    public void setItems(List<? extends AttachViewItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AttachHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mailview_attach_item, parent, false);
        return new AttachHolder(view);
    }

    @Override
    public void onBindViewHolder(final AttachHolder holder, int position) {
        bind(holder, getItem(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getAdapterPosition();
                if (clicked != RecyclerView.NO_POSITION) {
                    onItemClick(clicked);
                }
            }
        });
    }

    /**
     * Shows the item in the row.
     */
    protected abstract void bind(AttachHolder holder, AttachViewItem item);

    /**
     * A tap on the row at the position; by default told to the item click listener.
     */
    protected void onItemClick(int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    public static class AttachHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView name;
        public final TextView size;

        AttachHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.attachment_thumbnail);
            name = (TextView) itemView.findViewById(R.id.attach_name);
            size = (TextView) itemView.findViewById(R.id.attach_size);
        }
    }
}
