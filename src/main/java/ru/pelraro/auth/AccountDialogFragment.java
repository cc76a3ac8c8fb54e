/*
 * A base dialog that shows a list of accounts and reports the outcome to its host activity. A
 * click passes the account at the clicked index; a cancel passes none. Either is reported only
 * when the host is a BaseSdkAuthActivity.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

/**
 * A dialog that lists accounts: the one clicked, or none when the dialog is cancelled, goes to
 * the host screen.
 */
public abstract class AccountDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String EXTRA_ACCOUNTS = "extra_accounts";

    /**
     * Starts empty; setAccounts replaces it and stores it in the arguments. onCreate then reads it
     * back, so the list survives the fragment being recreated.
     */
    protected ArrayList<Account> accounts = new ArrayList<>();

    public void setAccounts(ArrayList<Account> accounts) {
        this.accounts = accounts;
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(EXTRA_ACCOUNTS, accounts);
        // Replaces any arguments set earlier.
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accounts = getArguments().getParcelableArrayList(EXTRA_ACCOUNTS);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the clicked row in accounts; any other kind of host is left
        // untouched.
        if (getActivity() instanceof BaseSdkAuthActivity) {
            ((BaseSdkAuthActivity) getActivity()).onAccountChosen(accounts.get(which));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof BaseSdkAuthActivity) {
            ((BaseSdkAuthActivity) getActivity()).onAccountChoiceCancelled();
        }
    }
}
