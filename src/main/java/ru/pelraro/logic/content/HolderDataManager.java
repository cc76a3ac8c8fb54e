/*
 * Runs access checks through AccessExecutor with one fixed callback holder. Errors go to that
 * holder's listener, and getHolder returns the same holder whatever callback is passed.
 */
package ru.pelraro.logic.content;

public class HolderDataManager extends AccessExecutor implements AccessSource {

    private final AccessCallBackHolder holder;

    public HolderDataManager(AccessCallBackHolder accessCallbackHolder, DataManager dataManager) {
        super(accessCallbackHolder.getErrorListener(), dataManager);
        holder = accessCallbackHolder;
    }

    @Override
    AccessCallBackHolder getHolder(AccessCallBack cb) {
        return holder;
    }
}
