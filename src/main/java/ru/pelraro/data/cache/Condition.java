package ru.pelraro.data.cache;

/**
 * One condition of a selection: a field and the value (or values) it is compared with.
 */
public class Condition<F, V> {

    private final F field;
    private final V value;

    public Condition(F field, V value) {
        this.field = field;
        this.value = value;
    }

    public F getField() {
        return field;
    }

    public V getValue() {
        return value;
    }
}
