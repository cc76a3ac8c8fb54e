/*
 * Builds a vertical scroll that holds a header slot, the MailWebView and a footer slot, each full
 * width. Every touch also goes through a gesture detector, so a single tap calls the click
 * listener without taking the event from the children. Each scroll change goes to the
 * ScrollRegistry with the new offset and its delta. setContentHeight sets the web view's layout
 * height to that value.
 */
package com.nobu_games.android.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Stands in for the message container of the nobu_games web view library, which this build does
 * not have: a vertical scroll of a header, the message's MailWebView and a footer. It reports its
 * scrolls to a ScrollRegistry and a tap to its click listener.
 */
public class MailMessageContainer extends ScrollView {

    public interface ClickListener {
        void onClicked();
    }

    private final FrameLayout headerFrame;
    private final FrameLayout footerFrame;
    private final MailWebView webView;
    private final GestureDetector tapDetector;
    private ScrollRegistry scrollListener;
    private ClickListener clickListener;
    private Object toolbarAnimator;
    private int contentHeight;

    public MailMessageContainer(Context context) {
        this(context, null);
    }

    public MailMessageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        headerFrame = new FrameLayout(context);
        webView = new MailWebView(context);
        footerFrame = new FrameLayout(context);
        column.addView(headerFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(footerFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClicked();
                }
                return false;
            }
        });
    }

    public MailWebView getWebView() {
        return webView;
    }

    public void setHeader(View header) {
        setSlot(headerFrame, header);
    }

    public void setFooter(View footer) {
        setSlot(footerFrame, footer);
    }

    private static void setSlot(FrameLayout slot, View view) {
        slot.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            slot.addView(view);
        }
    }

    /**
     * Whether the message body is drawn at all.
     */
    public void setNeedDrawBody(boolean needDrawBody) {
        webView.setWillNotDraw(!needDrawBody);
    }

    public void setScrollListener(ScrollRegistry scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The toolbar that hides and shows as the message scrolls; kept with the container.
     */
    public void setToolbarAnimator(Object toolbarAnimator) {
        this.toolbarAnimator = toolbarAnimator;
    }

    public int getScrollContainerY() {
        return getScrollY();
    }

    public int getMaxScrollContainerY() {
        View column = getChildAt(0);
        return column == null ? 0 : Math.max(0, column.getHeight() - getHeight());
    }

    /**
     * The rendered height of the message body, in pixels.
     */
    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.height = contentHeight;
        webView.setLayoutParams(params);
    }

    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, top, top - oldTop);
        }
    }
}
