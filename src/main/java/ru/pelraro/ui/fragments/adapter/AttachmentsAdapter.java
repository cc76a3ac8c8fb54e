/*
 * Shows one RecyclerView row per attachment, and each row displays only the attachment's name. The
 * adapter keeps its own copy of the list passed to setAttachments, so later changes to the
 * caller's list don't reach the rows until setAttachments is called again. The delete button is
 * set up once, when a row is created, not on each bind.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.AttachPersistInfo;

/**
 * The attachments of a mail being written, each with its name and a button that removes it.
 */
public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.AttachViewHolder> {

    public interface OnDeleteListener {
        void onDelete(int index);
    }

    private final OnDeleteListener deleteListener;
    private final List<AttachPersistInfo> attachments = new ArrayList<>();

    public AttachmentsAdapter(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Replaces the whole list and redraws every row. A null list fails at addAll, after the old
     * entries have already been cleared.
     */
    public void setAttachments(List<AttachPersistInfo> newAttachments) {
        attachments.clear();
        attachments.addAll(newAttachments);
        notifyDataSetChanged();
    }

    @Override
    public AttachViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attach_item, parent, false);
        // The button goes into the layout before the holder is built from that layout.
        AttachDeleteButtonHelper.inflateDeleteButton(layout);
        AttachViewHolder holder = new AttachViewHolder(layout);
        // Wired at creation rather than in onBindViewHolder, so this runs once per holder no
        // matter how often the holder is recycled.
        AttachDeleteButtonHelper.bindDeleteButton(holder, deleteListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(AttachViewHolder holder, int position) {
        holder.name.setText(attachments.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    static class AttachViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        AttachViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.attach_name);
        }
    }
}
