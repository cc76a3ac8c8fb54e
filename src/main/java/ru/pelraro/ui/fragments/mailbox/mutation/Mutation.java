package ru.pelraro.ui.fragments.mailbox.mutation;

/**
 * One change of a mail view once its content has loaded; changes of a higher priority go first.
 */
public abstract class Mutation {

    private final int priority;

    protected Mutation(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public abstract void apply();
}
