package ru.pelraro.logic.content;

/**
 * A result handler that always delivers: each result goes to a callback made for it by create.
 */
public abstract class CallbackFactory<C> implements DataManager.ResultHandler<C> {

    protected abstract C create();

    @Override
    public void handle(DataManager.ValueCallback2<C> callback) {
        callback.onValue(create());
    }
}
