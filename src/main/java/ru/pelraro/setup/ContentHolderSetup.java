/*
 * Eagerly creates a ContentHolder at setUp time and registers it under ContentHolder; the
 * application argument is not used to build it.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.ContentHolder;

class ContentHolderSetup extends ServiceSetup<ContentHolder> {

    @Override
    public ContentHolder createService(MailApplication app) {
        return createContentHolder(app);
    }

    protected ContentHolderSetup() {
        super(ContentHolder.class);
    }

    public ContentHolder createContentHolder(MailApplication app) {
        return new ContentHolder();
    }
}
