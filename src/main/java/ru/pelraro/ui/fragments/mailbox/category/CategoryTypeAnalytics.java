package ru.pelraro.ui.fragments.mailbox.category;

import java.util.Locale;

/**
 * The "type" parameter of the category events: the kind of the mail's category; without a model
 * the event is not sent.
 */
public class CategoryTypeAnalytics {

    private final CategoryViewModel model;
    private boolean error;

    public CategoryTypeAnalytics(CategoryViewModel model) {
        this.model = model;
    }

    /**
     * The key is not used.
     */
    public String evaluate(String key) {
        error = model == null;
        return error ? "" : model.getType().name().toLowerCase(Locale.ROOT);
    }

    public boolean isError() {
        return error;
    }
}
