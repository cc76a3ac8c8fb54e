/*
 * Builds a horizontally scrolling row of tab views from a TabAdapter and routes taps on them. Call
 * setCustomTabView before setAdapter, because setAdapter inflates each tab from the stored layout
 * id and binds its title through the stored text view id. The style provider must also be set
 * first if it is to color the tabs. A tap goes to the selection listener when one is set,
 * otherwise to the adapter, which records the position and calls back into this layout to mark the
 * matching child selected.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one an item of its adapter. A tapped tab becomes the selected one and its item
 * goes to the selection listener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The only child of the scroll view; it holds one inflated view per adapter position, in
     * order, so a child's index equals its tab position.
     */
    private final LinearLayout strip;
    private int tabLayoutId;
    private int tabTextViewId;
    private TabStyleProvider styleProvider;
    private TabAdapter adapter;
    private TabSelectionListener selectionListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The layout of a tab and the id of its title view.
     */
    public void setCustomTabView(int layoutId, int textViewId) {
        tabLayoutId = layoutId;
        tabTextViewId = textViewId;
    }

    public void setTabStyleProvider(TabStyleProvider provider) {
        styleProvider = provider;
    }

    public void setTabSelectionListener(TabSelectionListener listener) {
        selectionListener = listener;
    }

    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
        // Links the adapter back to this layout, so its onTabSelected can refresh the selected
        // flags of these tabs.
        adapter.layout = this;
        // Drops the tabs of any earlier adapter before new ones are built.
        strip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabLayoutId, strip, false);
            adapter.bindTitle((TextView) tab.findViewById(tabTextViewId), i);
            // Final copy of the loop index, captured by the click listener.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, a tap only reports the item: the adapter's selected tab
                    // and the tabs' selected flags stay as they were.
                    if (selectionListener != null) {
                        selectionListener.onSearchTypeSelected(SlidingTabLayout.this.adapter.getItem(position));
                    } else {
                        SlidingTabLayout.this.adapter.onTabSelected(position);
                    }
                }
            });
            if (styleProvider != null) {
                tab.setBackgroundColor(styleProvider.getDividerColor(i));
            }
            strip.addView(tab);
        }
        // Marks the adapter's stored selection, which is 0 for an adapter that has never had a tab
        // selected.
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Only the child whose index equals the selected tab is marked; with a selected index
            // past the last tab, none is.
            strip.getChildAt(i).setSelected(i == adapter.getSelectedTab());
        }
    }

    /**
     * The tabs' items and titles; it keeps the selected tab.
     */
    public abstract static class TabAdapter {
        private int selectedTab;
        private SlidingTabLayout layout;

        public abstract int getCount();

        public abstract Object getItem(int position);

        public abstract void bindTitle(TextView view, int position);

        public void onTabSelected(int position) {
            selectedTab = position;
            // Before setAdapter has linked a layout, only the stored position changes.
            if (layout != null) {
                layout.updateSelection();
            }
        }

        public int getSelectedTab() {
            return selectedTab;
        }
    }

    public interface TabStyleProvider {
        int getDividerColor(int position);

        int getIndicatorColor(int position);
    }

    public interface TabSelectionListener {
        void onSearchTypeSelected(Object item);
    }
}
