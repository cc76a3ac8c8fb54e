package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.settings.ChooseAccountActivity;

/**
 * The accounts whose sessions can be ended, a row each; a tap on a row goes to the callback.
 */
public class SessionsAdapter extends BaseAdapter {

    /**
     * Told of the account whose row is tapped.
     */
    public interface Callback {
        void onSessionClick(MailboxProfile profile);
    }

    private final Context context;
    private final Callback callback;
    private List<MailboxProfile> accounts;

    public SessionsAdapter(Context context, List<MailboxProfile> accounts, Callback callback,
            ChooseAccountActivity.VisibilityController visibilityController) {
        this.context = context;
        this.accounts = accounts;
        this.callback = callback;
    }

    public void setAccounts(List<MailboxProfile> accounts) {
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public MailboxProfile getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row shows the account's login (the list's footer tells what ending its sessions means).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        final MailboxProfile profile = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(profile.getLogin());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSessionClick(profile);
            }
        });
        return row;
    }
}
