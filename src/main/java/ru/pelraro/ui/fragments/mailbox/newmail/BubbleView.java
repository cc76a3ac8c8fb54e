package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * An address bubble: an avatar, the address's text and its icons. Its mode tells how it shows: 0
 * as an address of a read mail, 1 as a selected one.
 */
public class BubbleView extends LinearLayout {

    private static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};

    private int mode;

    public BubbleView(Context context) {
        super(context);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mode == 1) {
            mergeDrawableStates(state, SELECTED_STATE_SET);
        }
        return state;
    }
}
