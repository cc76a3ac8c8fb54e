/*
 * Retries a deferred access once its DataManager is ready, and adds that readiness to the base
 * class's resolve condition.
 */
package ru.pelraro.logic.content;

public class DataManagerAccessProcessor extends AccessProcessor<DataManagerAccessProcessor.DataManagerHost>
        implements Runnable {
    private static final long serialVersionUID = -284481461774767955L;

    public void onDataManagerNotReady(AccessCallBack callback, DataManager dataManager) {
        addAccessCallback(callback);
        // Posting itself means run() calls retryAccess later through the manager. When the manager
        // is already ready, the retry happens at once.
        if (!dataManager.isReady()) {
            dataManager.post(this);
        } else {
            retryAccess();
        }
    }

    @Override
    protected boolean isStateGoodEnoughForProblemResolve() {
        return super.isStateGoodEnoughForProblemResolve() && getHost().getDataManager().isReady();
    }

    @Override
    public void run() {
        retryAccess();
    }

    public interface DataManagerHost {
        DataManager getDataManager();
    }
}
