package ru.pelraro.ui;

/**
 * The request codes the screens start each other and their dialogs with.
 */
public enum RequestCode {
    ;

    /**
     * The code passed to startActivityForResult and back to onActivityResult.
     */
    public int id() {
        return ordinal();
    }
}
