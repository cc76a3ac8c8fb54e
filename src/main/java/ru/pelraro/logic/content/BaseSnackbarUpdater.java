package ru.pelraro.logic.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import aol.mail.login.app.R;
import ru.pelraro.ui.fragments.mailbox.SearchDialogOption;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Shows one snackbar at a time at the bottom of a container: its message and its action. A
 * transient snackbar ends after its duration, a permanent one when it is dismissed; either way
 * showNext is called.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseSnackbarUpdater")
public class BaseSnackbarUpdater {

    private static final Log LOG = Log.getLog(BaseSnackbarUpdater.class);

    private final ViewGroup container;
    private final Context context;
    @IdRes
    private final int textStub;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ending = new Runnable() {
        @Override
        public void run() {
            dismissCurrent();
        }
    };
    private View current;

    public BaseSnackbarUpdater(ViewGroup snackbarContainer, LayoutInflater inflater, Context context) {
        this(snackbarContainer, inflater, context, View.NO_ID);
    }

    /**
     * @param textStub the id the message view gets, so the screen can find it
     */
    public BaseSnackbarUpdater(ViewGroup snackbarContainer, LayoutInflater inflater, Context context, @IdRes int textStub) {
        container = snackbarContainer;
        this.context = context;
        this.textStub = textStub;
    }

    /**
     * Replaces what is shown by the given snackbar.
     */
    public void show(SearchDialogOption snackbar) {
        LOG.d("show " + snackbar.getMessage());
        removeCurrent();
        current = createView(snackbar);
        // The containers are frame layouts: the bar spans the bottom, over the rows above it.
        container.addView(current, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (snackbar.isTransient()) {
            handler.postDelayed(ending, snackbar.getDuration());
        }
    }

    private View createView(final SearchDialogOption snackbar) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(context.getColor(R.color.snackbar_background));
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 4, padding / 2, padding / 4);
        TextView message = new TextView(context);
        message.setId(textStub);
        message.setTextColor(context.getColor(R.color.white));
        message.setText(snackbar.getMessage());
        view.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (snackbar.getActionText() != null) {
            Button action = new Button(context);
            action.setText(snackbar.getActionText());
            action.setBackground(null);
            action.setTextColor(context.getColor(R.color.toolbar_menu_highlight));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (snackbar.getActionListener() != null) {
                        snackbar.getActionListener().onClick(v);
                    }
                    dismissCurrent();
                }
            });
            view.addView(action);
        }
        return view;
    }

    public boolean isShowing() {
        return current != null;
    }

    /**
     * Ends the shown snackbar and goes on to the next.
     */
    public void dismissCurrent() {
        showNext();
    }

    /**
     * Takes the shown snackbar off the screen without going on.
     */
    public void removeCurrent() {
        handler.removeCallbacks(ending);
        if (current != null) {
            container.removeView(current);
            current = null;
        }
    }

    /**
     * Called when the shown snackbar ends; here it only leaves the screen.
     */
    public void showNext() {
        removeCurrent();
    }
}
