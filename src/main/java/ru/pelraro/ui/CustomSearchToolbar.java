package ru.pelraro.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * The search screen's toolbar: a search field with suggestions, which opens and closes (faded in
 * and out when animated), and in edit mode gives way to the edit mode's container.
 */
public class CustomSearchToolbar extends Toolbar {

    private static final int ANIMATION_DURATION = 200;

    private final AutoCompleteTextView searchView;
    private final LinearLayout editModeContainer;
    private boolean opened;
    private Animator.AnimatorListener openAnimationListener;
    private Animator.AnimatorListener closeAnimationListener;

    public CustomSearchToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchView = new AutoCompleteTextView(context);
        searchView.setSingleLine();
        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editModeContainer = new LinearLayout(context);
        editModeContainer.setVisibility(View.GONE);
        addView(editModeContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public AutoCompleteTextView getSearchView() {
        return searchView;
    }

    public View getEditModeContainer() {
        return editModeContainer;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * In edit mode the search field gives way to the edit mode's container.
     */
    public void setEditMode(boolean editMode) {
        searchView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        editModeContainer.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    /**
     * The folder the search is limited to shows under the title; none shows nothing.
     */
    public void setFolderFilter(MailBoxFolder folder, int filterIndex) {
        setSubtitle(folder == null ? null : folder.getName(getContext()));
    }

    public void setNavigationDrawable(Drawable drawable) {
        setNavigationIcon(drawable);
    }

    public void setSearchNavigationListener(View.OnClickListener listener) {
        setNavigationOnClickListener(listener);
    }

    public void setOpenAnimationListener(Animator.AnimatorListener listener) {
        openAnimationListener = listener;
    }

    public void setCloseAnimationListener(Animator.AnimatorListener listener) {
        closeAnimationListener = listener;
    }

    public int getOpenDuration() {
        return ANIMATION_DURATION;
    }

    public int getCloseDuration() {
        return ANIMATION_DURATION;
    }

    /**
     * Opens the toolbar, faded in when animated (the left offset is where the search button was;
     * the fade starts at the toolbar's own place), and tells the open listener when it is open.
     */
    public void startOpenAnimation(boolean animated, int leftOffset) {
        opened = true;
        run(animated, 0F, 1F, getOpenDuration(), openAnimationListener);
    }

    /**
     * Closes the toolbar, faded out when animated, and tells the close listener when it is closed.
     */
    public void startCloseAnimation(boolean animated) {
        opened = false;
        run(animated, 1F, 0F, getCloseDuration(), closeAnimationListener);
    }

    private void run(boolean animated, float from, float to, int duration, final Animator.AnimatorListener listener) {
        if (animated) {
            setAlpha(from);
            animate().alpha(to).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animate().setListener(null);
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }
            }).start();
        } else {
            setAlpha(to);
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    }
}
