package ru.pelraro.data.dao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Listens for changes of the mail data of some MIME types (those {@link UriMapper} gives the
 * provider's URIs, e.g. "vnd.android.cursor.dir/vnd.aol.mail.login.app.content.filters_table").
 */
public abstract class ResourceObserver implements ContentObserver {

    private final List<String> resourceTypes;

    public ResourceObserver(String... resourceTypes) {
        this.resourceTypes = Collections.unmodifiableList(Arrays.asList(resourceTypes));
    }

    public List<String> getResourceTypes() {
        return resourceTypes;
    }

    @Override
    public String[] getContentTypes() {
        return resourceTypes.toArray(new String[0]);
    }

    @Override
    public void onContentChanged() {
        onChanged();
    }

    /**
     * Called when data of one of the types changed.
     */
    public void onChanged() {
    }

    /**
     * Called when the data of the types are no longer valid as a whole (e.g. the account is gone).
     */
    public void onInvalidated() {
    }
}
