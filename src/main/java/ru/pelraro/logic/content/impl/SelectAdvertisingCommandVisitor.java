package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.CategoriesCondition;
import ru.pelraro.data.cmd.database.ContentFilter;
import ru.pelraro.data.cmd.database.ContentTypeQuery;
import ru.pelraro.data.cmd.database.FilterChain;
import ru.pelraro.data.cmd.database.FilteredQuery;
import ru.pelraro.data.cmd.database.LocationFilter;
import ru.pelraro.data.cmd.database.SelectBannersContent;
import ru.pelraro.data.cmd.database.SelectInterstitial;
import ru.pelraro.data.cmd.database.SendersCondition;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SelectAdvertisingCommandVisitor")
public class SelectAdvertisingCommandVisitor implements AdvertisingContentInfo.Visitor<MailCommand> {
    private final static Log LOG = Log.getLog(SelectAdvertisingCommandVisitor.class);
    private final Context context;

    public SelectAdvertisingCommandVisitor(Context context) {
        this.context = context;
    }

    public MailCommand<?, ?> buildInterstitialCommand(AdLocation location) {
        return new SelectInterstitial(context, new ContentTypeQuery<>(location.getType(), Interstitial.class));
    }

    public MailCommand<?, ?> buildBannersCommand(
            AdLocation location, 
            Collection<String> senders, 
            Collection<MailItemTransactionCategory> categories, 
            String senderRegex,
            Advertising.MailListSize size) {
        // A null senders or categories collection adds no condition of that kind; a non-null one
        // always does.
        final FilteredQuery payload = new FilteredQuery(new ContentTypeQuery<>(location.getType(), BannersContent.class));
        if (senders != null) {
            payload.addCondition(new SendersCondition(senders));
        }
        if (categories != null) {
            payload.addCondition(new CategoriesCondition(categories));
        }
        // Filters run as list size, then the optional sender regex, then location.
        final FilterChain filters = FilterChain.of(new ContentFilter[] {
                new MailListSizeFilter(size)
        });
        if (senderRegex != null) {
            filters.add(new SenderRegexFilter(senderRegex));
        }
        filters.add(new LocationFilter(location.getFilter()));
        return new SelectBannersContent(context, payload, filters);
    }

    @Override
    public MailCommand<?, ?> visitInterstitial(AdLocation location) {
        return buildInterstitialCommand(location);
    }

    @Override
    public MailCommand<?, ?> visitBanners(AdLocation location, Collection senders, Collection categories, String senderRegex,
            Advertising.MailListSize size) {
        return buildBannersCommand(location, senders, categories, senderRegex, size);
    }
    
    /**
     * The stored regex of each banner is the pattern, and the senderRegex given here is the text
     * it is matched against. find means a partial match is enough.
     */
    private static class SenderRegexFilter implements ContentFilter<BannersContent> {
        private final String senderRegex;

        SenderRegexFilter(String senderRegex) {
            this.senderRegex = senderRegex;
        }

        @Override
        public Collection<BannersContent> filter(Collection<BannersContent> allContentItems) {
            Collection<BannersContent> items = new ArrayList<>();
            for (BannersContent item : allContentItems) {
                try {
                    // The banner's pattern is compiled again for every item on each call. An
                    // invalid pattern is logged and drops that banner.
                    if (Pattern.compile(item.getSenderRegex()).matcher(senderRegex).find()) {
                        items.add(item);
                    }
                } catch (PatternSyntaxException ex) {
                    LOG.w("Cannot compile ads sender pattern " + item.getSenderRegex());
                }
            }
            return items;
        }
    }
}
