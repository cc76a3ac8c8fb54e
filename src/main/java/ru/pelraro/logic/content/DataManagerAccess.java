/*
 * Turns a DataManager's readiness into an exception: checkReady throws
 * DataManagerNotReadyException, which keeps the manager so a handler can reach it.
 */
package ru.pelraro.logic.content;

public class DataManagerAccess {

    private final DataManager dataManager;

    public DataManagerAccess(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void checkReady() throws AccessibilityException {
        if (!dataManager.isReady()) {
            throw new DataManagerNotReadyException(dataManager);
        }
    }

    /**
     * Extends AccessibilityException, so callers of methods that declare that exception can catch
     * it there.
     */
    public static class DataManagerNotReadyException extends AccessibilityException {
        private final DataManager mDataManager;

        public DataManagerNotReadyException(DataManager dataManager) {
            mDataManager = dataManager;
        }

        public DataManager getDataManager() {
            return mDataManager;
        }

    }
}
