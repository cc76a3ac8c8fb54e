/*
 * Holds the views of one mail list row, found once by id when the holder is created, so binders
 * can set them directly on each bind. The selection behaviour comes from SelectableViewHolder.
 */
package ru.pelraro.ui.fragments.adapter.mailitems.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import aol.mail.login.app.R;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.ui.fragments.adapter.mailitems.SelectableViewHolder;

/**
 * The views of a mail list row.
 */
public class ItemViewsHolder extends SelectableViewHolder<ItemViewsHolder, FolderEntity<?>> {

    public final ImageView avatar;
    public final TextView sender;
    public final TextView subject;
    public final TextView date;
    public final TextView counter;
    public final View unread;
    public final View flag;

    /**
     * A layout without one of these ids leaves that field null, and a view of another type under a
     * text or image id throws ClassCastException here.
     */
    public ItemViewsHolder(View itemView) {
        super(itemView);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        sender = (TextView) itemView.findViewById(R.id.sender);
        subject = (TextView) itemView.findViewById(R.id.subject);
        date = (TextView) itemView.findViewById(R.id.date);
        counter = (TextView) itemView.findViewById(R.id.counter);
        unread = itemView.findViewById(R.id.unread_marker);
        flag = itemView.findViewById(R.id.flag);
    }
}
