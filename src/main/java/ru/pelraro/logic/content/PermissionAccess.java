/*
 * Checks a fixed list of permissions against a context. check collects every permission that is
 * not granted, in list order, and throws one PermissionException carrying them. It returns quietly
 * when all are granted or the list is empty.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passes when every permission is granted; otherwise throws with the ones that are not.
 */
public class PermissionAccess {

    private final Context context;
    private final List<Permission> permissions;

    public PermissionAccess(Context context, List<Permission> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public void check() throws PermissionException {
        // Every permission is checked before throwing, so the exception names each denied one, not
        // only the first.
        List<Permission> denied = new ArrayList<>();
        for (Permission permission : permissions) {
            if (!permission.isGranted(context)) {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            throw new PermissionException(denied);
        }
    }

    /**
     * Remembers which permissions the user has granted.
     */
    public interface Storage {
        boolean isGranted(Permission permission);

        void grant(Permission permission);
    }

    public static class PermissionException extends AccessibilityException {
        private static final long serialVersionUID = -5022305233414935398L;
        private final List<Permission> permissions;

        public PermissionException(List<Permission> permissions) {
            // Enum names make up the message, e.g. "Permissions denied: [READ_CONTACTS]".
            super("Permissions denied: " + permissions);
            // A read-only view over the list passed in, so later changes to that list show through
            // it.
            this.permissions = Collections.unmodifiableList(permissions);
        }

        public List<Permission> getPermissions() {
            return permissions;
        }
    }
}
