/*
 * Base for fragment-owned access events that must pass a permission check. The permission is fixed
 * at construction, and access resolves the owning fragment and the data manager through the
 * OrThrow helpers. An AccessValidator built from the fragment's activity and the mailbox context
 * then checks that permission.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.v4.app.Fragment;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.AccessValidator;
import ru.pelraro.logic.content.impl.CommonDataManager;

public abstract class PermissionCheckEvent<T extends BaseMailboxFragment, C> extends FragmentAccessEvent<T, C> {

    private static final long serialVersionUID = -1570792137325310619L;
    private final Permission mPermission;

    protected PermissionCheckEvent(T owner, Permission permission) {
        super(owner);
        mPermission = permission;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        Fragment fragment = getOwnerOrThrow();
        CommonDataManager dataManager = getDataManagerOrThrow();
        new AccessValidator(fragment.getActivity(), dataManager.getMailboxContext(), dataManager)
                .checkPermissions(mPermission);
    }
}
