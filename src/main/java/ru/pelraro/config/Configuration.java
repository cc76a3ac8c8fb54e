/*
 * Declares the app's read-only configuration: switches, links, patterns, limits and grouped
 * settings, read through getters, with instances handed out by
 * ConfigurationLocator.getConfiguration and delivered to ConfigurationCallback. The nested types
 * are the values those getters return. Most are holders filled once through their constructors;
 * IntegerSettings instead is filled through setters. Enums turn configuration strings into
 * constants, and they differ on bad input: MassOperation.from and GibddPlateSkin.from throw,
 * SoundKey.findByKey returns null, and NotificationSmartReplies.ActionType.forName logs and falls
 * back to EDIT.
 */
package ru.pelraro.config;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.logic.content.BarPlace;
import ru.pelraro.logic.content.Distributor;
import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.PayFromLetterPlate;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.logic.plates.PlateRule;
import ru.pelraro.ui.fragments.mailbox.ActionMenu;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.push.NotificationUpdater;

public interface Configuration {
    boolean isLoginFormVisible();
    PromoSettings getPromoSettings();
    boolean isPinEnabled();
    boolean isFolderSyncActionsEnabled();
    boolean isCommonMailSyncEnabled();

    boolean isRadarLogsEnabled();

    String getDefaultFolder();
    Set<String> getHiddenFolders();

    /**
     * Names come wrapped as CaseInsensitiveName, so two names that differ only in letter case
     * compare equal.
     */
    List<CaseInsensitiveName> getCaseInsensitiveNames();

    Map<String, Pattern> getPatterns();
    boolean isHelpEnabled();
    boolean isSignatureEnabled();
    boolean isAttachmentsEnabled();
    boolean isCalendarEnabled();
    boolean isSearchEnabled();
    List<github.ankushsachdeva.emojicon.v> getEmojiList();
    DKIMWarning getDkimWarning();
    String getPromoUrl();
    /**
     * A SoundKey can be looked up from its string key with SoundKey.findByKey.
     */
    Collection<SoundKey> getSoundKeys();
    boolean isSoundEnabled();
    boolean isVibrationEnabled();
    int getMaxAccounts();
    boolean isThemeEnabled();

    boolean isOnboardingEnabled();

    FeatureFlags getFeatureFlags();
    long getStartTime();
    long getEndTime();
    boolean isReviewEnabled();
    boolean isRateEnabled();

    String getVersion();

    /**
     * Gives one of the three MetaThreadStatus values for a thread id, which must not be null.
     */
    MetaThreadStatus getThreadStatus(@NonNull String threadId);

    @Nullable
    IntPair getIntPair(long id);

    long getTimeoutMillis();
    boolean isCompactMode();

    boolean isMultiSelectEnabled();
    boolean isSwipeEnabled();
    boolean isLoggingEnabled();
    String getServerUrl();
    String getApiKey();

    List<DialogSettings> getDialogSettings();
    List<DialogSettings> getAppwallSettings();

    boolean isNotificationsEnabled();
    boolean isBackgroundSyncEnabled();

    Pattern getAccountPattern();
    Pattern getAuthPattern();
    Pattern getFolderPattern();

    ru.pelraro.mailapp.UiConfig getUiConfig();
    /**
     * ConfigurationMerger.ConfigurationComparator can sort these pairs by the priority of their
     * ConfigurationType.
     */
    List<Pair<ConfigurationType, ConfigurationContent>> getConfigurationPairs();
    List<PushMessageRule> getRules();
    IntegerSettings getIntegerSettings();

    CategoryChangeBehavior getCategoryChangeBehavior();
    boolean isPlatesEnabled();
    boolean isAutoCompleteEnabled();

    Pattern getFilterPattern();
    LabelSettings getLabelSettings();
    boolean isLabelsEnabled();

    /**
     * MassOperationConfig results, here and in the primary to quaternary getters below, hold an
     * unmodifiable list of operations next to a single operation.
     */
    MassOperationConfig getMainMassOperation();
    MassOperationConfig getBackupMassOperation();
    IntegerSettings getPrimaryIntegerSettings();
    boolean isDarkThemeEnabled();

    List<Distributor> getDistributors();
    String getBuildType();

    boolean isDebugMenuEnabled();
    boolean isCrashReportingEnabled();
    boolean isAnalyticsEnabled();
    boolean isPushEnabled();
    boolean isOfflineModeEnabled();

    String getLanguage();

    boolean isSyncEnabled();
    boolean isFolderSyncEnabled();
    boolean isContactsEnabled();
    boolean isGdprEnabled();

    List<PayFromLetterPlate> getPayFromLetterPlates();
    GibddPlateSkin getGibddPlateSkin();

    List<Long> getIds();

    boolean isRedirectEnabled();
    boolean isTabletLayout();

    boolean isRatingEnabled();
    boolean isPreviewEnabled();

    MassOperationConfig getPrimaryMassOperation();
    MassOperationConfig getSecondaryMassOperation();

    List<Long> getFolderIds();

    @Nullable
    Date getExpirationDate();

    String getSupportEmail();
    String getSupportPhone();
    String getSupportUrl();

    /**
     * The address of the screen that restores an account by its restore key.
     */
    String getRestoreKeyScreen();

    /**
     * The addresses of the licence terms, the privacy policy and the summary of their changes.
     */
    String getTermsLink();

    String getPrivacyPolicyLink();

    String getLicenseSummaryLink();

    boolean isAuthEnabled();

    List<Pattern> getRegexPatterns();
    boolean isReadOnly();

    int getRetryCount();
    int getPageSize();
    int getBatchSize();

    String getThemeName();
    int getLimit();

    ServerName getServerName();
    boolean isLocationEnabled();

    long getCacheTimeout();
    boolean isResourceCacheEnabled();
    String getImapSettings();

    Map<String, String> getHeaders();
    boolean isCustomHeadersEnabled();

    /**
     * Its isPrefetchEnabled needs the PrefetchConfig from getPrefetchConfig, and its
     * hasReplyAction needs the rules from getRules.
     */
    NotificationSmartReplies getNotificationSmartReplies();
    PrefetchConfig getPrefetchConfig();

    TwoStepAuth getTwoStepAuth();
    boolean isSignUpEnabled();
    boolean isRecoveryEnabled();
    MassOperationConfig getTertiaryMassOperation();
    MassOperationConfig getQuaternaryMassOperation();

    IntegerSettings getSecondaryIntegerSettings();
    ThreadViewActionMode getThreadViewActionMode();

    Map<BarPlace, ActionMenuGroups> getBarPlaceGroups();
    boolean isBarEnabled();

    List<PlateRule> getPlateRules();
    boolean isPlateEnabled();
    List<PlateRule> getNotificationPromoRules();
    boolean isNotificationPromoEnabled();
    boolean isMuteNotificationPlateEnabled();

    ListDisplaySettings getListDisplaySettings();
    boolean isListPreviewEnabled();

    ConfigurationFlags getConfigurationFlags();

    List<PackageCheckerItem> getPackageCheckerItems();
    boolean isPackageCheckEnabled();

    long getLastUpdateTime();
    boolean isAutoUpdateEnabled();
    boolean isBetaEnabled();

    /**
     * The returned SyncOptions reads its fields through getters with different names; that class
     * lists the mapping.
     */
    SyncOptions getPromoFeatureConfig();

    QuickActionsTutorial getQuickActionsTutorial();
    EditModeTutorialConfig getEditModeTutorialConfig();

    DimensionLimits getDimensionLimits();
    SyncIntervals getSyncIntervals();
    boolean isCompressionEnabled();

    boolean isOpenLinksEnabled();

    List<String> getAccounts();
    List<String> getDomains();

    int getVersionCode();

    boolean isRtl();
    boolean isHidden();
    boolean isMultiAccount();
    boolean isNewUi();
    boolean isLegacyMode();
    boolean isFastLoginEnabled();
    boolean isOfflineEnabled();
    Collection<Plate> getPlates();
    Collection<StringResEntry> getStringResources();
    Collection<DrawableResEntry> getDrawableResources();
    boolean isInternalBuild();
    AdsManagement getAdsManagement();
    String getRegion();
    int getColorScheme();
    ru.pelraro.util.connection_class.ConnectionClassConfig getConnectionClass();
    AppShortcutsConfig getAppShortcutsConfig();
    boolean isStrictSsl();
    /**
     * Logins that match sign in with OAuth; the strict one also for logins of private domains.
     */
    String getAccountTypePattern();
    String getStrictAccountTypePattern();
    boolean isCodeAuthEnabled();
    /**
     * The registration: the terms' page (none: the app's own), and whether the device is checked.
     */
    String getAgreementUrl();
    boolean isPhoneVerificationEnabled();
    /**
     * The login screen's suggestions of accounts on the device: which account types and domains.
     */
    boolean isSmartLockEnabled();
    boolean isAccountManagerEnabled();
    List<String> getDomainsForSignInSuggests();
    List<String> getAccountManagerTypesForSignInSuggests();
    /**
     * Declared non-null, so callers may iterate the result without a null check.
     */
    @NonNull Collection<String> getTags();
    MailItemTransactionCategory[] getTransactionCategories();
    boolean isSwipeDeleteEnabled();

    /**
     * The addresses the configuration is refreshed from, by name.
     */
    Map<String, String> getConfigurationUrls();
    String getConfigurationSign();

    /**
     * Milliseconds after the last update at which the configuration is refreshed.
     */
    long getUpdateInterval();

    /**
     * Seconds after the last cloud info request at which it is asked for again.
     */
    long getCloudInfoRequestInterval();

    /**
     * Seconds between two polls of the accounts' new mail while no push service brings it; 0
     * polls never.
     */
    int getFetchPeriod();

    /**
     * The name of the configuration variant the server chose for this user, and the user's
     * segment (may be empty).
     */
    String getBehaviorName();
    String getSegment();

    String getDkimHelpUrl();

    String getDkimInfoUrl();

    String getUnsubscribeDialogTitle();

    String getUnsubscribeDialogMessage();

    boolean isUnsubscribeDialogEnabled();

    boolean isAddContactEnabled();

    boolean isAmpEnabled();

    boolean isMixedContentAllowed();

    boolean isMuteAvailable();

    boolean isTopBannerEnabled();

    /**
     * The launcher shortcuts: whether the write-to-self shortcut has the plain custom icon.
     */
    class AppShortcutsConfig {

        private final boolean customSelfIcon;

        public AppShortcutsConfig(boolean customSelfIcon) {
            this.customSelfIcon = customSelfIcon;
        }

        public boolean isCustomSelfIcon() {
            return customSelfIcon;
        }
    }

    /**
     * Title, message and icon of a dialog, plus the slot id and title resource name that appwall
     * sections use; title, message and resource name may be null.
     */
    class DialogSettings {

        @Nullable
        private final String title;
        @Nullable
        private final String message;
        private final int iconRes;
        private final int slotId;
        @Nullable
        private final String titleResName;

        public DialogSettings(@Nullable String title, @Nullable String message, int iconRes) {
            // A plain dialog: slot id 0 and no title resource name.
            this(title, message, iconRes, 0, null);
        }

        public DialogSettings(@Nullable String title, @Nullable String message, int iconRes, int slotId,
                @Nullable String titleResName) {
            this.title = title;
            this.message = message;
            this.iconRes = iconRes;
            this.slotId = slotId;
            this.titleResName = titleResName;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getMessage() {
            return message;
        }

        public int getIconRes() {
            return iconRes;
        }

        /**
         * The ad slot an appwall section shows; 0 for a plain dialog.
         */
        public int getSlotId() {
            return slotId;
        }

        /**
         * Name of the string resource that titles an appwall section when no title is set.
         */
        @Nullable
        public String getTitleResName() {
            return titleResName;
        }
    }

    enum MetaThreadStatus {
        FORCE_ENABLED, FORCE_DISABLED, USE_UI_FLAG
    }

    /**
     * Immutable pair of ints stored as given; the constructor does not check that min is at most
     * max.
     */
    class IntPair {

        private final int min;
        private final int max;

        public IntPair(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    /**
     * Mutable holder of four optional Integers, shared by the three IntegerSettings getters. Each
     * value stays null until its setter is called, and unboxing a null one into an int throws
     * NullPointerException.
     */
    class IntegerSettings {

        private Integer first;
        private Integer second;
        private Integer third;
        private Integer fourth;

        public Integer getFirst() {
            return first;
        }

        public void setFirst(Integer first) {
            this.first = first;
        }

        public Integer getSecond() {
            return second;
        }

        public void setSecond(Integer second) {
            this.second = second;
        }

        public Integer getThird() {
            return third;
        }

        public void setThird(Integer third) {
            this.third = third;
        }

        public Integer getFourth() {
            return fourth;
        }

        public void setFourth(Integer fourth) {
            this.fourth = fourth;
        }
    }

    /**
     * Each constant carries a lowercase string key by which findByKey finds it.
     */
    enum SoundKey {
        ERROR("error"),
        SEND("send"),
        SPAM("spam"),
        REMOVE("remove"),
        SELECT("select");

        private final String mJsonKey;

        SoundKey(String jsonKey) {
            mJsonKey = jsonKey;
        }

        public String getKey() {
            return mJsonKey;
        }

        @Nullable
        public static SoundKey findByKey(@NonNull String key) {
            for (SoundKey soundKey : values()) {
                if (soundKey.getKey().equals(key)) {
                    return soundKey;
                }
            }
            return null;
        }
    }

    /**
     * Lowercases once at construction, so equals and hashCode compare the lowered text: "Inbox"
     * and "INBOX" are equal and hash alike.
     */
    class CaseInsensitiveName {

        private final String value;

        public CaseInsensitiveName(@NonNull String value) {
            // Locale.ENGLISH makes the result independent of the device locale; under a Turkish
            // locale, for example, "I" would lowercase to a dotless i. A null value throws
            // NullPointerException here.
            this.value = value.toLowerCase(Locale.ENGLISH);
        }

        @NonNull
        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CaseInsensitiveName that = (CaseInsensitiveName) o;
            return Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(value);
        }
    }

    class LabelSettings {

        private final boolean visible;
        private final String label;
        private final String hint;

        public LabelSettings(boolean visible, String label, String hint) {
            this.visible = visible;
            this.label = label;
            this.hint = hint;
        }

        public boolean isVisible() {
            return visible;
        }

        public String getLabel() {
            return label;
        }

        public String getHint() {
            return hint;
        }
    }

    interface PromoSettings {

        boolean isShown();
        String getText();
        long getDelay();
    }

    /**
     * Built once; the ids list is kept as passed, not copied, so later changes the caller makes to
     * that list show through getIds.
     */
    class ListDisplaySettings {

        private final int displayMode;
        private final List<Integer> ids;
        private final boolean flagOne;
        private final boolean flagTwo;
        private final int count;

        public ListDisplaySettings(int displayMode, List<Integer> ids, boolean flagOne, boolean flagTwo, int count) {
            this.displayMode = displayMode;
            this.ids = ids;
            this.flagOne = flagOne;
            this.flagTwo = flagTwo;
            this.count = count;
        }

        public boolean isFlagOne() {
            return flagOne;
        }

        public boolean isFlagTwo() {
            return flagTwo;
        }

        public int getDisplayMode() {
            return displayMode;
        }

        public List<Integer> getIds() {
            return ids;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Three non-null action lists, kept as passed without copying.
     */
    class ActionMenuGroups {

        @NonNull
        private final List<ActionMenu.Action> primary;
        @NonNull
        private final List<ActionMenu.Action> secondary;
        @NonNull
        private final List<ActionMenu.Action> overflow;

        public ActionMenuGroups(@NonNull List<ActionMenu.Action> primary, @NonNull List<ActionMenu.Action> secondary, @NonNull List<ActionMenu.Action> overflow) {
            this.primary = primary;
            this.secondary = secondary;
            this.overflow = overflow;
        }

        @NonNull
        public List<ActionMenu.Action> getPrimary() {
            return primary;
        }

        @NonNull
        public List<ActionMenu.Action> getSecondary() {
            return secondary;
        }

        @NonNull
        public List<ActionMenu.Action> getOverflow() {
            return overflow;
        }
    }

    interface FeatureFlags {

        boolean isEnabled();

        boolean isVisible();
    }

    enum MassOperation {
        MARK_ALL_READ, EDIT, SELECT_ALL, DELETE_ALL, JUST_TEXT, MUTE_UNMUTE_NOTIFICATIONS, MUTE_NOTIFICATIONS, UNMUTE_NOTIFICATIONS;

        /**
         * Uppercases with Locale.ENGLISH and then calls valueOf, so "mark_all_read" gives
         * MARK_ALL_READ; an unknown name throws IllegalArgumentException, and a null one throws
         * NullPointerException.
         */
        public static MassOperation from(@NonNull String value) {
            return valueOf(value.toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * The configuration's "prefetch" object: whether the bodies of a folder's mails may be loaded
     * ahead, before they are opened.
     */
    class PrefetchConfig {

        private final boolean enabled;

        public PrefetchConfig(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Immutable settings set in one constructor call; the enabled switch gates both
     * isPrefetchEnabled and hasReplyAction.
     */
    class NotificationSmartReplies {

        @NonNull
        private final ActionType actionType;
        private final boolean enabled;
        private final boolean showOnLockScreen;
        private final int replyCount;
        private final int replyLimit;
        private final long delayMillis;
        private final boolean markAsRead;

        public NotificationSmartReplies(@NonNull ActionType actionType, boolean enabled, boolean showOnLockScreen, int replyCount, int replyLimit, long delayMillis, boolean markAsRead) {
            this.actionType = actionType;
            this.enabled = enabled;
            this.showOnLockScreen = showOnLockScreen;
            this.replyCount = replyCount;
            this.replyLimit = replyLimit;
            this.delayMillis = delayMillis;
            this.markAsRead = markAsRead;
        }

        /**
         * Whether the bodies of new mails are loaded ahead, so that a mail answered from its
         * notification has its content: with these replies on and the prefetch config's switch.
         */
        public boolean isPrefetchEnabled(PrefetchConfig prefetchConfig) {
            return enabled && prefetchConfig.isEnabled();
        }

        /**
         * Whether a mail answered from its notification is marked read as well.
         */
        public boolean isMarkAsReadEnabled() {
            return markAsRead;
        }

        @NonNull
        public ActionType getActionType() {
            return actionType;
        }

        /**
         * True only when these replies are enabled, the device runs API 28 (Android P) or later,
         * and the first rule whose message type is the single-message type lists the reply action.
         * Later rules of that type are ignored, and a list with no such rule gives false.
         */
        public boolean hasReplyAction(List<PushMessageRule> pushRules) {
            if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                for (PushMessageRule rule : pushRules) {
                    if (NotificationUpdater.PushMessageType.SINGLE_MESSAGE.getConfigurationName().equals(rule.getMessageType())) {
                        return rule.getActions().contains(NotificationUpdater.PushAction.REPLY.getConfigurationName());
                    }
                }
            }
            return false;
        }

        public boolean isShowOnLockScreen() {
            return showOnLockScreen;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public int getReplyLimit() {
            return replyLimit;
        }

        public long getDelayMillis() {
            return delayMillis;
        }

        public enum ActionType {
            EDIT("edit"), SEND("send");

            public final String mConfigName;

            ActionType(String configName) {
                mConfigName = configName;
            }

            /**
             * Lowercases the value with Locale.ENGLISH and matches it against the config names, so
             * "SEND" gives SEND. An unknown name is logged with an IllegalArgumentException that
             * is not thrown, and EDIT is returned; a null value throws NullPointerException.
             */
            public static ActionType forName(String value) {
                for (ActionType each : values()) {
                    if (each.mConfigName.equals(value.toLowerCase(Locale.ENGLISH))) {
                        return each;
                    }
                }
                Log.e(Configuration.class.getName(), "Failed to resolve enum", new IllegalArgumentException("No type for name = " + value));
                return EDIT;
            }
        }
    }

    /**
     * Immutable settings; getAuthVariant returns the UniversalAuthVariant passed as variant.
     */
    class TwoStepAuth {

        private final boolean enabled;
        private final boolean skippable;
        private final UniversalAuthVariant variant;
        private final LoginButtonPosition buttonPosition;
        private final boolean required;
        private final String text;

        public TwoStepAuth(boolean enabled, boolean skippable, UniversalAuthVariant variant, LoginButtonPosition buttonPosition, boolean required, String text) {
            this.enabled = enabled;
            this.skippable = skippable;
            this.variant = variant;
            this.buttonPosition = buttonPosition;
            this.required = required;
            this.text = text;
        }

        public boolean isRequired() {
            return required;
        }

        public String getText() {
            return text;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public LoginButtonPosition getButtonPosition() {
            return buttonPosition;
        }

        public boolean isSkippable() {
            return skippable;
        }

        public UniversalAuthVariant getAuthVariant() {
            return variant;
        }

        public enum LoginButtonPosition {
            TOP, BOTTOM
        }
    }

    /**
     * getId returns the name and getTitle the value; the constructor declares both non-null.
     */
    class NamePair {

        private final String name;
        private final String value;

        public NamePair(@NonNull String name, @NonNull String value) {
            this.name = name;
            this.value = value;
        }

        @NonNull
        public String getId() {
            return name;
        }

        @NonNull
        public String getTitle() {
            return value;
        }
    }

    /**
     * Two items are equal when both name and package name match, and hashCode is built from the
     * same two fields, so items behave consistently as set members or map keys.
     */
    class PackageCheckerItem implements Serializable {

        private static final long serialVersionUID = -1811252854536761517L;
        private final String mName;
        private final String mPackageName;

        public PackageCheckerItem(@NonNull String name, @NonNull String packageName) {
            mName = name;
            mPackageName = packageName;
        }

        public String getName() {
            return mName;
        }

        public String getPackageName() {
            return mPackageName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PackageCheckerItem that = (PackageCheckerItem) o;
            // The double negation is true only if both fields are equal, with null matching null
            // through Objects.equals.
            return !(!Objects.equals(mName, that.mName) || !Objects.equals(mPackageName, that.mPackageName));
        }

        @Override
        public int hashCode() {
            return Objects.hash(mName, mPackageName);
        }
    }

    class UniversalAuthVariant {

        private final UniversalAuthDesign design;
        private final boolean keyboardOpen;
        private final boolean lockedWhileEmpty;

        public UniversalAuthVariant(UniversalAuthDesign design, boolean keyboardOpen, boolean lockedWhileEmpty) {
            this.design = design;
            this.keyboardOpen = keyboardOpen;
            this.lockedWhileEmpty = lockedWhileEmpty;
        }

        public UniversalAuthDesign getUniversalAuthDesign() {
            return design;
        }

        public boolean isKeyboardOpen() {
            return keyboardOpen;
        }

        public boolean isLockedWhileEmpty() {
            return lockedWhileEmpty;
        }

        public enum UniversalAuthDesign {
            WINDOW, WINDOW_ROUND_ICONS, PLAIN_TOP, PLAIN_BOTTOM, PLAIN_EXTRA_HEADER, PLAIN_ROUND_ICONS
        }
    }

    /**
     * The getters don't share the fields' names: getFeatureKey reads name, isPrimaryEnabled reads
     * enabled, isSecondaryEnabled reads syncOnWifi, getPromo reads extra (may be null) and
     * isTertiaryEnabled reads strict.
     */
    class SyncOptions {

        private final String name;
        private final boolean enabled;
        private final boolean syncOnWifi;
        @Nullable
        private final NamePair extra;
        private final boolean strict;

        public SyncOptions(@NonNull String name, boolean enabled, boolean syncOnWifi, @Nullable NamePair extra, boolean strict) {
            this.name = name;
            this.enabled = enabled;
            this.syncOnWifi = syncOnWifi;
            this.extra = extra;
            this.strict = strict;
        }

        @NonNull
        public String getFeatureKey() {
            return name;
        }

        public boolean isPrimaryEnabled() {
            return enabled;
        }

        public boolean isSecondaryEnabled() {
            return syncOnWifi;
        }

        @Nullable
        public NamePair getPromo() {
            return extra;
        }

        public boolean isTertiaryEnabled() {
            return strict;
        }
    }

    /**
     * Three of the getters return sets of ViewType, PLATE or DOTS, and a set may hold both values
     * or neither.
     */
    interface CategoryChangeBehavior {

        Set<ViewType> getVisibleTypes();
        Set<ViewType> getHiddenTypes();
        boolean isEnabled();

        /**
         * How the category of a mail that has one (a transaction or a metathread) can be changed.
         */
        Set<ViewType> getCategorizedViewTypes();

        /**
         * How a category can be given to a mail that has none.
         */
        Set<ViewType> getUncategorizedViewTypes();

        enum ViewType {
            PLATE, DOTS
        }
    }

    enum DKIMWarning {
        OFF,
        FAIL_ONLY,
        NOT_PASS
    }

    class MassOperationConfig {

        private final MassOperation operation;
        private final List<MassOperation> operations;

        public MassOperationConfig(MassOperation operation, @NonNull List<MassOperation> operations) {
            this.operation = operation;
            // Wraps the list in an unmodifiable view, so callers cannot change it through
            // getOperations, but later changes to the passed list still show. A null list throws
            // NullPointerException.
            this.operations = Collections.unmodifiableList(operations);
        }

        public MassOperation getOperation() {
            return operation;
        }

        public List<MassOperation> getOperations() {
            return operations;
        }
    }

    class ServerName {

        private final String serverName;

        public ServerName(@NonNull String serverName) {
            this.serverName = serverName;
        }

        public String getServerName() {
            return serverName;
        }
    }

    interface QuickActionsTutorial {

        boolean isEnabled();

        int getDelay();

        DesignName getDesign();

        enum DesignName {
            MIDDLE_SWIPE_WITH_BACKGROUND, MIDDLE_SWIPE_WITHOUT_BACKGROUND, SMALL_SWIPE_WITH_BACKGROUND
        }
    }

    /**
     * Groups the tutorial's switch, timings and counts with its SLIDE or LIST type, its
     * EditModeFlags, and the provider of its PULSAR or ICON list type.
     */
    interface EditModeTutorialConfig {

        boolean isEnabled();

        int getDelay();

        int getDuration();

        int getRepeatCount();

        int getMaxCount();

        EditModeTutorialType getType();

        EditModeFlags getFlags();

        EditModeListProvider getListProvider();
    }

    interface EditModeFlags {

        boolean isEnabled();
        boolean isAnimated();
        boolean isSkippable();
    }

    interface EditModeListProvider {

        EditModeTutorialListType getListType();
    }

    enum EditModeTutorialType {
        SLIDE, LIST
    }

    enum EditModeTutorialListType {
        PULSAR, ICON
    }

    /**
     * Every how many app runs each sync of an account runs.
     */
    interface SyncIntervals {

        int getAccountSyncInterval();

        int getMetaThreadsSyncInterval();

        int getEmailSyncInterval();

        int getContactSyncInterval();
    }

    interface DimensionLimits {

        int getMinWidth();

        int getMinHeight();

        int getMaxWidth();

        int getMaxHeight();
    }

    enum GibddPlateSkin {
        COMPACT, EXTENDED;

        /**
         * Same rule as MassOperation.from: "compact" gives COMPACT, and an unknown name throws
         * IllegalArgumentException.
         */
        public static GibddPlateSkin from(@NonNull String value) {
            return valueOf(value.toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * Only ALL shows the flag on the toolbar; ALL and FUNCTIONS both show functions; NOTHING shows
     * neither.
     */
    enum ThreadViewActionMode {
        NOTHING, FUNCTIONS, ALL;

        public boolean needShowFlagOnToolbar() {
            return this == ALL;
        }

        public boolean needShowFunctionOnToolbar() {
            return this == ALL || this == FUNCTIONS;
        }
    }

    enum AdsManagement {
        NONE, CAN_DISABLE, CAN_BUY_SUBSCRIPTION
    }

    /**
     * Whether the mail lists offer the mass-operations bar.
     */
    boolean isMassOperationsEnabled();

    /**
     * The names of the requests that go through the newer transport (HttpTransportComposite's
     * ResolveTransportStrategy).
     */
    List<String> getTransportStrategies();
}
