package ru.pelraro.logic.content;

/**
 * Holds a reference to an owner that can go away (a screen being recreated) and come back.
 */
public interface Detachable<T> {

    void onAttach(T owner);

    void onDetach();

    /**
     * @return whether no owner is attached
     */
    boolean isEmpty();
}
