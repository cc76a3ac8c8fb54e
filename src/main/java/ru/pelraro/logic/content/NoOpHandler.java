/*
 * Result handler whose handle method ignores the callback it receives.
 */
package ru.pelraro.logic.content;

public class NoOpHandler<T> implements DataManager.ResultHandler<T> {
    @Override
    public void handle(DataManager.ValueCallback2<T> callback) {
        //do nothing by default
    }
}
