/*
 * Shows a mail's smart replies as plain text chips. The replies are copied in at construction.
 * Each chip is a padded TextView built in code. A tap passes that chip's text to the callback.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart replies of a mail as chips; a tap on one hands its text to the callback.
 */
public class AdapterListener extends RecyclerView.Adapter<AdapterListener.ChipHolder> {

    private final List<String> replies;
    private final Callback callback;

    public AdapterListener(List<String> replies, Callback callback) {
        // The list is copied, so later changes to the caller's list don't change the chips or
        // their count.
        this.replies = new ArrayList<>(replies);
        this.callback = callback;
    }

    @Override
    public ChipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView chip = new TextView(parent.getContext());
        // At density 3, padding is 24 px, so each chip gets 48 px left and right and 24 px top and
        // bottom.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        chip.setPadding(2 * padding, padding, 2 * padding, padding);
        // RecyclerView needs its own LayoutParams type on the views it holds.
        chip.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ChipHolder(chip);
    }

    @Override
    public void onBindViewHolder(ChipHolder holder, int position) {
        final String reply = replies.get(position);
        holder.text.setText(reply);
        // The listener is set on every bind with the current reply captured, so a recycled chip
        // reports its current text.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSmartReplyClicked(reply);
            }
        });
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    public interface Callback {
        void onSmartReplyClicked(String smartReplyText);
    }

    static class ChipHolder extends RecyclerView.ViewHolder {

        private final TextView text;

        ChipHolder(TextView itemView) {
            super(itemView);
            // The chip view is itself the TextView, so no child lookup is needed.
            text = itemView;
        }
    }
}
