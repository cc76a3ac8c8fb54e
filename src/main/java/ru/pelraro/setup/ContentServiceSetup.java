/*
 * Eagerly creates a ContentService bound to the application context and registers it under
 * ContentService through ServiceSetup.setUp; the setUp override adds nothing beyond the base
 * behaviour.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.ContentService;

public class ContentServiceSetup extends ServiceSetup<ContentService> {

    @Override
    public void setUp(MailApplication app) {
        super.setUp(app);
    }

    @Override
    public ContentService createService(MailApplication app) {
        return createContentService(app);
    }

    protected ContentServiceSetup() {
        super(ContentService.class);
    }

    public ContentService createContentService(MailApplication app) {
        return new ContentService(app.getApplicationContext());
    }
}
