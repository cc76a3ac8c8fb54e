/*
 * Answers most Configuration queries by reading a named field from the merged
 * ConfigurationSettings given at construction. Each read passes the default to use when the field
 * is absent. Structured values (patterns, enums, lists, nested-section views) are built anew on
 * every call, not cached. Enum-valued fields go through enumValue, which matches names ignoring
 * case and falls back to a per-field default, and lists of names are mapped or filtered element by
 * element. The configuration pairs and the plates config are only returned or passed on, and
 * lastUpdateTime is the one field set from outside after construction.
 */
package ru.pelraro.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.MuteNotificationPlatesMapper;
import ru.pelraro.config.dto.TwoStepAuthMapper;
import ru.pelraro.logic.content.BarPlace;
import ru.pelraro.logic.content.Distributor;
import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.PayFromLetterPlate;
import ru.pelraro.logic.content.StringResEntry;
import ru.pelraro.logic.plates.PlateRule;
import ru.pelraro.logic.plates.PlatesConfigImpl;
import ru.pelraro.mailapp.ConfigurationSettings;
import ru.pelraro.mailapp.json.config.AuthSettings;
import ru.pelraro.mailapp.json.config.MuteNotificationPlateSettings;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.utils.TimeUtils;

/**
 * The configuration the app runs with: the merged settings of every loaded configuration type,
 * read field by field. A field no configuration gave reads as its type's empty value.
 */
public class ConfigurationImpl implements Configuration {

    /**
     * Every getter reads this afresh, so repeated calls return newly built objects that reflect
     * the settings at the time of the call.
     */
    private final ConfigurationSettings settings;
    /**
     * Only returned by getConfigurationPairs; no field value is read from it here.
     */
    private final List<Pair<ConfigurationType, ConfigurationContent>> configurationPairs;
    /**
     * Used only by getNotificationPromoRules, to build the mute-notification plates.
     */
    private final PlatesConfigImpl platesConfig;
    /**
     * Zero until setLastUpdateTime is called; it is not taken from the settings.
     */
    private long lastUpdateTime;

    public ConfigurationImpl(ConfigurationSettings settings,
                             List<Pair<ConfigurationType, ConfigurationContent>> configurationPairs,
                             PlatesConfigImpl platesConfig) {
        this.settings = settings;
        this.configurationPairs = configurationPairs;
        this.platesConfig = platesConfig;
    }

    /**
     * The configuration when no configuration could be loaded: every field at its empty value.
     */
    public static ConfigurationImpl createDefault(PlatesConfigImpl platesConfig) {
        // The pair list is new and empty, so getConfigurationPairs returns an empty list for this
        // configuration.
        return new ConfigurationImpl(new ConfigurationSettings(),
                new ArrayList<Pair<ConfigurationType, ConfigurationContent>>(), platesConfig);
    }


    @Override
    public boolean isLoginFormVisible() {
        // Boolean getters pass false as the value for an absent field; isAccountManagerEnabled is
        // the only one that passes true.
        return settings.getBoolean("login_form_visible", false);
    }

    @Override
    public boolean isPinEnabled() {
        return settings.getBoolean("pin_enabled", false);
    }

    @Override
    public boolean isFolderSyncActionsEnabled() {
        return settings.getBoolean("folder_sync_actions_enabled", false);
    }

    @Override
    public boolean isCommonMailSyncEnabled() {
        return settings.getBoolean("common_mail_sync_enabled", false);
    }

    @Override
    public boolean isRadarLogsEnabled() {
        return settings.getBoolean("radar_logs_enabled", false);
    }

    @Override
    public String getDefaultFolder() {
        // No default is passed, so an absent field reads as whatever the one-argument getString
        // returns; getImapSettings, getServerName and a few others pass an empty string instead.
        return settings.getString("default_folder");
    }

    @Override
    public boolean isHelpEnabled() {
        return settings.getBoolean("help_enabled", false);
    }

    @Override
    public boolean isSignatureEnabled() {
        return settings.getBoolean("signature_enabled", false);
    }

    @Override
    public boolean isAttachmentsEnabled() {
        return settings.getBoolean("attachments_enabled", false);
    }

    @Override
    public boolean isCalendarEnabled() {
        return settings.getBoolean("calendar_enabled", false);
    }

    @Override
    public boolean isSearchEnabled() {
        return settings.getBoolean("search_enabled", false);
    }

    @Override
    public String getPromoUrl() {
        return settings.getString("promo_url");
    }

    @Override
    public boolean isSoundEnabled() {
        return settings.getBoolean("sound_enabled", false);
    }

    @Override
    public boolean isVibrationEnabled() {
        return settings.getBoolean("vibration_enabled", false);
    }

    @Override
    public int getMaxAccounts() {
        // Reads 0 when the field is absent.
        return settings.getInt("max_accounts", 0);
    }

    @Override
    public boolean isThemeEnabled() {
        return settings.getBoolean("theme_enabled", false);
    }

    @Override
    public boolean isOnboardingEnabled() {
        return settings.getBoolean("onboarding_enabled", false);
    }

    @Override
    public long getStartTime() {
        return settings.getLong("start_time", 0L);
    }

    @Override
    public long getEndTime() {
        return settings.getLong("end_time", 0L);
    }

    @Override
    public boolean isReviewEnabled() {
        return settings.getBoolean("review_enabled", false);
    }

    @Override
    public boolean isRateEnabled() {
        return settings.getBoolean("rate_enabled", false);
    }

    @Override
    public String getVersion() {
        return settings.getString("version");
    }

    @Override
    public long getTimeoutMillis() {
        return settings.getLong("timeout_millis", 0L);
    }

    @Override
    public boolean isCompactMode() {
        return settings.getBoolean("compact_mode", false);
    }

    @Override
    public boolean isMultiSelectEnabled() {
        return settings.getBoolean("multi_select_enabled", false);
    }

    @Override
    public boolean isSwipeEnabled() {
        return settings.getBoolean("swipe_enabled", false);
    }

    @Override
    public boolean isLoggingEnabled() {
        return settings.getBoolean("logging_enabled", false);
    }

    @Override
    public String getServerUrl() {
        return settings.getString("server_url");
    }

    @Override
    public String getApiKey() {
        return settings.getString("api_key");
    }

    @Override
    public boolean isNotificationsEnabled() {
        return settings.getBoolean("notifications_enabled", false);
    }

    @Override
    public boolean isBackgroundSyncEnabled() {
        return settings.getBoolean("background_sync_enabled", false);
    }

    @Override
    public boolean isPlatesEnabled() {
        return settings.getBoolean("plates_enabled", false);
    }

    @Override
    public boolean isAutoCompleteEnabled() {
        return settings.getBoolean("auto_complete_enabled", false);
    }

    @Override
    public boolean isLabelsEnabled() {
        return settings.getBoolean("labels_enabled", false);
    }

    @Override
    public boolean isDarkThemeEnabled() {
        return settings.getBoolean("dark_theme_enabled", false);
    }

    @Override
    public String getBuildType() {
        return settings.getString("build_type");
    }

    @Override
    public boolean isDebugMenuEnabled() {
        return settings.getBoolean("debug_menu_enabled", false);
    }

    @Override
    public boolean isCrashReportingEnabled() {
        return settings.getBoolean("crash_reporting_enabled", false);
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return settings.getBoolean("analytics_enabled", false);
    }

    @Override
    public boolean isPushEnabled() {
        return settings.getBoolean("push_enabled", false);
    }

    @Override
    public boolean isOfflineModeEnabled() {
        return settings.getBoolean("offline_mode_enabled", false);
    }

    @Override
    public String getLanguage() {
        return settings.getString("language");
    }

    @Override
    public boolean isSyncEnabled() {
        return settings.getBoolean("sync_enabled", false);
    }

    @Override
    public boolean isFolderSyncEnabled() {
        return settings.getBoolean("folder_sync_enabled", false);
    }

    @Override
    public boolean isContactsEnabled() {
        return settings.getBoolean("contacts_enabled", false);
    }

    @Override
    public boolean isGdprEnabled() {
        return settings.getBoolean("gdpr_enabled", false);
    }

    @Override
    public boolean isRedirectEnabled() {
        return settings.getBoolean("redirect_enabled", false);
    }

    @Override
    public boolean isTabletLayout() {
        return settings.getBoolean("tablet_layout", false);
    }

    @Override
    public boolean isRatingEnabled() {
        return settings.getBoolean("rating_enabled", false);
    }

    @Override
    public boolean isPreviewEnabled() {
        return settings.getBoolean("preview_enabled", false);
    }

    @Override
    public String getSupportEmail() {
        return settings.getString("support_email");
    }

    @Override
    public String getSupportPhone() {
        return settings.getString("support_phone");
    }

    @Override
    public String getSupportUrl() {
        return settings.getString("support_url");
    }

    @Override
    public String getRestoreKeyScreen() {
        return settings.getString("restore_key_screen");
    }

    @Override
    public String getTermsLink() {
        return settings.getString("terms_link");
    }

    @Override
    public String getPrivacyPolicyLink() {
        return settings.getString("privacy_policy_link");
    }

    @Override
    public String getLicenseSummaryLink() {
        return settings.getString("license_summary_link");
    }

    @Override
    public boolean isAuthEnabled() {
        return settings.getBoolean("auth_enabled", false);
    }

    @Override
    public boolean isReadOnly() {
        return settings.getBoolean("read_only", false);
    }

    @Override
    public int getRetryCount() {
        return settings.getInt("retry_count", 0);
    }

    @Override
    public int getPageSize() {
        return settings.getInt("page_size", 0);
    }

    @Override
    public int getBatchSize() {
        return settings.getInt("batch_size", 0);
    }

    @Override
    public String getThemeName() {
        return settings.getString("theme_name");
    }

    @Override
    public int getLimit() {
        return settings.getInt("limit", 0);
    }

    @Override
    public boolean isLocationEnabled() {
        return settings.getBoolean("location_enabled", false);
    }

    @Override
    public long getCacheTimeout() {
        return settings.getLong("cache_timeout", 0L);
    }

    @Override
    public boolean isResourceCacheEnabled() {
        return settings.getBoolean("resource_cache_enabled", false);
    }

    @Override
    public String getImapSettings() {
        // One of the few string getters with an explicit default: an absent field reads as an
        // empty string rather than the one-argument result.
        return settings.getString("imap_settings", "");
    }

    @Override
    public boolean isCustomHeadersEnabled() {
        return settings.getBoolean("custom_headers_enabled", false);
    }

    @Override
    public boolean isSignUpEnabled() {
        return settings.getBoolean("sign_up_enabled", false);
    }

    @Override
    public boolean isRecoveryEnabled() {
        return settings.getBoolean("recovery_enabled", false);
    }

    @Override
    public boolean isBarEnabled() {
        return settings.getBoolean("bar_enabled", false);
    }

    @Override
    public boolean isPlateEnabled() {
        return settings.getBoolean("plate_enabled", false);
    }

    @Override
    public boolean isListPreviewEnabled() {
        return settings.getBoolean("list_preview_enabled", false);
    }

    @Override
    public boolean isPackageCheckEnabled() {
        return settings.getBoolean("package_check_enabled", false);
    }

    @Override
    public boolean isAutoUpdateEnabled() {
        return settings.getBoolean("auto_update_enabled", false);
    }

    @Override
    public boolean isBetaEnabled() {
        return settings.getBoolean("beta_enabled", false);
    }

    @Override
    public boolean isCompressionEnabled() {
        return settings.getBoolean("compression_enabled", false);
    }

    @Override
    public boolean isOpenLinksEnabled() {
        return settings.getBoolean("open_links_enabled", false);
    }

    @Override
    public int getVersionCode() {
        return settings.getInt("version_code", 0);
    }

    @Override
    public boolean isRtl() {
        return settings.getBoolean("rtl", false);
    }

    @Override
    public boolean isHidden() {
        return settings.getBoolean("hidden", false);
    }

    @Override
    public boolean isMultiAccount() {
        return settings.getBoolean("multi_account", false);
    }

    @Override
    public boolean isNewUi() {
        return settings.getBoolean("new_ui", false);
    }

    @Override
    public boolean isLegacyMode() {
        return settings.getBoolean("legacy_mode", false);
    }

    @Override
    public boolean isFastLoginEnabled() {
        return settings.getBoolean("fast_login_enabled", false);
    }

    @Override
    public boolean isOfflineEnabled() {
        return settings.getBoolean("offline_enabled", false);
    }

    @Override
    public boolean isInternalBuild() {
        return settings.getBoolean("internal_build", false);
    }

    @Override
    public String getRegion() {
        return settings.getString("region");
    }

    @Override
    public int getColorScheme() {
        return settings.getInt("color_scheme", 0);
    }

    @Override
    public boolean isStrictSsl() {
        return settings.getBoolean("strict_ssl", false);
    }

    @Override
    public String getAccountTypePattern() {
        // Returned as raw text. Unlike the fields read through pattern(), it is not compiled here,
        // so an invalid regex does not fail in this call.
        return settings.getString("account_type_pattern");
    }

    @Override
    public String getStrictAccountTypePattern() {
        return settings.getString("strict_account_type_pattern");
    }

    @Override
    public boolean isCodeAuthEnabled() {
        return settings.getBoolean("code_auth_enabled", false);
    }

    @Override
    public String getAgreementUrl() {
        return settings.getString("agreement_url");
    }

    @Override
    public boolean isPhoneVerificationEnabled() {
        return settings.getBoolean("phone_verification_enabled", false);
    }

    @Override
    public boolean isSmartLockEnabled() {
        return settings.getBoolean("smart_lock_enabled", false);
    }

    @Override
    public boolean isAccountManagerEnabled() {
        // The only boolean here that defaults to true: with no account_manager_enabled field,
        // account suggestions stay on.
        return settings.getBoolean("account_manager_enabled", true);
    }

    @Override
    public List<String> getDomainsForSignInSuggests() {
        // Read without a contains check, unlike the account types below, so no fallback list
        // replaces an absent field.
        return settings.getList("domains_for_sign_in_suggests");
    }

    /**
     * Google accounts unless the configuration names the types.
     */
    @Override
    public List<String> getAccountManagerTypesForSignInSuggests() {
        // contains is checked first so that a list that is present, even an empty one, replaces
        // the default. Only an absent field gives the one-element default, which is immutable.
        return settings.contains("account_manager_types_for_sign_in_suggests")
                ? settings.<String>getList("account_manager_types_for_sign_in_suggests")
                : Collections.singletonList("com.google");
    }

    @Override
    public boolean isSwipeDeleteEnabled() {
        return settings.getBoolean("swipe_delete_enabled", false);
    }
    @Override
    public PromoSettings getPromoSettings() {
        // The section is fetched once, and the returned object reads its fields on each call,
        // always from the section captured here.
        final ConfigurationSettings promo = settings.getSettings("promo_settings");
        return new PromoSettings() {
            @Override
            public boolean isShown() {
                return promo.getBoolean("shown", false);
            }

            @Override
            public String getText() {
                return promo.getString("text");
            }

            @Override
            public long getDelay() {
                return promo.getLong("delay", 0L);
            }
        };
    }

    @Override
    public Set<String> getHiddenFolders() {
        // Copied into a new HashSet, so duplicate names collapse and list order is lost. Changing
        // the returned set does not touch the configuration.
        return new HashSet<>(settings.<String>getList("hidden_folders"));
    }

    @Override
    public List<CaseInsensitiveName> getCaseInsensitiveNames() {
        List<CaseInsensitiveName> names = new ArrayList<>();
        // One CaseInsensitiveName per listed string, in list order, with duplicates kept.
        for (String name : settings.<String>getList("case_insensitive_names")) {
            names.add(new CaseInsensitiveName(name));
        }
        return names;
    }

    @Override
    public Map<String, Pattern> getPatterns() {
        Map<String, Pattern> patterns = new HashMap<>();
        // Each value is compiled with no flags. A single invalid regex throws
        // PatternSyntaxException, and no map is returned. Key order is lost in the HashMap.
        for (Map.Entry<String, String> entry : settings.getMap("patterns").entrySet()) {
            patterns.put(entry.getKey(), Pattern.compile(entry.getValue()));
        }
        return patterns;
    }

    @Override
    public List<github.ankushsachdeva.emojicon.v> getEmojiList() {
        List<github.ankushsachdeva.emojicon.v> emojis = new ArrayList<>();
        // Each listed string becomes one element, in list order.
        for (String emoji : settings.<String>getList("emoji_list")) {
            emojis.add(new github.ankushsachdeva.emojicon.v(emoji));
        }
        return emojis;
    }

    @Override
    public DKIMWarning getDkimWarning() {
        // A missing or unrecognised value reads as OFF. Matching ignores case, so a value that
        // differs from a constant's name only in case still selects that constant.
        return enumValue(DKIMWarning.class, settings.getString("dkim_warning"), DKIMWarning.OFF);
    }

    @Override
    public Collection<SoundKey> getSoundKeys() {
        List<SoundKey> keys = new ArrayList<>();
        // Keys for which findByKey gives null are dropped, so unknown keys shorten the list rather
        // than add nulls; duplicates are kept.
        for (String key : settings.<String>getList("sound_keys")) {
            SoundKey soundKey = SoundKey.findByKey(key);
            if (soundKey != null) {
                keys.add(soundKey);
            }
        }
        return keys;
    }

    @Override
    public FeatureFlags getFeatureFlags() {
        // Captured once; isEnabled and isVisible read it on every call, each defaulting to false.
        final ConfigurationSettings flags = settings.getSettings("feature_flags");
        return new FeatureFlags() {
            @Override
            public boolean isEnabled() {
                return flags.getBoolean("enabled", false);
            }

            @Override
            public boolean isVisible() {
                return flags.getBoolean("visible", false);
            }
        };
    }

    @Override
    public MetaThreadStatus getThreadStatus(@NonNull String threadId) {
        // Looked up on each call, and all three patterns are compiled anew each time; a missing
        // pattern field is compiled from an empty string. The default status is FORCE_DISABLED
        // when "default" is missing or names no constant.
        ConfigurationSettings metaThread = settings.getSettings("meta_thread");
        return new MetaThreadStatusResolver(
                Pattern.compile(metaThread.getString("force_enabled", "")),
                Pattern.compile(metaThread.getString("force_disabled", "")),
                Pattern.compile(metaThread.getString("use_ui_flag", "")),
                enumValue(MetaThreadStatus.class, metaThread.getString("default"), MetaThreadStatus.FORCE_DISABLED))
                .resolveStatus(threadId);
    }

    @Nullable
    @Override
    public IntPair getIntPair(long id) {
        // Entries are keyed by the id as decimal text, e.g. id 42 is looked up as "42".
        ConfigurationSettings pairs = settings.getSettings("int_pairs");
        String key = String.valueOf(id);
        // Absence gives null, unlike most getters here, which return defaults. A present entry
        // that lacks min or max still gives 0 for that part.
        if (!pairs.contains(key)) {
            return null;
        }
        ConfigurationSettings pair = pairs.getSettings(key);
        return new IntPair(pair.getInt("min", 0), pair.getInt("max", 0));
    }

    @Override
    public List<DialogSettings> getDialogSettings() {
        List<DialogSettings> dialogs = new ArrayList<>();
        for (ConfigurationSettings dialog : settings.getSettingsList("dialog_settings")) {
            // Only title and message are read; the last argument is 0 for every dialog built here.
            dialogs.add(new DialogSettings(dialog.getString("title"), dialog.getString("message"), 0));
        }
        return dialogs;
    }

    @Override
    public List<DialogSettings> getAppwallSettings() {
        List<DialogSettings> sections = new ArrayList<>();
        for (ConfigurationSettings section : settings.getSettingsList("appwall_settings")) {
            // Sections get a null message, and slot_id reads 0 when absent.
            sections.add(new DialogSettings(section.getString("title"), null, 0, section.getInt("slot_id", 0),
                    section.getString("title_res_name")));
        }
        return sections;
    }

    @Override
    public Pattern getAccountPattern() {
        // Null when the field is absent (see pattern()); an invalid regex throws when this method
        // is called.
        return pattern("account_pattern");
    }

    @Override
    public Pattern getAuthPattern() {
        return pattern("auth_pattern");
    }

    @Override
    public Pattern getFolderPattern() {
        return pattern("folder_pattern");
    }

    @Override
    public Pattern getFilterPattern() {
        return pattern("filter_pattern");
    }

    @Override
    public ru.pelraro.mailapp.UiConfig getUiConfig() {
        // Only the theme of the ui_config section is read, and the section is looked up on each
        // call.
        return new ru.pelraro.mailapp.UiConfig(settings.getSettings("ui_config").getString("theme"));
    }

    @Override
    public List<Pair<ConfigurationType, ConfigurationContent>> getConfigurationPairs() {
        return configurationPairs;
    }

    @Override
    public List<PushMessageRule> getRules() {
        List<PushMessageRule> rules = new ArrayList<>();
        // Each rule keeps its message type and its actions in configuration order, one rule per
        // subsection.
        for (ConfigurationSettings rule : settings.getSettingsList("push_message_rules")) {
            rules.add(new PushMessageRule(rule.getString("message_type"), rule.<String>getList("actions")));
        }
        return rules;
    }

    @Override
    public IntegerSettings getIntegerSettings() {
        // The three integer-settings getters share integerSettings and differ only in the section
        // name.
        return integerSettings("integer_settings");
    }

    @Override
    public IntegerSettings getPrimaryIntegerSettings() {
        return integerSettings("primary_integer_settings");
    }

    @Override
    public IntegerSettings getSecondaryIntegerSettings() {
        return integerSettings("secondary_integer_settings");
    }

    @Override
    public CategoryChangeBehavior getCategoryChangeBehavior() {
        // Captured once. Each view-type method below filters its list through viewTypes on every
        // call, so each call returns a new set.
        final ConfigurationSettings behavior = settings.getSettings("category_change_behavior");
        return new CategoryChangeBehavior() {
            @Override
            public Set<ViewType> getVisibleTypes() {
                return viewTypes(behavior.<String>getList("visible_types"));
            }

            @Override
            public Set<ViewType> getHiddenTypes() {
                return viewTypes(behavior.<String>getList("hidden_types"));
            }

            @Override
            public boolean isEnabled() {
                return behavior.getBoolean("enabled", false);
            }

            @Override
            public Set<ViewType> getCategorizedViewTypes() {
                return viewTypes(behavior.<String>getList("categorized_view_types"));
            }

            @Override
            public Set<ViewType> getUncategorizedViewTypes() {
                return viewTypes(behavior.<String>getList("uncategorized_view_types"));
            }
        };
    }

    @Override
    public LabelSettings getLabelSettings() {
        ConfigurationSettings label = settings.getSettings("label_settings");
        // Built eagerly: the three values are read now, not on demand as in the anonymous views.
        return new LabelSettings(label.getBoolean("visible", false), label.getString("label"), label.getString("hint"));
    }

    @Override
    public MassOperationConfig getMainMassOperation() {
        // The six mass-operation getters share massOperation and differ only in the section name.
        return massOperation("main_mass_operation");
    }

    @Override
    public MassOperationConfig getBackupMassOperation() {
        return massOperation("backup_mass_operation");
    }

    @Override
    public MassOperationConfig getPrimaryMassOperation() {
        return massOperation("primary_mass_operation");
    }

    @Override
    public MassOperationConfig getSecondaryMassOperation() {
        return massOperation("secondary_mass_operation");
    }

    @Override
    public MassOperationConfig getTertiaryMassOperation() {
        return massOperation("tertiary_mass_operation");
    }

    @Override
    public MassOperationConfig getQuaternaryMassOperation() {
        return massOperation("quaternary_mass_operation");
    }

    @Override
    public List<Distributor> getDistributors() {
        List<Distributor> distributors = new ArrayList<>();
        for (String name : settings.<String>getList("distributors")) {
            // Only the name comes from the configuration. Each distributor gets a BuildInfo built
            // with nothing set and an empty variable list.
            distributors.add(new Distributor(name, Distributor.BuildInfo.builder().build(), Collections.<Distributor.Variable>emptyList()));
        }
        return distributors;
    }

    @Override
    public List<PayFromLetterPlate> getPayFromLetterPlates() {
        List<PayFromLetterPlate> plates = new ArrayList<>();
        for (String name : settings.<String>getList("pay_from_letter_plates")) {
            // Matches each name exactly against the plate's config name (case-sensitive, unlike
            // enumValue). An unknown name adds nothing, and a name listed twice adds its plate
            // twice.
            for (PayFromLetterPlate plate : PayFromLetterPlate.values()) {
                if (plate.getConfigName().equals(name)) {
                    plates.add(plate);
                }
            }
        }
        return plates;
    }

    @Override
    public GibddPlateSkin getGibddPlateSkin() {
        // A missing or unrecognised value reads as COMPACT.
        return enumValue(GibddPlateSkin.class, settings.getString("gibdd_plate_skin"), GibddPlateSkin.COMPACT);
    }

    @Override
    public List<Long> getIds() {
        return settings.getList("ids");
    }

    @Override
    public List<Long> getFolderIds() {
        return settings.getList("folder_ids");
    }

    @Nullable
    @Override
    public Date getExpirationDate() {
        // contains decides between a date and null, so a stored 0 gives the epoch rather than
        // null. The value goes to Date's constructor, which takes milliseconds since the epoch.
        return settings.contains("expiration_date") ? new Date(settings.getLong("expiration_date", 0L)) : null;
    }

    @Override
    public List<Pattern> getRegexPatterns() {
        List<Pattern> patterns = new ArrayList<>();
        for (String regex : settings.<String>getList("regex_patterns")) {
            // Compiled in list order; an invalid entry throws PatternSyntaxException and ends the
            // whole call.
            patterns.add(Pattern.compile(regex));
        }
        return patterns;
    }

    @Override
    public ServerName getServerName() {
        // The empty-string default means an absent field still gives ServerName a string, not the
        // one-argument result.
        return new ServerName(settings.getString("server_name", ""));
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returned as ConfigurationSettings gives it; no copy is made here.
        return settings.getMap("headers");
    }

    @Override
    public NotificationSmartReplies getNotificationSmartReplies() {
        ConfigurationSettings replies = settings.getSettings("notification_smart_replies");
        // action_type falls back to the name "edit" before ActionType.forName maps it; each other
        // part falls back to false or 0.
        return new NotificationSmartReplies(
                NotificationSmartReplies.ActionType.forName(replies.getString("action_type", "edit")),
                replies.getBoolean("enabled", false),
                replies.getBoolean("show_on_lock_screen", false),
                replies.getInt("reply_count", 0),
                replies.getInt("reply_limit", 0),
                replies.getLong("delay_millis", 0L),
                replies.getBoolean("mark_as_read", false));
    }

    @Override
    public PrefetchConfig getPrefetchConfig() {
        // Only the enabled flag of the prefetch section is read.
        return new PrefetchConfig(settings.getSettings("prefetch").getBoolean("enabled", false));
    }

    @Override
    public TwoStepAuth getTwoStepAuth() {
        // The two_step_auth section is wrapped as AuthSettings.TwoStepAuthSettings, and
        // TwoStepAuthMapper does the mapping.
        return new TwoStepAuthMapper().toTwoStepAuth(new AuthSettings.TwoStepAuthSettings(settings.getSettings("two_step_auth")));
    }

    @Override
    public ThreadViewActionMode getThreadViewActionMode() {
        // A missing or unrecognised value reads as NOTHING.
        return enumValue(ThreadViewActionMode.class, settings.getString("thread_view_action_mode"), ThreadViewActionMode.NOTHING);
    }

    @Override
    public ListDisplaySettings getListDisplaySettings() {
        ConfigurationSettings display = settings.getSettings("list_display_settings");
        List<Integer> ids = new ArrayList<>();
        // Elements are read as Number and narrowed with intValue, so any numeric type fits, but a
        // fraction is truncated, e.g. 3.7 becomes 3.
        for (Number id : display.<Number>getList("ids")) {
            ids.add(id.intValue());
        }
        // Display mode and count default to 0, and both flags to false.
        return new ListDisplaySettings(display.getInt("display_mode", 0), ids,
                display.getBoolean("flag_one", false), display.getBoolean("flag_two", false), display.getInt("count", 0));
    }

    @Override
    public ConfigurationFlags getConfigurationFlags() {
        ConfigurationSettings flags = settings.getSettings("configuration_flags");
        // Each builder value comes from its own field; the string values pass no default.
        return new ConfigurationFlags.Builder()
                .setUrl(flags.getString("url"))
                .setSecure(flags.getBoolean("secure", false))
                .setToken(flags.getString("token"))
                .setDebug(flags.getBoolean("debug", false))
                .setCached(flags.getBoolean("cached", false))
                .build();
    }

    @Override
    public List<PackageCheckerItem> getPackageCheckerItems() {
        List<PackageCheckerItem> items = new ArrayList<>();
        for (ConfigurationSettings item : settings.getSettingsList("package_checker_items")) {
            // name falls back to an empty string; package_name passes no default.
            items.add(new PackageCheckerItem(item.getString("name", ""), item.getString("package_name")));
        }
        return items;
    }

    @Override
    public long getLastUpdateTime() {
        // The value last given to setLastUpdateTime, or 0 before any call.
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public SyncOptions getPromoFeatureConfig() {
        ConfigurationSettings promoFeature = settings.getSettings("promo_feature_config");
        // This promo section is nested inside promo_feature_config, not read from the top level.
        ConfigurationSettings promo = promoFeature.getSettings("promo");
        // A NamePair is built only when promo has an id; otherwise null is passed. A present id
        // without a title is paired with an empty title.
        return new SyncOptions(promoFeature.getString("feature_key", ""), promoFeature.getBoolean("primary_enabled", false),
                promoFeature.getBoolean("secondary_enabled", false),
                promo.contains("id") ? new NamePair(promo.getString("id", ""), promo.getString("title", "")) : null,
                promoFeature.getBoolean("tertiary_enabled", false));
    }

    @Override
    public QuickActionsTutorial getQuickActionsTutorial() {
        // Captured once. Delay falls back to 0, and design falls back to
        // MIDDLE_SWIPE_WITH_BACKGROUND for a missing or unrecognised name.
        final ConfigurationSettings tutorial = settings.getSettings("quick_actions_tutorial");
        return new QuickActionsTutorial() {
            @Override
            public boolean isEnabled() {
                return tutorial.getBoolean("enabled", false);
            }

            @Override
            public int getDelay() {
                return tutorial.getInt("delay", 0);
            }

            @Override
            public DesignName getDesign() {
                return enumValue(DesignName.class, tutorial.getString("design"), DesignName.MIDDLE_SWIPE_WITH_BACKGROUND);
            }
        };
    }

    @Override
    public EditModeTutorialConfig getEditModeTutorialConfig() {
        // Every value, including those of the nested flags and list-provider objects, comes from
        // this one section. The flags use prefixed keys such as flags_enabled, not a subsection.
        final ConfigurationSettings tutorial = settings.getSettings("edit_mode_tutorial");
        return new EditModeTutorialConfig() {
            @Override
            public boolean isEnabled() {
                return tutorial.getBoolean("enabled", false);
            }

            @Override
            public int getDelay() {
                return tutorial.getInt("delay", 0);
            }

            @Override
            public int getDuration() {
                return tutorial.getInt("duration", 0);
            }

            @Override
            public int getRepeatCount() {
                return tutorial.getInt("repeat_count", 0);
            }

            @Override
            public int getMaxCount() {
                return tutorial.getInt("max_count", 0);
            }

            @Override
            public EditModeTutorialType getType() {
                // A missing or unrecognised type reads as SLIDE.
                return enumValue(EditModeTutorialType.class, tutorial.getString("type"), EditModeTutorialType.SLIDE);
            }

            @Override
            public EditModeFlags getFlags() {
                return new EditModeFlags() {
                    @Override
                    public boolean isEnabled() {
                        return tutorial.getBoolean("flags_enabled", false);
                    }

                    @Override
                    public boolean isAnimated() {
                        return tutorial.getBoolean("flags_animated", false);
                    }

                    @Override
                    public boolean isSkippable() {
                        return tutorial.getBoolean("flags_skippable", false);
                    }
                };
            }

            @Override
            public EditModeListProvider getListProvider() {
                return new EditModeListProvider() {
                    @Override
                    public EditModeTutorialListType getListType() {
                        // A missing or unrecognised list type reads as PULSAR.
                        return enumValue(EditModeTutorialListType.class, tutorial.getString("list_type"), EditModeTutorialListType.PULSAR);
                    }
                };
            }
        };
    }

    @Override
    public SyncIntervals getSyncIntervals() {
        // Unlike most integers here, each interval falls back to 1, not 0, when absent.
        final ConfigurationSettings intervals = settings.getSettings("sync_intervals");
        return new SyncIntervals() {
            @Override
            public int getAccountSyncInterval() {
                return intervals.getInt("account", 1);
            }

            @Override
            public int getMetaThreadsSyncInterval() {
                return intervals.getInt("meta_threads", 1);
            }

            @Override
            public int getEmailSyncInterval() {
                return intervals.getInt("email", 1);
            }

            @Override
            public int getContactSyncInterval() {
                return intervals.getInt("contact", 1);
            }
        };
    }

    @Override
    public DimensionLimits getDimensionLimits() {
        // Each limit falls back to 0 when absent and is read on every call.
        final ConfigurationSettings limits = settings.getSettings("dimension_limits");
        return new DimensionLimits() {
            @Override
            public int getMinWidth() {
                return limits.getInt("min_width", 0);
            }

            @Override
            public int getMinHeight() {
                return limits.getInt("min_height", 0);
            }

            @Override
            public int getMaxWidth() {
                return limits.getInt("max_width", 0);
            }

            @Override
            public int getMaxHeight() {
                return limits.getInt("max_height", 0);
            }
        };
    }

    @Override
    public List<String> getAccounts() {
        return settings.getList("accounts");
    }

    @Override
    public List<String> getDomains() {
        return settings.getList("domains");
    }

    @Override
    public Collection<StringResEntry> getStringResources() {
        List<StringResEntry> entries = new ArrayList<>();
        // One entry per subsection, in order; key and value pass no default.
        for (ConfigurationSettings entry : settings.getSettingsList("string_resources")) {
            entries.add(new StringResEntry(entry.getString("key"), entry.getString("value")));
        }
        return entries;
    }

    @Override
    public Collection<DrawableResEntry> getDrawableResources() {
        List<DrawableResEntry> entries = new ArrayList<>();
        for (ConfigurationSettings entry : settings.getSettingsList("drawable_resources")) {
            // Key, URL and screen size type are all read without defaults.
            entries.add(new DrawableResEntry(entry.getString("key"), entry.getString("url"), entry.getString("screen_size_type")));
        }
        return entries;
    }

    @Override
    public AdsManagement getAdsManagement() {
        // A missing or unrecognised value reads as NONE.
        return enumValue(AdsManagement.class, settings.getString("ads_management"), AdsManagement.NONE);
    }

    @Override
    public ru.pelraro.util.connection_class.ConnectionClassConfig getConnectionClass() {
        ConfigurationSettings connectionClass = settings.getSettings("connection_class");
        // enabled falls back to false and threshold to 0.
        return new ru.pelraro.util.connection_class.ConnectionClassConfig(connectionClass.getBoolean("enabled", false),
                connectionClass.getInt("threshold", 0));
    }

    @Override
    public AppShortcutsConfig getAppShortcutsConfig() {
        return new AppShortcutsConfig(settings.getSettings("app_shortcuts").getBoolean("custom_self_icon", false));
    }

    @NonNull
    @Override
    public Collection<String> getTags() {
        return settings.getList("tags");
    }

    @Override
    public MailItemTransactionCategory[] getTransactionCategories() {
        List<MailItemTransactionCategory> categories = new ArrayList<>();
        for (String name : settings.<String>getList("transaction_categories")) {
            // A null default lets unknown names be detected and dropped, so the array holds only
            // recognised categories, in list order.
            MailItemTransactionCategory category = enumValue(MailItemTransactionCategory.class, name, null);
            if (category != null) {
                categories.add(category);
            }
        }
        // toArray with a zero-length array returns a new array sized to the list, so nothing
        // recognised gives a zero-length array.
        return categories.toArray(new MailItemTransactionCategory[0]);
    }

    @Override
    public Map<String, String> getConfigurationUrls() {
        return settings.getMap("configuration_urls");
    }

    @Override
    public String getConfigurationSign() {
        return settings.getString("configuration_sign");
    }

    @Override
    public long getUpdateInterval() {
        return settings.getLong("update_interval", 0L);
    }

    @Override
    public long getCloudInfoRequestInterval() {
        return settings.getLong("cloud_info_request_interval", 0L);
    }

    @Override
    public int getFetchPeriod() {
        // Returned as stored, with no unit conversion here.
        return settings.getInt("fetch_period_seconds", 0);
    }

    @Override
    public String getBehaviorName() {
        return settings.getString("behavior_name");
    }

    @Override
    public String getSegment() {
        return settings.getString("segment");
    }

    @Nullable
    private Pattern pattern(String field) {
        // Shared by the four pattern getters: a null string gives null; otherwise the regex is
        // compiled with no flags on every call.
        String regex = settings.getString(field);
        return regex != null ? Pattern.compile(regex) : null;
    }

    /**
     * The constant named by the value, ignoring case; the default for a missing or unknown name.
     */
    private static <E extends Enum<E>> E enumValue(Class<E> type, @Nullable String name, E defaultValue) {
        // A null name skips the scan and gives the default. Names are compared ignoring case, and
        // the first match in declaration order wins, e.g. for DKIMWarning both null and an unknown
        // name give OFF.
        if (name != null) {
            for (E constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(name)) {
                    return constant;
                }
            }
        }
        return defaultValue;
    }

    private IntegerSettings integerSettings(String field) {
        ConfigurationSettings values = settings.getSettings(field);
        IntegerSettings integerSettings = new IntegerSettings();
        // Each of the four values is set only when present, so an absent one keeps the value
        // IntegerSettings starts with rather than being set to 0.
        if (values.contains("first")) {
            integerSettings.setFirst(values.getInt("first", 0));
        }
        if (values.contains("second")) {
            integerSettings.setSecond(values.getInt("second", 0));
        }
        if (values.contains("third")) {
            integerSettings.setThird(values.getInt("third", 0));
        }
        if (values.contains("fourth")) {
            integerSettings.setFourth(values.getInt("fourth", 0));
        }
        return integerSettings;
    }

    private MassOperationConfig massOperation(String field) {
        ConfigurationSettings values = settings.getSettings(field);
        List<MassOperation> operations = new ArrayList<>();
        for (String name : values.<String>getList("operations")) {
            // Names are mapped in order, one operation per name, with duplicates kept.
            operations.add(MassOperation.from(name));
        }
        // The main operation falls back to EDIT's name when absent, so from is given a name in
        // that case.
        return new MassOperationConfig(MassOperation.from(values.getString("operation", MassOperation.EDIT.name())), operations);
    }

    private static Set<CategoryChangeBehavior.ViewType> viewTypes(List<String> names) {
        Set<CategoryChangeBehavior.ViewType> types = new HashSet<>();
        for (String name : names) {
            // Unknown names are dropped through the null default. The set is a HashSet, so
            // duplicates collapse.
            CategoryChangeBehavior.ViewType type = enumValue(CategoryChangeBehavior.ViewType.class, name, null);
            if (type != null) {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * No toolbar groups are read from the configuration, so every bar keeps its built-in menu.
     */
    @Override
    public Map<BarPlace, ActionMenuGroups> getBarPlaceGroups() {
        return Collections.emptyMap();
    }

    @Override
    public List<PlateRule> getPlateRules() {
        // No plate rules are read from the configuration; the result is an empty immutable list.
        return Collections.emptyList();
    }

    @Override
    public List<PlateRule> getNotificationPromoRules() {
        // Without the section the result is empty. With it, MuteNotificationPlatesMapper builds
        // the rules from the section using the plates config and a clock.
        if (!settings.contains("mute_notification_plate")) {
            return Collections.emptyList();
        }
        return new MuteNotificationPlatesMapper(platesConfig, new TimeUtils.Clock()).buildMuteNotificationPlates(
                new MuteNotificationPlateSettings(settings.getSettings("mute_notification_plate")));
    }

    @Override
    public boolean isNotificationPromoEnabled() {
        return settings.getBoolean("notification_promo_enabled", false);
    }

    @Override
    public boolean isMuteNotificationPlateEnabled() {
        return settings.getBoolean("mute_notification_plate_enabled", false);
    }

    @Override
    public Collection<Plate> getPlates() {
        // No plates are read from the configuration; the result is an empty immutable list.
        return Collections.emptyList();
    }

    @Override
    public String getDkimHelpUrl() {
        return settings.getString("dkim_help_url");
    }

    @Override
    public String getDkimInfoUrl() {
        return settings.getString("dkim_info_url");
    }

    @Override
    public String getUnsubscribeDialogTitle() {
        return settings.getString("unsubscribe_dialog_title");
    }

    @Override
    public String getUnsubscribeDialogMessage() {
        return settings.getString("unsubscribe_dialog_message");
    }

    @Override
    public boolean isUnsubscribeDialogEnabled() {
        return settings.getBoolean("unsubscribe_dialog_enabled", false);
    }

    @Override
    public boolean isAddContactEnabled() {
        return settings.getBoolean("add_contact_enabled", false);
    }

    @Override
    public boolean isAmpEnabled() {
        return settings.getBoolean("amp_enabled", false);
    }

    @Override
    public boolean isMixedContentAllowed() {
        return settings.getBoolean("mixed_content_allowed", false);
    }

    @Override
    public boolean isMuteAvailable() {
        return settings.getBoolean("mute_available", false);
    }

    @Override
    public boolean isTopBannerEnabled() {
        return settings.getBoolean("top_banner_enabled", false);
    }

    @Override
    public boolean isMassOperationsEnabled() {
        return settings.getBoolean("mass_operations_enabled", false);
    }

    @Override
    public List<String> getTransportStrategies() {
        // Returned as ConfigurationSettings gives it, with no filtering.
        return settings.getList("transport_strategies");
    }
}
