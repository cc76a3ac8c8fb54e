package ru.pelraro.ui.fragments.mailbox;

/**
 * What made an operation of a screen fail; reported along with the message the user is shown.
 */
public class ErrorCause extends Exception {

    private static final long serialVersionUID = 1L;
}
