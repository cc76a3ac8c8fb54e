package ru.pelraro.logic.content;

/**
 * A change that runs once started; T is the concrete editor so calls chain.
 */
public interface BaseEditor<T extends BaseEditor<?>> {

    T start();

    T setCallback(DataManager.ResultHandler<DataManager.CompletedCallback> callback);
}
