/*
 * Shows a copy of the folders in the platform's one-line list row. Items come from that copy, and
 * each item's id is the folder's own id.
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

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Folders to choose from, one row a folder showing its name.
 */
public class FolderListAdapter extends BaseAdapter {

    private final Context context;
    private List<MailBoxFolder> folders = new ArrayList<>();

    public FolderListAdapter(Context context) {
        this.context = context;
    }

    public void setFolders(List<MailBoxFolder> folders) {
        // Stores a new copy, which also lets FoldersAdapter pass in its filtered list.
        this.folders = new ArrayList<>(folders);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public MailBoxFolder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return folders.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of simple_list_item_1 is a TextView, so the reused or new row is cast to one
        // before the folder name is set.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(getItem(position).getName(context));
        return row;
    }
}
