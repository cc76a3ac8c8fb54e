/*
 * A LinearLayout of action buttons for the selected mails. After inflation each button present is
 * wired to one Listener method through a small Action. A click goes to whatever listener is set at
 * that moment and is dropped while none is set. show and hide toggle the whole bar.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import aol.mail.login.app.R;

/**
 * The bar of actions on the selected mails (mass operations): each button tells its listener.
 */
public class MassOperationsToolBar extends LinearLayout {

    /**
     * Read at click time rather than at binding, so setListener may come before or after
     * inflation.
     */
    private Listener listener;

    public MassOperationsToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Done here because the buttons are children from the layout, which findViewById can reach
        // only once inflation is finished.
        bind(R.id.mass_operation_mark_read, new Action() {
            @Override
            public void run(Listener l) {
                l.onMarkReadClick();
            }
        });
        bind(R.id.mass_operation_delete, new Action() {
            @Override
            public void run(Listener l) {
                l.onDeleteClick();
            }
        });
        bind(R.id.mass_operation_close, new Action() {
            @Override
            public void run(Listener l) {
                l.onCloseClick();
            }
        });
        bind(R.id.mass_operation_select_all, new Action() {
            @Override
            public void run(Listener l) {
                l.onSelectAllClick();
            }
        });
        bind(R.id.mass_operation_move, new Action() {
            @Override
            public void run(Listener l) {
                l.onMoveClick();
            }
        });
        bind(R.id.mass_operation_spam, new Action() {
            @Override
            public void run(Listener l) {
                l.onSpamClick();
            }
        });
        bind(R.id.mass_operation_mark, new Action() {
            @Override
            public void run(Listener l) {
                l.onMarkClick();
            }
        });
    }

    private void bind(int id, final Action action) {
        View button = findViewById(id);
        // A layout may leave out any of the buttons; its id is then skipped.
        if (button != null) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before setListener, or after it is set to null, do nothing.
                    if (listener != null) {
                        action.run(listener);
                    }
                }
            });
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE also frees the bar's space in the layout, unlike INVISIBLE.
        setVisibility(View.GONE);
    }

    /**
     * Ties one button to one Listener method, so every button can share the same click handler in
     * bind.
     */
    private interface Action {
        void run(Listener listener);
    }

    public interface Listener {
        void onMarkReadClick();

        void onDeleteClick();

        void onCloseClick();

        void onSelectAllClick();

        void onAdditionClick();

        void onMoveClick();

        void onSpamClick();

        void onMarkClick();

        void onMoreClick();
    }
}
