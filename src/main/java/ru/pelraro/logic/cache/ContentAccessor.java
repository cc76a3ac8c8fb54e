/*
 * Base for loaders that run their work through a shared AccessSource; accessContent hands each
 * action to it unchanged.
 */
package ru.pelraro.logic.cache;

import ru.pelraro.logic.content.AccessAction;
import ru.pelraro.logic.content.AccessSource;

public abstract class ContentAccessor {

    private final AccessSource contentManager;

    protected ContentAccessor(AccessSource contentManager) {
        this.contentManager = contentManager;
    }

    protected final void accessContent(AccessAction action) {
        contentManager.access(action);
    }

}
