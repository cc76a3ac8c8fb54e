package ru.pelraro.logic.content;

/**
 * A result handler that hands the producer the listener it provides, always.
 */
public abstract class ListenerProvider<T> implements DataManager.ResultHandler<T> {

    protected abstract T getListener();

    @Override
    public void handle(DataManager.ValueCallback2<T> callback) {
        callback.onValue(getListener());
    }
}
