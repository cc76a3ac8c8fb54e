/*
 * Shows an account's stored phone, or a placeholder when none is kept, and runs a CheckPhoneEvent
 * through the data manager on a tap. The request's progress callback hands the registration token,
 * code length and wait time to the hosting AccountPhoneSettingsActivity, which swaps in the step
 * that confirms the old phone. An error shows its message. The host has to be that activity,
 * because the progress callback casts to it.
 */
package ru.pelraro.ui.settings;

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
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.ui.fragments.mailbox.BaseMailboxFragment;
import ru.pelraro.util.reporter.ErrorReporter2;

/**
 * The phone of an account (argument "account": its login), as kept in the account's data; a tap
 * starts changing it: the server calls the phone, whose code confirms the owner.
 */
public class AccountPhoneFragment extends BaseMailboxFragment {

    public static AccountPhoneFragment newInstance(String login) {
        AccountPhoneFragment fragment = new AccountPhoneFragment();
        Bundle args = new Bundle();
        args.putString("account", login);
        fragment.setArguments(args);
        return fragment;
    }

    private String getLogin() {
        return getArguments().getString("account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.account_phone_fragment, container, false);
        // Reads the "phone_number" user data; it is null when the login is missing or no phone is
        // stored.
        String phone = AccountPhoneSettingsActivity.getPhone(getActivity(), getLogin());
        view.setText(phone != null ? phone : getString(R.string.account_phone_none));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a request of its own.
                executeEvent(new CheckPhoneEvent(AccountPhoneFragment.this));
            }
        });
        return view;
    }

    private static class CheckPhoneEvent extends FragmentAccessEvent<AccountPhoneFragment, DataManager.RequestProgressCallback> {

        private static final long serialVersionUID = 1L;

        CheckPhoneEvent(AccountPhoneFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().requestDeleteAccount(holder, getOwnerOrThrow().getLogin(), this);
        }

        @NonNull
        @Override
        protected DataManager.RequestProgressCallback getCallHandler(@NonNull final AccountPhoneFragment owner) {
            return new DataManager.RequestProgressCallback() {
                // The token, code length and wait time go unchanged into the arguments of the old
                // phone's confirm step.
                @Override
                public void onProgress(String regToken, int codeLength, int waitSeconds) {
                    ((AccountPhoneSettingsActivity) owner.getActivity()).showConfirmOldPhone(regToken, codeLength, waitSeconds);
                }

                @Override
                public void onError(RequestError error) {
                    // The error supplies its own message resource.
                    ErrorReporter2.from(owner.getContext()).builder().withTextRes(error.getMessageResId()).markError().show();
                }
            };
        }
    }
}
