package ru.pelraro.logic.content;

/**
 * Follows an ad's link through its tracking redirects and opens where it leads; the package
 * named is opened in the store when the link can't be followed.
 */
public interface LinkTracker {

    LinkTracker trackRedirect(String packageName);
}
