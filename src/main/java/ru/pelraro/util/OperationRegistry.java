package ru.pelraro.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.utils.Locator;

/**
 * Keeps the operations under way by an id of their own, so that a screen handed the id (in a
 * dialog's result) can reach the operation, e.g. to undo it.
 */
public class OperationRegistry {

    private final Map<Integer, Object> operations = new HashMap<>();
    private int nextId = 1;

    public static OperationRegistry from(Context context) {
        return Locator.from(context).locate(OperationRegistry.class);
    }

    public synchronized Integer register(Object operation) {
        int id = nextId++;
        operations.put(id, operation);
        return id;
    }

    /**
     * The operation of the id, which the registry no longer keeps; null when it has none.
     */
    public synchronized Object take(int id) {
        return operations.remove(id);
    }
}
