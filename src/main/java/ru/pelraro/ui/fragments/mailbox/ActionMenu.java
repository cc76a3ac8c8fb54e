package ru.pelraro.ui.fragments.mailbox;

/**
 * A menu of actions on mails.
 */
public class ActionMenu {

    /**
     * One action of the menu.
     */
    public interface Action {
    }
}
