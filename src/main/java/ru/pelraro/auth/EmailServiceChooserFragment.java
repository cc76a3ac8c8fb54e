/*
 * Builds the chooser at run time, not from the layout: one button per MailServiceResources value,
 * in declaration order, then a new-mailbox button. A service button sends the enum value to the
 * hosting activity as a SERVICE_RESOURCES message, and the activity decides which login screen
 * follows. The new-mailbox button skips the host and opens RegistrationPhoneActivity itself.
 */
package ru.pelraro.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import aol.mail.login.app.R;

import ru.pelraro.ui.registration.RegistrationPhoneActivity;

/**
 * The first login screen: one button a mail service; a click tells the host which one. The last
 * button registers a new mailbox.
 */
public class EmailServiceChooserFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_chooser, container, false);
        // The buttons are appended after any children the layout already gives service_list.
        LinearLayout list = view.findViewById(R.id.service_list);
        // The order of values() sets the button order, so MAIL comes first and OTHER last among
        // the services.
        for (final EmailServiceResources.MailServiceResources service : EmailServiceResources.MailServiceResources.values()) {
            Button button = new Button(getContext());
            button.setText(service.getLabelResId());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener holds the enum value of its own pass through the loop.
                    onServiceSelected(service);
                }
            });
            list.addView(button);
        }
        Button newMailbox = new Button(getContext());
        newMailbox.setText(R.string.new_mailbox);
        newMailbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RegistrationPhoneActivity.class));
            }
        });
        list.addView(newMailbox);
        return view;
    }

    protected void onServiceSelected(EmailServiceResources.MailServiceResources service) {
        // A host that is not a MessageHandler, or a detached fragment whose activity is null,
        // drops the click without effect.
        if (getActivity() instanceof MessageHandler) {
            ((MessageHandler) getActivity()).onMessageHandle(new Message(Message.Type.SERVICE_RESOURCES, service));
        }
    }
}
