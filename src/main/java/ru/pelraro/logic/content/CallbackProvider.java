package ru.pelraro.logic.content;

/**
 * A task the data manager runs: it supplies the callback that takes the task's value.
 */
public abstract class CallbackProvider {

    protected abstract Object getResult();

    public Object provide() {
        return getResult();
    }
}
