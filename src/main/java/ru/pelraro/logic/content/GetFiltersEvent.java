/*
 * Asks the data manager to refresh one account's filters, with this event passed along as the
 * source of the completion callback. When the refresh completes, the handler built for the owner
 * reads that account's stored filters and hands them to the subclass through
 * onFiltersLoadingCompleted. The account name is fixed at construction and used for both steps.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.List;

import ru.pelraro.data.entities.Filter;

/**
 * Loads the filters of an account from the server into the mail database and hands the stored
 * filters to the owner.
 */
public abstract class GetFiltersEvent<T extends Fragment & Attachable>
        extends FragmentAccessEvent<T, DataManager.CompletedCallback> {

    private static final long serialVersionUID = 1L;

    private final String accountName;

    protected GetFiltersEvent(T owner, String accountName) {
        super(owner);
        this.accountName = accountName;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        getDataManagerOrThrow().refreshFilters(holder, accountName, this);
    }

    @NonNull
    @Override
    protected DataManager.CompletedCallback getCallHandler(@NonNull final T owner) {
        return new DataManager.CompletedCallback() {
            @Override
            public void onCompleted() {
                // The filters are not passed to the callback; they are read from the data manager
                // once it reports completion.
                onFiltersLoadingCompleted(owner, getDataManagerOrThrow().getFilters(accountName));
            }
        };
    }

    protected abstract void onFiltersLoadingCompleted(@NonNull T owner, @NonNull List<Filter> filters);
}
