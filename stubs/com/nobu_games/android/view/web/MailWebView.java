/*
 * Wraps each action mode callback so the view keeps the running mode and tells its listeners when
 * the mode starts and after it is destroyed. It calls the listeners over a copy of the list, so a
 * listener may be added while they are being called.
 */
package com.nobu_games.android.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the mail web view of the nobu_games web view library, which this build does not
 * have: a platform WebView that tells its listeners when a text selection action mode starts and
 * finishes, and can finish it.
 */
public class MailWebView extends WebView {

    public interface ActionModeListener {
        void onActionModeStarted();

        void onActionModeFinished();
    }

    private final List<ActionModeListener> actionModeListeners = new ArrayList<>();
    private ActionMode actionMode;

    public MailWebView(Context context) {
        super(context);
    }

    public MailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addActionModeListener(ActionModeListener listener) {
        if (!actionModeListeners.contains(listener)) {
            actionModeListeners.add(listener);
        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        actionMode = super.startActionMode(new TrackingCallback(callback), type);
        if (actionMode != null) {
            for (ActionModeListener listener : new ArrayList<>(actionModeListeners)) {
                listener.onActionModeStarted();
            }
        }
        return actionMode;
    }

    private class TrackingCallback implements ActionMode.Callback {
        private final ActionMode.Callback callback;

        TrackingCallback(ActionMode.Callback callback) {
            this.callback = callback;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return callback.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return callback.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            callback.onDestroyActionMode(mode);
            actionMode = null;
            for (ActionModeListener listener : new ArrayList<>(actionModeListeners)) {
                listener.onActionModeFinished();
            }
        }
    }
}
