/*
 * Lists the kinds of pending sync actions. Each kind is bound to the sync info class it stores,
 * the factory that builds its mail command and a descriptor of its sync type. The three
 * mail-category kinds share one info class and one descriptor and differ only in their command
 * factory, while the folder kinds each have their own. Callers take the factories from a constant
 * to add, sync or delete actions of that kind.
 */
package ru.pelraro.logic.content.sync;

import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo;

public enum SyncActionType {

    /**
     * Every constant overrides toString with a string equal to its own name, so toString and
     * name() agree.
     */
    CHANGE_MAIL_META_THREAD(ChangeMailCategorySyncInfo.class,
            new MailIdFlagCommandFactory(),
            new MailCategorySyncType()) {
        @Override
        public String toString() {
            return "CHANGE_MAIL_META_THREAD";
        }
    },

    DROP_MAIL_CATEGORY(ChangeMailCategorySyncInfo.class,
            new MailStatusCommandFactory(),
            new MailCategorySyncType()) {
        @Override
        public String toString() {

            return "DROP_MAIL_CATEGORY";
        }
    },

    CHANGE_MAIL_TRANSACTION_CATEGORY(ChangeMailCategorySyncInfo.class,
            new MailCategoryCommandFactory(),
            new MailCategorySyncType()) {
        @Override
        public String toString() {
            return "CHANGE_MAIL_TRANSACTION_CATEGORY";
        }
    },

    CHANGE_MAIL_FOLDER_MARK(ChangeFolderMarkSyncInfo.class,
            new FolderMarkCommandFactory(),
            new FolderMarkSyncType()) {
        @Override
        public String toString() {
            return "CHANGE_MAIL_FOLDER_MARK";
        }
    },

    CHANGE_MAIL_FOLDER_MOVE(ChangeFolderMoveSyncInfo.class,
            new FolderMoveCommandFactory(),
            new FolderMoveSyncType()) {
        @Override
        public String toString() {
            return "CHANGE_MAIL_FOLDER_MOVE";
        }
    };

    private final SyncInfoDeleter mDeleteActionsFactory;
    private final SyncTypeDescriptor mSyncActionsFactory;
    private final AddActionFactory mAddActionFactory;

    <P> SyncActionType(Class<P> syncInfoClass, AddActionFactory addActionFactory,
                       SyncTypeDescriptor<P> syncActionsFactory) {
        // The deleter is built from the info class here rather than passed in, so each constant
        // gets its own.
        this.mDeleteActionsFactory = new SyncInfoDeleter(syncInfoClass);
        this.mSyncActionsFactory = syncActionsFactory;
        this.mAddActionFactory = addActionFactory;
    }

    public SyncInfoDeleter getDeleteActionsFactory() {
        return mDeleteActionsFactory;
    }

    /**
     * Raw fields are returned under the caller's type parameter, so the type chosen at the call
     * site is not checked against the constant's info class.
     */
    public <P> SyncTypeDescriptor<P> getSyncActionsFactory() {
        return mSyncActionsFactory;
    }

    public <T> AddActionFactory<T> getAddActionsFactory() {
        return mAddActionFactory;
    }

}
