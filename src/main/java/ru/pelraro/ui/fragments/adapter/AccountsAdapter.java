/*
 * Shows the drawer's accounts and marks the current one. setAccounts replaces the list and records
 * the position whose login equals the current login. onBindViewHolder draws the login and unread
 * counter, activates only the row at that position, and sends taps and long taps to the listener.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;
import ru.pelraro.data.entities.MailboxProfile;

/**
 * The drawer's accounts: each with its unread count; a tap picks it, a long tap copies its
 * address.
 */
public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.Holder> {

    private final Context context;
    private final ProfileSelectionListener<MailboxProfile> listener;
    private final List<AccountItem> accounts = new ArrayList<>();
    /**
     * Stays NO_POSITION when no account's login equals the current one.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public AccountsAdapter(Context context, ProfileSelectionListener<MailboxProfile> listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setAccounts(List<AccountItem> newAccounts, String currentLogin) {
        accounts.clear();
        accounts.addAll(newAccounts);
        selectedPosition = RecyclerView.NO_POSITION;
        // The loop does not stop at the first match, so with duplicate logins the last one is
        // selected. A null currentLogin matches nothing.
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getProfile().getLogin().equals(currentLogin)) {
                selectedPosition = i;
            }
        }
        // A full refresh is needed because both the rows and the activated row may have changed.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_account_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final AccountItem item = accounts.get(position);
        holder.login.setText(item.getProfile().getLogin());
        holder.counter.setText(String.valueOf(item.getUnreadCount()));
        // The counter is hidden for zero, and also for any count below zero.
        holder.counter.setVisibility(item.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        // Every bind sets the activated state, so a recycled holder loses the mark when it is
        // bound to any row other than the selected one.
        holder.itemView.setActivated(position == selectedPosition);
        // The listeners are reattached on every bind with the current item captured, so a recycled
        // holder acts on the account it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProfileChanged(item.getProfile());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.copyEmailToClipboard(item.getProfile());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView login;
        final TextView counter;

        Holder(View itemView) {
            super(itemView);
            login = (TextView) itemView.findViewById(R.id.account_login);
            counter = (TextView) itemView.findViewById(R.id.account_counter);
        }
    }
}
