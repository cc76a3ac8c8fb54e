/*
 * Sends push-filter changes and reloads to the database through the shared CommonDataManager, and
 * passes the results back to callers. mark and markGroup each submit a database command. When the
 * command completes, they post a resource change for the changed row's content URI and send
 * settings for all accounts. The observers built here react to changes of the given MIME types by
 * submitting a LoadFiltersDbCommand. OnFiltersLoaded then passes the resulting FilterAccessor to
 * the listener.
 */
package ru.pelraro.mailbox.content.pushfilters;

import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;

import ru.pelraro.mailbox.cmd.CmdCompleteListener;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.database.BaseDbCommand;
import ru.pelraro.mailbox.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.mailbox.cmd.database.pushfilters.MarkGroupPushFilterDbCommand;
import ru.pelraro.mailbox.cmd.database.pushfilters.MarkPushFilterDbCommand;
import ru.pelraro.mailbox.cmd.database.pushfilters.MarkPushFilterItemDbCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.impl.ActionBuilderImpl;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.util.push.SettingsUtil;

public class PushFilterEditor extends ActionBuilderImpl<PushFilterEditor> {

    /**
     * Создание редактора фильтров
     *
     * @param context     приложение
     */
    public PushFilterEditor(Context context, final CommonDataManager dataManager) {
        super(context, dataManager);
    }

    /**
     * Toggles one filter item. The change URI is built from the item's generated id, so id 7 gives
     * CONTENT_URI/push_filter_item/7. The callback does not read the command result, so the change
     * notice and the settings send happen on every completion.
     */
    public void mark(final PushFilter pushFilterItem, boolean checked) {
        final MarkPushFilterItemDbCommand markPushFilterItemDbCommand = new MarkPushFilterItemDbCommand(getContext(),
                new MarkPushFilterDbCommand.MarkParams(pushFilterItem, checked));
        final CommonDataManager dataManager = getDataManager();
        dataManager.submitRequest(markPushFilterItemDbCommand, new CmdCompleteListener() {
            @Override
            public void onCommandComplete(MailCommand mailCommand) {
                Uri updateUri = PushFilterEntity.CONTENT_URI.buildUpon()
                        .appendPath(PushFilterEntity.TABLE_NAME)
                        .appendEncodedPath(pushFilterItem.getId().toString()).build();
                dataManager.postResourceChanged(updateUri);
                SettingsUtil.sendSettingsAllAccounts(getContext());
            }
        });
    }

    /**
     * Only a group id of zero or more is submitted. A group that still has the -1 id its
     * constructors assign before it is stored makes this call do nothing.
     */
    public void markGroup(final PushFilter pushFilter, boolean checked) {
        // The id is captured in a final local so the completion callback can build the group's
        // change URI, e.g. CONTENT_URI/push_filter_group/2.
        final Long groupId = pushFilter.getId();
        if (groupId >= 0) {
            final MarkGroupPushFilterDbCommand markGroupPushFilterDbCommand = new MarkGroupPushFilterDbCommand(getContext(),
                    new MarkPushFilterDbCommand.MarkParams(pushFilter, checked));
            final CommonDataManager dataManager = getDataManager();
            dataManager.submitRequest(markGroupPushFilterDbCommand, new CmdCompleteListener() {
                @Override
                public void onCommandComplete(MailCommand mailCommand) {
                    Uri updateUri = PushGroupFilterEntity.CONTENT_URI.buildUpon()
                            .appendPath(PushGroupFilterEntity.TABLE_NAME)
                            .appendEncodedPath(groupId.toString()).build();
                    dataManager.postResourceChanged(updateUri);
                    SettingsUtil.sendSettingsAllAccounts(getContext());
                }
            });
        }
    }

    public FilterAccessor getAccessor() {
        return new FilterAccessor();
    }

    /**
     * Watches only the group MIME types, so changes to individual items do not trigger a reload.
     */
    public PushFilterChangedObserver createGroupFiltersChangeObserver(OnFiltersLoadedListener listener) {
        return new PushFilterChangedObserver(listener, this, 
                PushGroupFilterEntity.CONTENT_TYPE, PushGroupFilterEntity.CONTENT_ITEM_TYPE);
    }
    
    /**
     * Watches both group and item MIME types, so a change to either kind of row triggers a full
     * filter reload.
     */
    public PushFilterChangedObserver createFiltersChangeObserver(OnFiltersLoadedListener listener) {
        return new PushFilterChangedObserver(listener, this, 
                PushGroupFilterEntity.CONTENT_TYPE, PushGroupFilterEntity.CONTENT_ITEM_TYPE,
                PushFilterEntity.CONTENT_TYPE, PushFilterEntity.CONTENT_ITEM_TYPE);
    }

    /**
     * Holds the listener through a WeakReference, so a pending load does not keep the listener
     * reachable. If the listener has been collected by the time the load completes, the result is
     * dropped.
     */
    public static class OnFiltersLoaded implements CmdCompleteListener {

        private final WeakReference<OnFiltersLoadedListener> mListenerRef;

        public OnFiltersLoaded(OnFiltersLoadedListener l) {
            mListenerRef = new WeakReference<OnFiltersLoadedListener>(l);
        }

        @Override
        public void onCommandComplete(MailCommand mailCommand) {
            OnFiltersLoadedListener l = mListenerRef.get();
            if (l != null) {
                // The listener is called only when the response status is OK and its payload is a
                // non-null FilterAccessor. Any other outcome is silently ignored.
                AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) mailCommand.getResult();
                if (BaseDbCommand.statusOK(response)) {
                    FilterAccessor filterAccessor = (FilterAccessor) response.getObj();
                    if (filterAccessor != null) {
                        l.onFiltersLoaded(filterAccessor);
                    }
                }
            }
        }
    }

    /**
     * Keeps a strong reference to the listener. A new weakly holding OnFiltersLoaded is created
     * for each load it triggers.
     */
    public static class PushFilterChangedObserver extends ResourceObserver {

        private final OnFiltersLoadedListener mListener;
        private final PushFilterEditor mFilterManager;

        public PushFilterChangedObserver(OnFiltersLoadedListener listener, PushFilterEditor filterManager,
                String... mimeTypes) {
            super(mimeTypes);
            mListener = listener;
            mFilterManager = filterManager;
        }

        @Override
        public void onChanged() {
            // Each change notice submits a new load of all filters, not a partial update.
            mFilterManager.getDataManager().submitRequest(new LoadFiltersDbCommand(mFilterManager.getContext()),
                    new OnFiltersLoaded(mListener));
        }
    }

    public interface OnFiltersLoadedListener {
        void onFiltersLoaded(FilterAccessor filterAccessor);
    }
}
