/*
 * A fragment with three buttons, reply, reply all and forward, whose clicks go to the host
 * activity as MenuActionsListener. The listener is bound in onAttach and dropped in onDetach, and
 * the views are found in onCreateView. showMenu makes the root visible and recomputes, from the
 * subclass's canReply, whether reply all shows.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import aol.mail.login.app.R;
import ru.pelraro.utils.ActivityUtils;

/**
 * The floating reply menu over a mail view: reply, reply to all and forward, handed to the host's
 * {@link MenuActionsListener}.
 */
public abstract class MailViewMenuFragment extends BaseFragment {

    public interface MenuActionsListener {
        void onReply();

        void onReplyAll();

        void onForward();
    }

    private MenuActionsListener listener;
    private View replyView;
    private View replyAllView;
    private View forwardView;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity has to act as MenuActionsListener for the buttons to reach anything.
        listener = ActivityUtils.cast(activity, MenuActionsListener.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mail_view_menu, container, false);
        replyView = view.findViewById(R.id.menu_reply);
        replyAllView = view.findViewById(R.id.menu_reply_all);
        forwardView = view.findViewById(R.id.menu_forward);
        // Each lambda reads the listener field at click time, so it uses whichever listener is
        // bound at that moment.
        replyView.setOnClickListener(v -> listener.onReply());
        replyAllView.setOnClickListener(v -> listener.onReplyAll());
        forwardView.setOnClickListener(v -> listener.onForward());
        return view;
    }

    /**
     * Reply to all is offered only where this says so.
     */
    protected abstract boolean canReply();

    public void showMenu() {
        // Before onCreateView, or after the view is gone, getView is null and showMenu does
        // nothing.
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
            refresh();
        }
    }

    public void refresh() {
        updateMenuVisibility();
    }

    public void updateMenuVisibility() {
        // Skipped before the views exist or while the fragment is not added, so canReply is asked
        // only while added.
        if (replyAllView != null && isAdded()) {
            replyAllView.setVisibility(canReply() ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionsEnabled(boolean enabled) {
        // replyView stands for all three views, since onCreateView sets them together.
        if (replyView != null) {
            replyView.setEnabled(enabled);
            replyAllView.setEnabled(enabled);
            forwardView.setEnabled(enabled);
        }
    }
}
