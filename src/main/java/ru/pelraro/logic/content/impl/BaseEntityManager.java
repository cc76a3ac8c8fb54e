/*
 * Loads folder-scoped entities through access-checked builders that are set up fluently and then
 * executed. EntityRequestBuilder holds the shared parameters: entity id, page size, initiator,
 * cache-only flag and access callback. Its execute runs the access checks first and only then
 * calls loadData. MailsLoadBuilder adds a default page size of 60 and builds a result callback
 * that calls handleResult once the command completes. LoadMailsTask loads one page at a fixed
 * offset, wrapping its commands in a RemoveAllOnSuccessCommand. MoreMailsLoader runs a
 * cache-then-server batch from offset zero and reports each non-empty database result through
 * onMoreLoaded.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.data.cmd.database.CommandResult;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.server.CacheThenServerCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.ServerRequestCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.LoadMailsCommand;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.RemoveAllOnSuccessCommand;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.CrudDataSource;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FolderEntity;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandObservable;
import ru.pelraro.mailbox.cmd.CommandResultListener;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "BaseEntityManager")
abstract class BaseEntityManager<T extends FolderEntity<?>, ID> implements CrudDataSource<T, ID> {
    /**
     * Static and shared by the nested static builders; MoreMailsLoader logs through it.
     */
    private static final Log LOG = Log.getLog(BaseEntityManager.class);
    /**
     * Kept for subclasses, which read it through getManager.
     */
    private final CommonDataManager manager;

    BaseEntityManager(CommonDataManager manager) {
        this.manager = manager;
    }

    CommonDataManager getManager() {
        return manager;
    }

    /**
     * B is the concrete builder type, so the inherited fluent setters return the subclass. The
     * result type is Void because results arrive through the callback, not through execute's
     * return value.
     */
    abstract static class MailsLoadBuilder<ID, T, B extends MailsLoadBuilder<ID, T, ?>> extends EntityRequestBuilder<ID, Void, B> {

        @Override
        public B withLimit(int limit) {
            // Both withLimit and setPageSize route through the default, so any non-positive value
            // becomes 60. For example, withLimit(0) gives 60 and withLimit(25) gives 25.
            return setPageSizeOrDefault(limit);
        }

        @Override
        public B setPageSize(int pageSize) {
            return setPageSizeOrDefault(pageSize);
        }

        public MailsLoadBuilder(Context context, CommonDataManager dataManager, ID id) {
            super(context, dataManager, id);
            // Set after super because EntityRequestBuilder leaves pageSize at 0; a builder that
            // never sets a size loads 60 items.
            pageSize = 60;
        }

        public B setPageSizeOrDefault(int pageSize) {
            // Calls super.setPageSize rather than setPageSize, because the override above would
            // route back here and recurse without end.
            return super.setPageSize(pageSize <= 0 ? 60 : pageSize);
        }

        /**
         * Builds a chain of handlers. On completion, the callback calls handleResult with the
         * given params and command. CommandResultHandler wraps that callback with the access
         * callback, which may be null, and CheckedAuthCallback wraps it again with the access
         * holder and profile. LoadMailsTask passes its load command here, while MoreMailsLoader
         * passes the server request command.
         */
        DefaultDataManagerImpl.CheckedAuthCallback createResultHandler(
                MailboxProfile profileContext, MailCommand<?, ?> command,
                LoadMailsParams<ID> params) {
            DataManager.CompletedCallback completedCallback = new DataManager.CompletedCallback() {
                @Override
                public void onCompleted() {
                    handleResult(params, command);
                }
            };
            CommandResultHandler delegate = new CommandResultHandler(dataManager, getAccessCallback(), completedCallback);
            return new DefaultDataManagerImpl.CheckedAuthCallback(getAccessCallBackHolder(), profileContext, dataManager, delegate);
        }

        /**
         * Runs after the submitted command completes, with the same params the commands were built
         * from.
         */
        abstract void handleResult(LoadMailsParams<ID> params, MailCommand<?, ?> command);

        /**
         * Builds the load command that LoadMailsTask wraps and that MoreMailsLoader wraps in a
         * ServerRequestCommand.
         */
        abstract LoadMailsCommand<?, ?, ?> buildCommand(LoadMailsParams<ID> params, RequestInitiator initiator);

        /**
         * Builds the command that runs as the cache step of MoreMailsLoader's batch and as the
         * first command of LoadMailsTask's wrapper.
         */
        abstract MailCommand<?, ?> buildLoader(LoadMailsParams<ID> params);
    }

    /**
     * Loads one page starting at a fixed offset given at construction.
     */
    abstract static class LoadMailsTask<ID, T> extends MailsLoadBuilder<ID, T, LoadMailsTask<ID, T>> {
        /**
         * The page start, fixed at construction; repeated executes load the same page.
         */
        private final int offset;

        LoadMailsTask(Context context,
                      CommonDataManager dataManager,
                      ID id,
                      int offset) {
            super(context, dataManager, id);
            this.offset = offset;
        }

        @Override
        protected Void loadData() throws AccessibilityException {
            return load();
        }

        /**
         * The load command and the loader are built from one params object, so both use the same
         * offset and page size. The result handler gets the inner load command rather than the
         * wrapper. It returns null because the result type is Void.
         */
        protected Void load() {
            MailboxProfile profileContext = getMailboxContext().getProfile();
            LoadMailsParams params = new LoadMailsParams<>(getMailboxContext(), entityId, offset, pageSize);
            LoadMailsCommand<?, ?, ?> cmd = buildCommand(params, initiator);
            // The wrapper takes the loader first and the load command second, and is what the data
            // manager actually submits.
            RemoveAllOnSuccessCommand wrappedCmd = new RemoveAllOnSuccessCommand(dataManager.getApplication(), getMailboxContext(), buildLoader(params), cmd);
            dataManager.submit(wrappedCmd, createResultHandler(profileContext, cmd, params));
            return null;
        }
    }

    abstract static class MoreMailsLoader<ID, T> extends MailsLoadBuilder<ID, T, MoreMailsLoader<ID, T>> implements CrudDataSource.CountRequestBuilder<Void, MoreMailsLoader<ID, T>> {

        MoreMailsLoader(Context context, CommonDataManager dataManager, ID id) {
            super(context, dataManager, id);
        }

        @Override
        protected Void loadData() throws AccessibilityException {
            return loadMore();
        }

        <V> void onMoreLoaded(LoadMailsParams<ID> params, V result) {
            // do nothing by default
        }

        /**
         * Always starts at offset 0 with the current page size. Unlike LoadMailsTask, it passes
         * the user-initiated and cache-only flags into the params.
         */
        protected Void loadMore() {
            MailboxProfile profileContext = getMailboxContext().getProfile();
            LoadMailsParams<ID> params = new LoadMailsParams<ID>(getMailboxContext(), entityId, 0, pageSize,
                    isUserInitiated(), cacheOnly);
            // The load command is wrapped for the server step; the same object is later handed to
            // the result handler.
            ServerRequestCommand loadCmd = new ServerRequestCommand<>(getContext(), getMailboxContext(), buildCommand(params, initiator));
            // Groups the cache loader ahead of the server command into one batch.
            CommandGroup loader = new CacheThenServerCommand(buildLoader(params), loadCmd);
            LOG.d("getMore, cmd = " + loader + " context = " + profileContext);
            dataManager.executeBatch(
                    loader,
                    createResultHandler(profileContext, loadCmd, params),
                    new CommandResultListener() {
                        @Override
                        public <T> void onResult(MailCommand<?, T> command, T result) {
                            // Forwards a result only when these all hold: neither this command nor
                            // the whole batch was cancelled, the command is a DatabaseCommand, and
                            // its result is a non-empty CommandResult.Result. Server results and
                            // empty cache reads therefore never reach onMoreLoaded.
                            if (!command.isCancelled() && !loader.isCancelled() && command instanceof DatabaseCommand
                                    && (result instanceof CommandResult.Result) && !((CommandResult.Result) result).isEmptyResult()) {
                                onMoreLoaded(params, result);
                            }
                        }
                    });
            return null;
        }

        /**
         * True only for STANDARD or MANUAL; an initiator that was never set is null and gives
         * false.
         */
        private boolean isUserInitiated() {
            final RequestInitiator initiator = getInitiator();
            return initiator == RequestInitiator.STANDARD || initiator == RequestInitiator.MANUAL;
        }
    }

    /**
     * Parameters are package-private fields that the nested loaders read directly. T is the
     * concrete builder, so each setter returns it by an unchecked cast.
     */
    public abstract static class EntityRequestBuilder<ID, R, T extends EntityRequestBuilder<ID, R, ?>> extends AccessCheckedBuilder<T> implements CrudDataSource.RequestBuilder<R, T> {
        final ID entityId;
        /**
         * Zero unless a subclass or setter changes it.
         */
        int pageSize;
        /**
         * Null until setInitiator or withInitiator is called.
         */
        RequestInitiator initiator;
        boolean cacheOnly;
        DataManager.ResultHandler<DataManager.HeaderEventCallback> accessCallback;
        CommonDataManager dataManager;

        EntityRequestBuilder(Context context, CommonDataManager dataManager, ID id) {
            super(context, dataManager);
            entityId = id;
            this.dataManager = dataManager;
        }

        public T setPageSize(int pageSize) {
            this.pageSize = pageSize;
            // The cast holds only if the subclass declares itself as T, as the builders in this
            // file do.
            return (T) this;
        }

        @Override
        public T withLimit(int limit) {
            return setPageSize(limit);
        }

        public T setInitiator(RequestInitiator initiator) {
            this.initiator = initiator;
            return (T) this;
        }

        public T setCacheOnly(boolean cacheOnly) {
            this.cacheOnly = cacheOnly;
            return (T) this;
        }

        public RequestInitiator getInitiator() {
            return initiator;
        }

        @Override
        public T withInitiator(RequestInitiator requestInitiator) {
            return setInitiator(requestInitiator);
        }


        /**
         * Initiate request execution with current parameters
         *
         * @return result of execution
         */
        @Override
        public final R execute() throws AccessibilityException {
            // Checks run before any loading; if they throw AccessibilityException, loadData never
            // runs. Being final, execute cannot be overridden to skip them.
            configureChecker(getAccessChecker()).runChecks();
            return loadData();
        }

        public T setAccessCallback(DataManager.ResultHandler<DataManager.HeaderEventCallback> accessCallback) {
            this.accessCallback = accessCallback;
            return (T) this;
        }

        @Override
        public T withCallback(DataManager.ResultHandler<DataManager.HeaderEventCallback> resultHandler) {
            return setAccessCallback(resultHandler);
        }

        @Nullable
        protected DataManager.ResultHandler<DataManager.HeaderEventCallback> getAccessCallback() {
            // May be null when no callback was set; it is passed as is into CommandResultHandler.
            return accessCallback;
        }

        /**
         * Hook for subclasses to add checks; by default it returns the checker unchanged.
         */
        protected AccessChecker configureChecker(AccessChecker checker) {
            return checker;
        }

        protected abstract R loadData() throws AccessibilityException;

        @Override
        public T withFlag(boolean cacheOnly) {
            // The boolean here is the cache-only flag; UndoableManager reads the same kind of call
            // as its async flag.
            return this.setCacheOnly(cacheOnly);
        }
    }

    /**
     * Fixes the result type to a CommandObservable over a list of R.
     */
    abstract static class ListEntityBuilder<ID, R, T extends ListEntityBuilder<ID, R, ?>>
            extends EntityRequestBuilder<ID, CommandObservable<List<R>>, T> implements CrudDataSource.RequestBuilder<CommandObservable<List<R>>, T> {

        ListEntityBuilder(Context context, CommonDataManager dataManager, ID id) {
            super(context, dataManager, id);
        }
    }
}
