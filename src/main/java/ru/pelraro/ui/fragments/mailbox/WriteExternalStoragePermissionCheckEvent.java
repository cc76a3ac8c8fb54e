package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.Permission;

/**
 * Access event that first checks its fragment may write to the shared storage.
 */
public abstract class WriteExternalStoragePermissionCheckEvent<T extends BaseMailboxFragment, C> extends PermissionCheckEvent<T, C> {

    private static final long serialVersionUID = 3326718306513442164L;

    protected WriteExternalStoragePermissionCheckEvent(T owner) {
        super(owner, Permission.WRITE_EXTERNAL_STORAGE);
    }
}
