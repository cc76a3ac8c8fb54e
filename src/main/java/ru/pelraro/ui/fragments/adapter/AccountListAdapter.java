/*
 * Lists the accounts it is given and shows, under each name, a sign-in line when needed. The
 * accounts list is kept as given, while the profiles are copied in later through setProfiles. A
 * row's sign-in line shows only when a profile with the same login exists and the account data
 * store marks that login unauthorized. Until setProfiles is called, no row shows the line.
 */
package ru.pelraro.ui.fragments.adapter;

import android.accounts.Account;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import aol.mail.login.app.R;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;

/**
 * The app's accounts to choose from: each account's name, and under it whether it must sign in
 * again (its stored profile has lost its authorization).
 */
public class AccountListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Account> accounts;
    /**
     * Starts empty and is replaced as a whole by each setProfiles call; later changes to the
     * caller's list don't reach it.
     */
    private final List<MailboxProfile> profiles = new ArrayList<>();

    public AccountListAdapter(Context context, List<Account> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    public void setProfiles(List<MailboxProfile> profiles) {
        this.profiles.clear();
        this.profiles.addAll(profiles);
        // The rows are redrawn so each detail line is recomputed against the new profiles.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Account getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the account list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; the detail visibility below is always set, so it never keeps a
        // previous account's state.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.account_list_item, parent, false);
        Account account = getItem(position);
        ((TextView) view.findViewById(R.id.account_name)).setText(account.name);
        TextView detail = view.findViewById(R.id.account_detail);
        // Both conditions must hold. An account with no matching profile never shows the sign-in
        // line, whatever the account data store says.
        boolean signInNeeded = findProfile(account.name) != null
                && MailboxProfile.isUnauthorized(account.name, Authenticator.getAccountDataStore(context));
        detail.setVisibility(signInNeeded ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * This is a linear scan where the first profile with an equal login wins. A profile with a
     * null login never matches, because login.equals(null) is false.
     */
    private MailboxProfile findProfile(String login) {
        for (MailboxProfile profile : profiles) {
            if (login.equals(profile.getLogin())) {
                return profile;
            }
        }
        return null;
    }
}
