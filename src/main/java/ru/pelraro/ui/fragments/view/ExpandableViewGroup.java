/*
 * Keeps an expanded flag in step with visibility. It starts hidden and collapsed, and each expand
 * or collapse call sets both and tells every listener 1 or 0 at once, with no animation, so expand
 * and expandImmediately behave alike.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel that expands (shows) and collapses (hides); its listeners are told the expansion, from 0
 * (collapsed) to 1 (expanded).
 */
public class ExpandableViewGroup extends FrameLayout {

    private final List<ExpandListener> listeners = new ArrayList<>();
    private boolean expanded;

    public ExpandableViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void addExpandListener(ExpandListener listener) {
        listeners.add(listener);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        setExpanded(true);
    }

    public void expandImmediately() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setVisibility(expanded ? View.VISIBLE : View.GONE);
        float progress = expanded ? 1F : 0F;
        // Listeners are told from a copy of the list, so one that adds a listener while being told
        // does not break the loop; they are told even when the state did not change.
        for (ExpandListener listener : new ArrayList<>(listeners)) {
            listener.onExpansionChanged(progress);
        }
    }

    public interface ExpandListener {
        void onExpansionChanged(float progress);
    }
}
