/*
 * Polls the server for each stored profile. For every profile, getFolderIds picks folders from the
 * stored push filters. For each folder, pollProfile loads messages, reloads the folders and then
 * runs a notification task, waiting at most two minutes on each command. A failure in one folder
 * is logged or skipped and the loop goes on to the next. runJob returns only 0, so the base class
 * always passes false on.
 */
package ru.pelraro.sync;

import com.firebase.jobdispatcher.m;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections4.CollectionUtils;

import ru.pelraro.arbiter.Arbiter;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.LoadFoldersCommand;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.ServerLoadMessagesCommand;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.logic.sync.SyncController;
import ru.pelraro.utils.Locator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ShowNotificationTask;

@LogConfig(logLevel = Level.D, logTag = "PollLocalPushesService")
public class PollLocalPushesService extends AbstractJobService {

    @Override
    protected int runJob(m params) {
        for (MailboxProfile profile : loadProfiles()) {
            pollProfile(profile);
        }
        return 0;
    }

    /**
     * A subclass can override this to choose which profiles are polled.
     */
    protected List<MailboxProfile> loadProfiles() {
        return Locator.from(getApplicationContext()).locate(CommonDataManager.class).getProfiles();
    }

    private void pollProfile(MailboxProfile profile) {
        Collection<Long> ids = getFolderIds(profile.getLogin());
        for (Long id : ids) {
            try {
                LoadMailsParams<Long> lmp = new LoadMailsParams<Long>(new BaseMailboxContext(profile), id, 0, 10, true, false);
                final ServerLoadMessagesCommand request = SyncController.from(getApplicationContext()).withInitiator(RequestInitiator.BACKGROUND).loadMessages(lmp);
                ShowNotificationTask notification = new ShowNotificationTask(getApplicationContext(), profile.getLogin(), id);
                // On a timeout the folder reload and notification are skipped for this folder; the
                // wait ends, but nothing here cancels the request.
                request.execute(Arbiter.from(this)).get(2, TimeUnit.MINUTES);
                // The stored folder counters, which the app icon's count adds up, are the server's.
                new LoadFoldersCommand(getApplicationContext(), lmp.getMailboxContext(), true).execute(Arbiter.from(this))
                        .get(2, TimeUnit.MINUTES);
                notification.run();
            } catch (NumberFormatException nfe) {
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Folder 0 is the fallback when the filter command returns no value or its wait fails.
     * Otherwise, with the folder group filter on, the ids are those of the FOLDER filters that
     * PushFilterByParams matches for this profile; with it off, the list is just 0. Example:
     * filtering on with no matching filter gives an empty list, so the profile is not polled.
     */
    private Collection<Long> getFolderIds(final String profileName) {
        LoadFiltersDbCommand loadFiltersDbCommand = new LoadFiltersDbCommand(getApplicationContext());
        Future<?> responseFuture = loadFiltersDbCommand.execute(Arbiter.from(getApplicationContext()));

        Collection<Long> folderIds;
        try {
            final Object response = ((DatabaseCommand.Result) responseFuture.get()).getValue();

            if (response != null) {
                FilterAccessor accessor = (FilterAccessor) response;
                Collection<PushFilterItem> folderFilters = CollectionUtils.select(accessor.get(PushFilter.Type.FOLDER), new FilterAccessor.PushFilterByParams(profileName, true));
                boolean isFolderFiltersOn = accessor.getGroupFilter(PushFilter.Type.FOLDER).getState();
                folderIds = isFolderFiltersOn ? CollectionUtils.collect(folderFilters, FilterAccessor.CONVERTER_FILTERS_TO_ITEM_ID) : Collections.singletonList(0L);
            } else {
                folderIds = Collections.singletonList(0L);
            }
        } catch (ExecutionException e) {
            folderIds = Collections.singletonList(0L);
        } catch (InterruptedException e) {
            folderIds = Collections.singletonList(0L);
        }
        return folderIds;
    }
}
