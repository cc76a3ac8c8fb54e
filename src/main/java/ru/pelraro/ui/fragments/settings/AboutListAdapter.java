/*
 * Shows a single clickable row in a RecyclerView. The row's text is the title given to the
 * constructor, and tapping it calls the listener's onAboutClicked. The holder sets the text and
 * the click handler once, when it is created, so binding does no work and the row does not change
 * after that.
 */
package ru.pelraro.ui.fragments.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aol.mail.login.app.R;

import ru.pelraro.ui.fragments.utils.BaseRecyclerAdapter;

public class AboutListAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {
    private final OnAboutClickListener listener;
    private final String title;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public AboutListAdapter(String title, OnAboutClickListener listener) {
        this.listener = listener;
        this.title = title;
    }

    /**
     * Inflates about_list_item, whose root view must be a TextView for the cast to succeed.
     * viewType is not read, because there is only one kind of row.
     */
    public AboutViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.about_list_item, parent, false);
        return new AboutViewHolder(view);
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The count is fixed at one row, so position 0 is the only position the other callbacks
        // receive.
        return 1;
    }

    /**
     * This is a non-static inner class, so its constructor and onClick can read the adapter's
     * title and listener directly.
     */
    public class AboutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AboutViewHolder(TextView itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setText(title);
        }

        @Override
        public void onClick(View v) {
            listener.onAboutClicked();
        }
    }

    public interface OnAboutClickListener {
        void onAboutClicked();
    }
}
