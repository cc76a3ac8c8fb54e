/*
 * Completion callback whose onCompleted has an empty body, so every completion is ignored.
 */
package ru.pelraro.logic.content;

public class NoOpCompletionListener implements DataManager.CompletedCallback {

    @Override
    public void onCompleted() {
        //nothing by default
    }
}
