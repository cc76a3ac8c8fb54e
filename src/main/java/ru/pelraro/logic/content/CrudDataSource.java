/*
 * Contract for a data source keyed by ID that hands out request builders. listFor gives a builder
 * whose execute returns an observable list, and updateFlags gives one that returns nothing.
 * countFor gives one that can also return a count, and getIdColumns names the identifier columns.
 */
package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.CommandObservable;

public interface CrudDataSource<T, ID> {

    RequestBuilder<CommandObservable<List<T>>, ?> listFor(ID id) throws AccessibilityException;
    RequestBuilder<Void, ?> updateFlags(ID id, int flags);
    CountRequestBuilder<Void, ?> countFor(ID id);
    String[] getIdColumns();

    interface RequestBuilder<R, T extends RequestBuilder<R, ?>> extends AccessControlled<T> {
        R execute() throws AccessibilityException;
        T withCallback(DataManager.ResultHandler<DataManager.HeaderEventCallback> callback);
        T withFlag(boolean updateSyncTime);
        T withLimit(int limit);
        T withInitiator(RequestInitiator initiator);
    }

    interface CountRequestBuilder<R, T extends CountRequestBuilder<R, ?>> extends RequestBuilder<R, T> {
        int executeCount()throws AccessibilityException;
    }
}
