package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a footer section's view into the footer container: each section gets its own frame, the
 * container child at the section's place.
 */
public abstract class FooterDelegate {

    public interface Provider {
        @NonNull
        FooterDelegate getDelegate();
    }

    public void attach(ExpandableFooterContainer<?> container, View view, int index) {
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeight(view)));
        container.getContainer().addView(frame, index,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.refreshLayout();
    }

    abstract int getHeight(View view);

    /**
     * A section as high as its content.
     */
    public static class DefaultDelegate extends FooterDelegate {
        @Override
        int getHeight(View view) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * The blank frame shown when the footer is off: as high as its layout says, or as its content.
     */
    public static class BlankDelegate extends FooterDelegate {
        @Override
        int getHeight(View view) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            return params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
}
