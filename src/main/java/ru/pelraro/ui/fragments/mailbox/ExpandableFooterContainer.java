/*
 * Keeps a vertical container of footer sections ordered by an enum sorted list, so each item's
 * index in the list matches its section's child index in the container. Each item's own delegate
 * attaches the supplied view at the insert index, and removal clears and drops the child at the
 * same index. Item heights and offsets are read from the laid-out children. The bottom padding is
 * applied only to the last child. Bounds are given to the adapter clamped to the parent's height,
 * and are empty when the footer is disabled or the container has no parent.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import aol.mail.login.app.R;

import ru.pelraro.ui.fragments.adapter.ContentAdapter;
import ru.pelraro.utils.datastructures.SortedList;

public class ExpandableFooterContainer<T extends Enum<T> & FooterDelegate.Provider>
        implements ContentAdapter.BoundsProvider {

    public interface FooterVisibilityProvider {
        boolean isFooterEnabled();
    }

    @NonNull
    private final LinearLayout container;
    @NonNull
    private final FooterVisibilityProvider visibilityProvider;

    /**
     * Index i here matches child i of the container; addItem and removeItem keep the two in step.
     */
    @NonNull
    private SortedList<T> items = new SortedList<>();

    /**
     * Applied only to the last child; every other child gets zero bottom padding.
     */
    private int paddingBottom;

    public ExpandableFooterContainer(@NonNull Context context, @NonNull FooterVisibilityProvider visibilityProvider) {
        this.container = inflateContainer(context);
        this.visibilityProvider = visibilityProvider;
    }

    private LinearLayout inflateContainer(Context context) {
        // Inflated without a parent, so computeBounds returns empty bounds until getContainer() is
        // attached to a view hierarchy.
        return (LinearLayout) LayoutInflater.from(context).inflate(R.layout.footer_container, null);
    }

    public void setFooterPadding(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        refreshLayout();
    }

    public void addItem(@NonNull View view, T item) {
        // Null views and views already inside the container are ignored.
        if (!isExternalView(view)) {
            return;
        }
        // Removing any existing entry first keeps one section per item, so adding the same item
        // again replaces its section.
        removeItem(item);
        int index = items.insert(item);
        // Before the delegate attaches, a new first item with other items present removes the
        // first view from the section that currently sits at index 0.
        if (index == 0 && items.size() > 1 && ((ViewGroup) container.getChildAt(0)).getChildCount() > 0) {
            ((ViewGroup) container.getChildAt(0)).removeViewAt(0);
        }
        // The delegate adds the view at index; this method does not insert a child itself.
        item.getDelegate().attach(this, view, index);
    }

    public void removeItem(T item) {
        // A negative result means the item is absent, and nothing changes.
        int index = items.binarySearch(item);
        if (index >= 0 && index < items.size()) {
            ((ViewGroup) container.getChildAt(index)).removeAllViews();
            container.removeViewAt(index);
            items.remove(index);
        }
    }

    public int getOffsetBefore(T item) {
        if (!containsItem(item)) {
            return 0;
        }
        // Sums the heights of the sections before the item; for example, sections of 40 and 60
        // ahead of it give 100. Heights are zero before layout.
        int height = 0;
        for (int i = 0; i < items.size(); i++) {
            T e = items.get(i);
            if (e == item) {
                break;
            }
            height += container.getChildAt(i).getHeight();
        }
        return height;
    }

    public int getItemHeight(T item) {
        if (!containsItem(item)) {
            return 0;
        }
        // Enum constants compare by identity, so this finds the single matching section and
        // returns its height.
        int height = 0;
        for (int i = 0; i < items.size(); i++) {
            T e = items.get(i);
            if (e == item) {
                height = container.getChildAt(i).getHeight();
            }
        }
        return height;
    }

    public boolean containsItem(T item) {
        return items.contains(item);
    }

    private boolean isExternalView(View view) {
        return view != null && !isDescendantOf(view, container);
    }

    /**
     * Depth-first walk over the tree rooted at container; a view counts as a descendant of itself.
     */
    private boolean isDescendantOf(View view, View container) {
        if (view == container) {
            return true;
        } else if (container instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) container;
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (isDescendantOf(view, parent.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private View getLastChild() {
        // With no children the index is -1, and getChildAt returns null, which setBottomPadding
        // ignores.
        return container.getChildAt(container.getChildCount() - 1);
    }

    void refreshLayout() {
        // The last child gets paddingBottom and the others get zero; with a single child the loop
        // below does nothing.
        applyBottomPadding(getLastChild());
        applyPaddingToChildren();
    }

    private void applyPaddingToChildren() {
        for (int i = 0; i < container.getChildCount() - 1; i++) {
            setBottomPadding(container.getChildAt(i), 0);
        }
    }

    private void applyBottomPadding(View child) {
        setBottomPadding(child, paddingBottom);
    }

    private void setBottomPadding(View view, int paddingBottom) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    paddingBottom);
        }
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void computeBounds(@NonNull View child, @NonNull RectF outBounds) {
        // Bounds are empty for invisible or foreign children, for a container without a parent, or
        // when the footer is disabled.
        if (!isVisibleChild(child) || !hasParent() || !visibilityProvider.isFooterEnabled()) {
            outBounds.setEmpty();
            return;
        }

        View parent = (View) container.getParent();
        // The child's y is relative to the container, so adding the container's y gives a position
        // in the parent; both edges are clamped to 0..parent height. Example: container at 500,
        // child at 80 with height 100, parent 620 gives top 580 and bottom 620.
        float top = Math.max(0, Math.min(container.getY() + child.getY(), parent.getHeight()));
        float bottom = Math.max(0, Math.min( container.getY() + child.getY() + child.getHeight(), parent.getHeight()));

        outBounds.set(
                container.getLeft(),
                top,
                container.getRight(),
                bottom
        );
    }

    @Override
    public void getBounds(@NonNull View view, @NonNull RectF bounds) {
        computeBounds(view, bounds);
    }

    private boolean isVisibleChild(View child) {
        return child != null && isDescendantOf(child, container)
                && child.getVisibility() == View.VISIBLE;
    }

    private boolean hasParent() {
        return container.getParent() != null;
    }
}
