package ru.pelraro.ui.fragments;

import ru.pelraro.logic.content.Permission;

/**
 * A fragment told whether a runtime permission it needs was granted.
 */
public interface PermissionStateListener {

    void onPermissionGranted(Permission permission);

    void onPermissionDenied(Permission permission);

    /**
     * The system will not ask the user again: the permission stays denied.
     */
    default void onPermissionCannotBeRequested(Permission permission) {
        onPermissionDenied(permission);
    }
}
