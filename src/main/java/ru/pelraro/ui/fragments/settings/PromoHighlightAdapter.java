/*
 * Wraps a ListAdapter and sends each ListAdapter call straight to it, with getView as the only
 * change. The row at the highlighted position gets a colored background and a shield icon with a
 * star. Every other row has its background cleared and any shield hidden. The shield is inflated
 * into the parent of the row's title view the first time it is needed, then found again by its
 * tag, so recycled rows reuse it. Callers set the position and then call refresh to redraw.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import aol.mail.login.app.R;

public class PromoHighlightAdapter implements ListAdapter {
    private final ListAdapter wrappedAdapter;
    private final Drawable highlightBackground;
    /**
     * -1 means no row is highlighted; it can never equal a list position, since positions start at
     * 0.
     */
    private int selectedPosition = -1;

    PromoHighlightAdapter(@NonNull Context context, @NonNull ListAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        // One drawable instance, shared by whichever row is highlighted.
        highlightBackground =
                new ColorDrawable(ContextCompat.getColor(context, R.color.promo_highlight));

    }

    public void setHighlightedPosition(int position) {
        // Clamps negative input to -1; for example, -5 becomes -1, meaning no highlight.
        selectedPosition = Math.max(position, -1);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrappedAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are registered on the wrapped adapter, so its notifyDataSetChanged, called
        // from refresh, reaches the list.
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = wrappedAdapter.getView(position, convertView, parent);
        if (view != null) {
            if (position == selectedPosition) {
                getOrCreateShield(view).setVisibility(View.VISIBLE);
                view.setBackground(highlightBackground);
            } else {
                // A recycled row may still carry the shield from an earlier highlighted position.
                // Hiding the shield and clearing the background keeps the highlight from appearing
                // on the wrong row.
                View shield = view.findViewWithTag("promo_shield");
                if (shield != null) {
                    shield.setVisibility(View.GONE);
                }
                view.setBackground(null);
            }
        }
        return view;
    }

    private View getOrCreateShield(View view) {
        ImageView shield = (ImageView) view.findViewWithTag("promo_shield");
        if (shield == null) {
            // Inflating with a root attaches the promo_shield layout to the title view's parent
            // and returns that parent, which is then searched for the shield. The row must contain
            // a view with android.R.id.title whose parent is a ViewGroup.
            View frame = LayoutInflater.from(view.getContext()).inflate(R.layout.promo_shield, (ViewGroup) view.findViewById(android.R.id.title).getParent());
            shield = (ImageView) frame.findViewById(R.id.promo_shield);
            // The tag lets later getView calls find this shield instead of inflating a second one.
            shield.setTag("promo_shield");
            shield.setImageDrawable(createShieldDrawable(view.getContext()));
        }
        return shield;
    }

    private Drawable createShieldDrawable(Context context) {
        int padding = context.getResources().getDimensionPixelSize(R.dimen.promo_settings_star_padding);
        Drawable shield = ContextCompat.getDrawable(context, R.drawable.promo_shield);
        Drawable star = context.getDrawable(R.drawable.ic_star_promo_small);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{shield, star});
        // Layer 1, the star, is inset by the padding on every side, so it sits inside the shield
        // layer.
        drawable.setLayerInset(1, padding, padding, padding, padding);
        return drawable;
    }

    public void refresh() {
        // Only a BaseAdapter offers notifyDataSetChanged, so a wrapped adapter of any other kind
        // is not redrawn by this call.
        if (wrappedAdapter instanceof BaseAdapter) {
            ((BaseAdapter) wrappedAdapter).notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }
}
