/*
 * Loads the ad of each given app-wall section on the advertising executor and waits until each ad
 * has reported a result. It then turns the sections that returned banners into banner items. A
 * shared latch links the ad listeners to the waiting command thread, and each listener counts it
 * down once, on load or on no ad. The list of items is the command's result.
 */
package ru.pelraro.logic.appwall;

import android.content.Context;
import android.support.annotation.NonNull;

import com.my.target.nativeads.NativeAppwallAd;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.ui.fragments.adapter.AppwallBannerItem;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "LoadMyTargetAdsCommand", logLevel = Level.D)
public class LoadMyTargetAdsCommand extends MailCommand {
    private static final Log LOG = Log.getLog(LoadMyTargetAdsCommand.class);

    private List<AppwallSection> sections;
    private final Context context;

    public LoadMyTargetAdsCommand(Context context, List<AppwallSection> sections) {
        super(null);
        this.context = context;
        this.sections = sections;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("ADVERTISING");
    }

    @Override
    protected Object onExecute(CommandContext commandContext) {
        return loadSections(commandContext);
    }

    protected List<AppwallBannerItem> loadSections(CommandContext commandContext) {
        List<AppwallBannerItem> items = new ArrayList<>();
        // blocks until every section has either loaded or reported no ad
        CountDownLatch countDownLatch = new CountDownLatch(sections.size());
        // Each ad gets a fresh listener before load is called, so its result counts toward this
        // latch. With zero sections the count is 0, await returns at once and the result is an
        // empty list.
        for (AppwallSection section : sections) {
            section.getAd().setListener(new AdLoadListener(countDownLatch));
            section.getAd().load();
        }
        try {
            // If the wait is interrupted, the method goes on with whatever banners each ad holds
            // at that point.
            countDownLatch.await();
        } catch (InterruptedException e) {
            // ignore
        }
        LOG.d("Loaded sections " + sections.size());
        for (AppwallSection section : sections) {
            List<NativeAppwallBanner> banners = section.getAd().getBanners();
            // A section whose ad returned no banners produces no item.
            if (banners.size() == 0) {
                continue;
            }
            AppwallBannerItem bannerItem = new AppwallBannerItem(section.getId());

            bannerItem.setTitle(section.getTitle(context));

            // Banners are split into sub-items and main items. A single banner that requires
            // category highlight turns it on for the whole section item. For example, three
            // banners with one sub-item give two items and one sub-item.
            for (NativeAppwallBanner banner : banners) {
                if (banner.isRequireCategoryHighlight()) {
                    bannerItem.setCategoryHighlight(true);
                }
                if (banner.isSubItem()) {
                    bannerItem.addSubItem(banner);
                } else {
                    bannerItem.addItem(banner);
                }
            }
            items.add(bannerItem);

        }

        return items;
    }

    private static class AdLoadListener implements NativeAppwallAd.AppwallAdListener {
        private final CountDownLatch latch;

        AdLoadListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onLoad(NativeAppwallAd ad) {
            this.latch.countDown();
        }

        @Override
        public void onNoAd(String s, NativeAppwallAd ad) {
            this.latch.countDown();
        }

        @Override
        public void onClick(NativeAppwallBanner banner, NativeAppwallAd ad) {

        }

        @Override
        public void onDismiss(NativeAppwallAd ad) {

        }

        @Override
        public void onDisplay(@NonNull NativeAppwallAd ad) {

        }
    }
}
