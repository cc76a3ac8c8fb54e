/*
 * Binds a copy of the folder list into drawer rows. Each bind reads the current folder id from
 * CommonDataManager, so the marked row follows it after the next notifyDataSetChanged. Only
 * MailBoxFolder rows have an unread count. The clear button is visible only for Spam and Trash
 * ids, and a tap on it hands that row's folder to the Listener.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.Folder;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * The drawer's folders: each with its unread count; the current folder is marked, and Spam and
 * Trash have a button that empties them.
 */
public class FolderAdapter extends BaseAdapter {

    private final Context context;
    private final Listener<Folder> listener;
    private final List<Folder> folders = new ArrayList<>();

    public FolderAdapter(Context context, Listener<Folder> listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setFolders(List<Folder> newFolders) {
        folders.clear();
        folders.addAll(newFolders);
        notifyDataSetChanged();
    }

    public Folder getFolder(int position) {
        return folders.get(position);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the folder's id, which stays the same across setFolders.
        return folders.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.drawer_folder_item, parent, false);
        final Folder folder = folders.get(position);
        ((TextView) view.findViewById(R.id.folder_name)).setText(folder.getName(context));
        // Other kinds of Folder count as 0 unread, which hides their counter.
        int unread = folder instanceof MailBoxFolder ? ((MailBoxFolder) folder).getUnreadMessagesCount() : 0;
        TextView counter = (TextView) view.findViewById(R.id.folder_counter);
        counter.setText(String.valueOf(unread));
        // GONE rather than INVISIBLE, so a hidden counter takes no room in the row.
        counter.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // The activated state draws the current-folder mark. It is set on every bind, so a
        // recycled row loses a mark it no longer deserves.
        view.setActivated(folder.getId() == CommonDataManager.from(context).getCurrentFolderId());
        View clear = view.findViewById(R.id.folder_clear);
        boolean clearable = MailBoxFolder.isSpam(folder.getId()) || MailBoxFolder.isTrash(folder.getId());
        clear.setVisibility(clearable ? View.VISIBLE : View.GONE);
        // A new listener holding this row's folder is set on every bind. On rows other than Spam
        // and Trash the button is GONE, so it can't be tapped.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFolderClick(folder);
            }
        });
        return view;
    }

    /**
     * Told when a folder's clear button is tapped.
     */
    public interface Listener<T> {
        void onFolderClick(T item);
    }
}
