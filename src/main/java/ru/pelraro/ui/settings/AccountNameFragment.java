/*
 * Shows and edits an account's display name. The view joins the first and last name kept in the
 * AccountManager user data of the account built from the login argument. A tap opens the
 * change-name dialog aimed at this fragment. Its OK result arrives in onRequestResult, which runs
 * an EditNameEvent with the name split in two, and the data manager sends the change to the
 * server. Only a successful server call writes the two parts back to the account data and
 * refreshes the view; a failure shows an error and leaves the stored name as it was.
 */
package ru.pelraro.ui.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aol.mail.login.app.R;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.registration.validator.NameValidator;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ChangeNameDialogFragment;
import ru.pelraro.ui.fragments.mailbox.BaseMailboxFragment;
import ru.pelraro.util.reporter.ErrorReporter2;

/**
 * The display name of an account (argument "account": its login), as kept in the account's data;
 * a tap opens the dialog that changes it on the server.
 */
public class AccountNameFragment extends BaseMailboxFragment {

    /**
     * Set in onCreateView and used by onNameChanged to show the stored name again.
     */
    private TextView nameView;

    public static AccountNameFragment newInstance(String login) {
        AccountNameFragment fragment = new AccountNameFragment();
        Bundle args = new Bundle();
        args.putString("account", login);
        fragment.setArguments(args);
        return fragment;
    }

    private String getLogin() {
        return getArguments().getString("account");
    }

    private Account getAccount() {
        // The user data lookups and writes go to the account with this login and this fixed type.
        return new Account(getLogin(), "aol.mail.login.app");
    }

    private String getFullName() {
        AccountManager accounts = AccountManager.get(getActivity());
        String firstName = accounts.getUserData(getAccount(), "account_key_first_name");
        String lastName = accounts.getUserData(getAccount(), "account_key_last_name");
        // A missing part counts as empty, and trim removes the joining space: first "Ann" with no
        // last name gives "Ann", and neither gives "".
        return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_name_fragment, container, false);
        nameView = view.findViewById(R.id.account_name);
        nameView.setText(getFullName());
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the current full name and checks input with NameValidator.
                ChangeNameDialogFragment dialog = ChangeNameDialogFragment.newInstance(R.string.change_name, getLogin(),
                        getFullName(), new NameValidator());
                // The target fragment and request code route the dialog's result back to
                // onRequestResult.
                dialog.setTargetFragment(AccountNameFragment.this, RequestCode.CHANGE_NAME.id());
                // commitAllowingStateLoss lets the dialog open even after the fragment's state was
                // saved, at the risk of it being lost on restore.
                getFragmentManager().beginTransaction().add(dialog, "ChangeNameDialog").commitAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // A cancelled dialog or any other request code changes nothing.
        if (requestCode == RequestCode.CHANGE_NAME && resultCode == Activity.RESULT_OK) {
            // The new name comes back in the "arg_name" extra.
            executeEvent(new EditNameEvent(this, data.getStringExtra("arg_name")));
        }
    }

    /**
     * The name is kept in the account's data once the server has it: the first word as the first
     * name, the rest as the last name.
     */
    private void onNameChanged(String firstName, String lastName) {
        AccountManager accounts = AccountManager.get(getActivity());
        accounts.setUserData(getAccount(), "account_key_first_name", firstName);
        accounts.setUserData(getAccount(), "account_key_last_name", lastName);
        nameView.setText(getFullName());
    }

    /**
     * Carries the split name into the server call and back into the success handler.
     */
    private static class EditNameEvent extends FragmentAccessEvent<AccountNameFragment, DataManager.UserEditListener> {

        private static final long serialVersionUID = 1L;

        private final String firstName;
        private final String lastName;

        EditNameEvent(AccountNameFragment owner, String name) {
            super(owner);
            // Splits at the first run of whitespace only: "Mary Ann Lee" gives "Mary" and "Ann
            // Lee", and one word gives an empty last name. A leading space gives an empty first
            // name, as "  Ann" splits into "" and "Ann".
            String[] parts = name.split("\\s+", 2);
            this.firstName = parts[0];
            this.lastName = parts.length > 1 ? parts[1] : "";
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Sends both parts under the owner's login; this throws if the owner or the data
            // manager is gone.
            getDataManagerOrThrow().editUserName(getOwnerOrThrow().getLogin(), holder, firstName, lastName, this);
        }

        @NonNull
        @Override
        protected DataManager.UserEditListener getCallHandler(@NonNull final AccountNameFragment owner) {
            return new DataManager.UserEditListener() {
                @Override
                public void onSuccess() {
                    // Runs only on success, so the account data follows the server.
                    owner.onNameChanged(firstName, lastName);
                }

                @Override
                public void onError(String error) {
                    // The server's error text is not shown; the message is always the same.
                    ErrorReporter2.from(owner.getContext()).builder().withTextRes(R.string.change_name_error).markError().show();
                }
            };
        }
    }
}
