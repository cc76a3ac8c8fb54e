/*
 * Fills the application's Locator in a single pass. Entries added with registerLazy get a factory
 * that builds the service from the application at its first lookup; entries added with register
 * are constructed while setUp runs. The factories capture app, which is why the parameter is
 * final. Notification handling sits under two keys: NotificationHandler builds a new handler, and
 * NotificationCanceller is whatever NotificationHandler.from(app) returns when it is first looked
 * up.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.NotificationCanceller;
import ru.pelraro.logic.helpers.HelperManager;
import ru.pelraro.logic.helpers.HelpersRepositoryImpl;
import ru.pelraro.logic.plates.StorageProviderImpl;
import ru.pelraro.logic.navigation.NavigationRouter;
import ru.pelraro.util.AgreementAcceptHandler;
import ru.pelraro.logic.promo.PreferencePromoFeatures;
import ru.pelraro.logic.promo.PromoFeatures;
import ru.pelraro.logic.sync.SyncCommandFactory;
import ru.pelraro.ui.fragments.mailbox.MailboxSoundController;
import ru.pelraro.ui.fragments.mailbox.PlateFactory;
import ru.pelraro.util.push.NotificationChannelsCompat;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.scheduling.JobRunner;
import ru.pelraro.utils.Locator;

/**
 * Registers the services the data manager looks up (notifications, helpers, jobs, image loaders, the
 * mailbox's phase timers, the plates' storages),
 * each made on its first lookup.
 */
public class MailServicesSetup implements SetUpStep {

    @Override
    public void setUp(final MailApplication app) {
        Locator locator = app.getLocator();
        locator.registerLazy(NotificationHandler.class, new Locator.LazyFactory<NotificationHandler>() {
            @Override
            public NotificationHandler create() {
                return new NotificationHandler(app);
            }
        });
        // Goes through NotificationHandler.from instead of new, so this key builds no handler of
        // its own.
        locator.registerLazy(NotificationCanceller.class, new Locator.LazyFactory<NotificationCanceller>() {
            @Override
            public NotificationCanceller create() {
                return NotificationHandler.from(app);
            }
        });
        locator.registerLazy(NotificationChannelsCompat.class, new Locator.LazyFactory<NotificationChannelsCompat>() {
            @Override
            public NotificationChannelsCompat create() {
                return new NotificationChannelsCompat(app);
            }
        });
        locator.registerLazy(HelperManager.class, new Locator.LazyFactory<HelperManager>() {
            @Override
            public HelperManager create() {
                return new HelperManager(app);
            }
        });
        locator.registerLazy(HelpersRepositoryImpl.class, new Locator.LazyFactory<HelpersRepositoryImpl>() {
            @Override
            public HelpersRepositoryImpl create() {
                return new HelpersRepositoryImpl(app);
            }
        });
        locator.registerLazy(JobRunner.class, new Locator.LazyFactory<JobRunner>() {
            @Override
            public JobRunner create() {
                return new JobRunner(app);
            }
        });
        // These objects are built during setUp, so their constructors run at start-up,
        // AgreementAcceptHandler's and SyncCommandFactory's with the application.
        locator.register(ImageLoaderRepository.class, new ImageLoaderRepository());
        locator.register(MailboxSoundController.class, new MailboxSoundController());
        locator.register(NavigationRouter.class, new NavigationRouter());
        locator.register(PlateFactory.class, new PlateFactory());
        locator.register(AgreementAcceptHandler.class, new AgreementAcceptHandler(app));
        // Registered under the interface PromoFeatures while the instance is a
        // PreferencePromoFeatures, so lookups must use the interface key.
        locator.registerLazy(PromoFeatures.class, new Locator.LazyFactory<PromoFeatures>() {
            @Override
            public PromoFeatures create() {
                return new PreferencePromoFeatures(app);
            }
        });
        // Keyed by the implementation class, so lookups must ask for StorageProviderImpl itself.
        locator.register(StorageProviderImpl.class, new StorageProviderImpl());
        locator.register(SyncCommandFactory.class, new SyncCommandFactory(app));
    }
}
