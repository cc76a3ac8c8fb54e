/*
 * Builds a focusable, outside-touchable popup whose content is a vertical list of tappable text
 * rows, one for each action on the given contact. The constructor stores the activity, item and
 * listener before building the content, because each row's runnable reads them. Tapping a row
 * dismisses the popup and then calls the matching listener method with the contact's address.
 */
package ru.pelraro.ui.fragments.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import aol.mail.login.app.R;

/**
 * The actions on an address of a mail's header, offered below its bubble: copy the address, write
 * to it, find its mails, mute or unmute its notifications.
 */
public class BubblePopupWindow extends PopupWindow {

    private final Activity activity;
    private final ContactBubbleItem item;
    private final PopupListener listener;

    public BubblePopupWindow(Activity activity, ContactBubbleItem item, PopupListener listener) {
        super(activity);
        this.activity = activity;
        this.item = item;
        this.listener = listener;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(createContent());
    }

    private View createContent() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        addAction(content, R.string.action_email_copy, new Runnable() {
            @Override
            public void run() {
                listener.copyEmail(item.getEmail());
            }
        });
        addAction(content, R.string.action_email_send, new Runnable() {
            @Override
            public void run() {
                listener.sendEmail(item.getEmail());
            }
        });
        addAction(content, R.string.action_email_find, new Runnable() {
            @Override
            public void run() {
                listener.findMailsFrom(item.getEmail());
            }
        });
        // The muted state is read once, when the popup is built; the last row shows Unmute or Mute
        // to match and asks for the opposite state, so a muted contact gets Unmute, which passes
        // false.
        final boolean muted = item.isMuted();
        addAction(content, muted ? R.string.mailview_action_unmute : R.string.mailview_action_mute, new Runnable() {
            @Override
            public void run() {
                listener.onContactMuteChanged(item.getEmail(), !muted);
            }
        });
        return content;
    }

    private void addAction(LinearLayout content, int titleId, final Runnable action) {
        TextView view = new TextView(activity);
        // Every row gets the same padding on all four sides, taken from the reply menu's margin
        // dimension.
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.reply_menu_margin);
        view.setPadding(padding, padding, padding, padding);
        view.setText(titleId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the action runs, so each pick closes it whatever
                // the action then does.
                dismiss();
                action.run();
            }
        });
        content.addView(view);
    }

    /**
     * Carries out the action picked on an address.
     */
    public interface PopupListener {

        void copyEmail(String email);

        void sendEmail(String email);

        void findMailsFrom(String email);

        /**
         * Receives the address and the new state wanted: true to mute, false to unmute.
         */
        void onContactMuteChanged(String address, boolean isMuted);
    }
}
