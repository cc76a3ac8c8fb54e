package ru.pelraro.ui;

/**
 * A screen whose toolbar hides as its content scrolls (see {@link MainActivityHost}).
 */
public interface ToolbarHost extends MainActivityHost {

    int getToolbarHeight();

    /**
     * Marks the toolbar with the login of the account it shows.
     */
    void setToolbarTag(String login);

    /**
     * Whether a mail is on screen under the toolbar.
     */
    boolean isMailViewDisplayed();
}
