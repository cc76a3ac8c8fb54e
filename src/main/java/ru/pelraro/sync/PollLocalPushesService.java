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

import ru.pelraro.Locator;
import ru.pelraro.MailRequestFactory;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.LoadMailsRequest;
import ru.pelraro.mailbox.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.pushfilters.FilterAccessor;
import ru.pelraro.mailbox.content.pushfilters.PushFilter;
import ru.pelraro.mailbox.serverapi.request.RequestArbitor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "PollLocalPushesService")
public class PollLocalPushesService extends AbstractJobService {

    @Override
    protected int runJob(m params) {
        for (MailboxProfile profile : loadProfiles()) {
            pollProfile(profile);
        }
        return 0;
    }

    protected List<MailboxProfile> loadProfiles() {
        return Locator.from(getApplicationContext()).locate(CommonDataManager.class).getAccountsFromDB();
    }

    private void pollProfile(MailboxProfile profile) {
        Collection<Long> ids = getFolderIds(profile.getLogin());
        for (Long id : ids) {
            try {
                LoadMailsParams<Long> lmp = new LoadMailsParams<Long>(new BaseMailboxContext(profile), id, 0, 10, true);
                final LoadMailsRequest request = MailRequestFactory.from(getApplicationContext()).withInitiator(RequestInitiator.BACKGROUND).loadMails(lmp);
                // Each folder waits at most 2 minutes. A failure or timeout is logged, and polling
                // moves on to the next folder.
                RequestArbitor.from(this).submit(request).get(2, TimeUnit.MINUTES);
            } catch (NumberFormatException nfe) {
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns folder 0 alone when no filter data is available, the load fails, or folder filters
     * are off. Otherwise it returns the ids of folder filters that match this profile.
     */
    private Collection<Long> getFolderIds(final String profileName) {
        LoadFiltersDbCommand loadFiltersDbCommand = new LoadFiltersDbCommand(getApplicationContext());
        Future<?> responseFuture = RequestArbitor.from(getApplicationContext()).submit(loadFiltersDbCommand);

        Collection<Long> folderIds;
        try {
            final Object response = ((AsyncDbHandler.CommonResponse) responseFuture.get()).getObj();

            if (response != null) {
                FilterAccessor accessor = (FilterAccessor) response;
                // Only FOLDER filters that match this profile name and the true flag are kept.
                Collection<PushFilter> folderFilters = CollectionUtils.select(accessor.get(PushFilter.Type.FOLDER), new FilterAccessor.PushFilterByParams(profileName, true));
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
