package ru.pelraro.ui.fragments.view.selection;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import aol.mail.login.app.R;
import ru.pelraro.ui.MassOperationsToolBar;

/**
 * Shows a selection state on the mass-operations bar: in edit mode the actions on the selection
 * and the close button; select-all in both modes (in edit mode it clears the selection) and, where
 * offered, mark-read; the title view, if any, shows in edit mode only.
 */
public class SelectionPresenter {

    @Nullable
    private final TextView titleView;

    public SelectionPresenter(Context context, @Nullable TextView titleView) {
        this.titleView = titleView;
    }

    public void apply(MassOperationsToolBar bar, SelectionState state) {
        boolean edit = state.isEditMode();
        show(bar, R.id.mass_operation_delete, edit);
        show(bar, R.id.mass_operation_move, edit);
        show(bar, R.id.mass_operation_spam, edit);
        show(bar, R.id.mass_operation_mark, edit);
        show(bar, R.id.mass_operation_close, edit);
        show(bar, R.id.mass_operation_select_all, true);
        show(bar, R.id.mass_operation_mark_read, state.isMarkReadAvailable());
        if (titleView != null) {
            titleView.setVisibility(edit ? View.VISIBLE : View.GONE);
        }
    }

    private static void show(MassOperationsToolBar bar, int id, boolean shown) {
        View button = bar.findViewById(id);
        if (button != null) {
            button.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
