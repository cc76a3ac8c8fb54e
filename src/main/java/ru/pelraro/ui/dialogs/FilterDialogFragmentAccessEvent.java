/*
 * Base access event for progress dialogs that closes the owning dialog whenever access cannot go
 * ahead. A PIN denial, an auth denial for a profile and a data manager that is not ready each run
 * the inherited handling first and then dismiss the owner.
 */
package ru.pelraro.ui.dialogs;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;

abstract class FilterDialogFragmentAccessEvent<T extends ProgressDialogFragment, C> extends FragmentAccessEvent<T, C> {

    protected FilterDialogFragmentAccessEvent(T owner) {
        super(owner);
    }

    @Override
    public void onPinAccessDenied(AccessCallBack cb) {
        super.onPinAccessDenied(cb);
        T owner = getOwnerOrThrow();
        owner.dismissAllowingStateLoss();
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack cb, MailboxProfile profile) {
        super.onAuthAccessDenied(cb, profile);
        T owner = getOwnerOrThrow();
        owner.dismissAllowingStateLoss();
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack cb,
                                      DataManager dataManager) {
        super.onDataManagerNotReady(cb, dataManager);
        T owner = getOwnerOrThrow();
        owner.dismissAllowingStateLoss();
    }


    @Override
    public boolean onCancelled() {
        // Dismisses the owner if it still exists, and returns true in both branches.
        T saveProgressFragment = getOwner();
        if (saveProgressFragment != null) {
            saveProgressFragment.dismissAllowingStateLoss();
            return true;
        }
        return true;
    }

}
