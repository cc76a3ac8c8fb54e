/*
 * Looks up each top-level JSON key in a fixed table of field types, converts the value to that
 * type's settings form and collects the accepted pairs into a new ConfigurationSettings. parse
 * drives the loop and readField picks a converter by type. The typed readers return null to signal
 * a mismatch, and parse turns that into one error report for the field. Nested objects go through
 * readObject and readValue with no type table. The only shared state is the static table, filled
 * once when the class loads and only read afterwards.
 */
package ru.pelraro.mailapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a configuration JSON into {@link ConfigurationSettings}. Each known field is checked
 * against its type: a field of another type is left out and reported to the error listener, so its
 * value comes from a configuration of lower priority. Unknown fields are ignored. An entry of an
 * object list without its key field makes the whole configuration unusable.
 */
public class ConfigurationParser {

    /**
     * Each constant selects one branch of readField. Its lower-cased name also becomes the type
     * word in the error reason, so STRING_LIST gives "not a string_list".
     */
    enum FieldType {
        BOOLEAN, INT, LONG, STRING, STRING_LIST, LONG_LIST, STRING_MAP, OBJECT, OBJECT_LIST
    }

    /**
     * One table entry: the type a value must have and, for object lists, the key every entry must
     * carry. Both are fixed once built.
     */
    static class Field {
        final FieldType type;
        /**
         * For an object list: the field every entry must have.
         */
        final String requiredKey;

        /**
         * With no required key, an object list built this way only checks that each entry is a
         * JSON object.
         */
        Field(FieldType type) {
            this(type, null);
        }

        Field(FieldType type, String requiredKey) {
            this.type = type;
            this.requiredKey = requiredKey;
        }
    }

    /**
     * Sent as the action taken for every rejected field, because parse drops that value and goes
     * on with the next key.
     */
    private static final String ACTION_IGNORED = "field ignored";

    /**
     * Keyed by the exact top-level JSON name. parse skips any key missing from this map without
     * reporting it.
     */
    private static final Map<String, Field> FIELDS = new HashMap<>();

    static {
        // Registration order has no effect: lookups go by name, and parsing follows the JSON's own
        // key order.
        FIELDS.put("login_form_visible", new Field(FieldType.BOOLEAN));
        FIELDS.put("pin_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("default_folder", new Field(FieldType.STRING));
        FIELDS.put("help_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("signature_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("attachments_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("calendar_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("search_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("mass_operations_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("promo_url", new Field(FieldType.STRING));
        FIELDS.put("sound_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("vibration_enabled", new Field(FieldType.BOOLEAN));
        // INT accepts only values org.json holds as Integer. A value it holds as Long or Double is
        // rejected with the reason "not a int".
        FIELDS.put("max_accounts", new Field(FieldType.INT));
        FIELDS.put("theme_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("onboarding_enabled", new Field(FieldType.BOOLEAN));
        // LONG accepts both Integer and Long values and widens them to long, so 1500 held as an
        // Integer is stored as 1500L.
        FIELDS.put("start_time", new Field(FieldType.LONG));
        FIELDS.put("end_time", new Field(FieldType.LONG));
        FIELDS.put("review_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("rate_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("version", new Field(FieldType.STRING));
        FIELDS.put("timeout_millis", new Field(FieldType.LONG));
        FIELDS.put("compact_mode", new Field(FieldType.BOOLEAN));
        FIELDS.put("multi_select_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("swipe_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("logging_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("server_url", new Field(FieldType.STRING));
        FIELDS.put("api_key", new Field(FieldType.STRING));
        FIELDS.put("notifications_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("background_sync_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("plates_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("auto_complete_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("labels_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("dark_theme_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("build_type", new Field(FieldType.STRING));
        FIELDS.put("debug_menu_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("crash_reporting_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("analytics_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("push_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("offline_mode_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("language", new Field(FieldType.STRING));
        FIELDS.put("sync_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("folder_sync_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("contacts_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("gdpr_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("redirect_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("tablet_layout", new Field(FieldType.BOOLEAN));
        FIELDS.put("rating_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("preview_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("support_email", new Field(FieldType.STRING));
        FIELDS.put("support_phone", new Field(FieldType.STRING));
        FIELDS.put("support_url", new Field(FieldType.STRING));
        FIELDS.put("restore_key_screen", new Field(FieldType.STRING));
        FIELDS.put("terms_link", new Field(FieldType.STRING));
        FIELDS.put("privacy_policy_link", new Field(FieldType.STRING));
        FIELDS.put("license_summary_link", new Field(FieldType.STRING));
        FIELDS.put("auth_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("read_only", new Field(FieldType.BOOLEAN));
        FIELDS.put("retry_count", new Field(FieldType.INT));
        FIELDS.put("page_size", new Field(FieldType.INT));
        FIELDS.put("batch_size", new Field(FieldType.INT));
        FIELDS.put("theme_name", new Field(FieldType.STRING));
        FIELDS.put("limit", new Field(FieldType.INT));
        FIELDS.put("location_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("cache_timeout", new Field(FieldType.LONG));
        FIELDS.put("resource_cache_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("imap_settings", new Field(FieldType.STRING));
        FIELDS.put("custom_headers_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("sign_up_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("recovery_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("bar_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("plate_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("list_preview_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("package_check_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("auto_update_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("beta_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("compression_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("open_links_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("version_code", new Field(FieldType.INT));
        FIELDS.put("rtl", new Field(FieldType.BOOLEAN));
        FIELDS.put("hidden", new Field(FieldType.BOOLEAN));
        FIELDS.put("multi_account", new Field(FieldType.BOOLEAN));
        FIELDS.put("new_ui", new Field(FieldType.BOOLEAN));
        FIELDS.put("legacy_mode", new Field(FieldType.BOOLEAN));
        FIELDS.put("fast_login_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("offline_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("internal_build", new Field(FieldType.BOOLEAN));
        FIELDS.put("region", new Field(FieldType.STRING));
        FIELDS.put("color_scheme", new Field(FieldType.INT));
        FIELDS.put("strict_ssl", new Field(FieldType.BOOLEAN));
        FIELDS.put("account_type_pattern", new Field(FieldType.STRING));
        FIELDS.put("strict_account_type_pattern", new Field(FieldType.STRING));
        FIELDS.put("code_auth_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("smart_lock_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("account_manager_enabled", new Field(FieldType.BOOLEAN));
        // STRING_LIST needs every element to be a string; a single non-string element drops the
        // whole list.
        FIELDS.put("domains_for_sign_in_suggests", new Field(FieldType.STRING_LIST));
        FIELDS.put("account_manager_types_for_sign_in_suggests", new Field(FieldType.STRING_LIST));
        FIELDS.put("swipe_delete_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("dkim_warning", new Field(FieldType.STRING));
        FIELDS.put("account_pattern", new Field(FieldType.STRING));
        FIELDS.put("folder_pattern", new Field(FieldType.STRING));
        FIELDS.put("filter_pattern", new Field(FieldType.STRING));
        FIELDS.put("gibdd_plate_skin", new Field(FieldType.STRING));
        FIELDS.put("server_name", new Field(FieldType.STRING));
        FIELDS.put("thread_view_action_mode", new Field(FieldType.STRING));
        FIELDS.put("ads_management", new Field(FieldType.STRING));
        FIELDS.put("configuration_sign", new Field(FieldType.STRING));
        FIELDS.put("behavior_name", new Field(FieldType.STRING));
        FIELDS.put("segment", new Field(FieldType.STRING));
        FIELDS.put("expiration_date", new Field(FieldType.LONG));
        FIELDS.put("update_interval", new Field(FieldType.LONG));
        FIELDS.put("fetch_period_seconds", new Field(FieldType.INT));
        FIELDS.put("hidden_folders", new Field(FieldType.STRING_LIST));
        FIELDS.put("case_insensitive_names", new Field(FieldType.STRING_LIST));
        FIELDS.put("emoji_list", new Field(FieldType.STRING_LIST));
        FIELDS.put("sound_keys", new Field(FieldType.STRING_LIST));
        FIELDS.put("distributors", new Field(FieldType.STRING_LIST));
        FIELDS.put("pay_from_letter_plates", new Field(FieldType.STRING_LIST));
        FIELDS.put("regex_patterns", new Field(FieldType.STRING_LIST));
        FIELDS.put("accounts", new Field(FieldType.STRING_LIST));
        FIELDS.put("domains", new Field(FieldType.STRING_LIST));
        FIELDS.put("tags", new Field(FieldType.STRING_LIST));
        FIELDS.put("transaction_categories", new Field(FieldType.STRING_LIST));
        // LONG_LIST elements must be Integer or Long; each is widened to long.
        FIELDS.put("ids", new Field(FieldType.LONG_LIST));
        FIELDS.put("folder_ids", new Field(FieldType.LONG_LIST));
        // STRING_MAP needs every value to be a string, so a nested object or a JSON null as a
        // value rejects the whole map.
        FIELDS.put("patterns", new Field(FieldType.STRING_MAP));
        FIELDS.put("headers", new Field(FieldType.STRING_MAP));
        FIELDS.put("configuration_urls", new Field(FieldType.STRING_MAP));
        // OBJECT fields have no schema: any JSON object is accepted, whatever keys it holds.
        FIELDS.put("promo_settings", new Field(FieldType.OBJECT));
        FIELDS.put("feature_flags", new Field(FieldType.OBJECT));
        FIELDS.put("meta_thread", new Field(FieldType.OBJECT));
        FIELDS.put("int_pairs", new Field(FieldType.OBJECT));
        FIELDS.put("ui_config", new Field(FieldType.OBJECT));
        FIELDS.put("integer_settings", new Field(FieldType.OBJECT));
        FIELDS.put("primary_integer_settings", new Field(FieldType.OBJECT));
        FIELDS.put("secondary_integer_settings", new Field(FieldType.OBJECT));
        FIELDS.put("category_change_behavior", new Field(FieldType.OBJECT));
        FIELDS.put("label_settings", new Field(FieldType.OBJECT));
        FIELDS.put("main_mass_operation", new Field(FieldType.OBJECT));
        FIELDS.put("backup_mass_operation", new Field(FieldType.OBJECT));
        FIELDS.put("primary_mass_operation", new Field(FieldType.OBJECT));
        FIELDS.put("secondary_mass_operation", new Field(FieldType.OBJECT));
        FIELDS.put("tertiary_mass_operation", new Field(FieldType.OBJECT));
        FIELDS.put("quaternary_mass_operation", new Field(FieldType.OBJECT));
        FIELDS.put("notification_smart_replies", new Field(FieldType.OBJECT));
        FIELDS.put("prefetch", new Field(FieldType.OBJECT));
        FIELDS.put("two_step_auth", new Field(FieldType.OBJECT));
        FIELDS.put("list_display_settings", new Field(FieldType.OBJECT));
        FIELDS.put("configuration_flags", new Field(FieldType.OBJECT));
        FIELDS.put("promo_feature_config", new Field(FieldType.OBJECT));
        FIELDS.put("quick_actions_tutorial", new Field(FieldType.OBJECT));
        FIELDS.put("edit_mode_tutorial", new Field(FieldType.OBJECT));
        FIELDS.put("dimension_limits", new Field(FieldType.OBJECT));
        FIELDS.put("sync_intervals", new Field(FieldType.OBJECT));
        FIELDS.put("connection_class", new Field(FieldType.OBJECT));
        // These lists name no required key, so they reject only entries that are not objects.
        FIELDS.put("dialog_settings", new Field(FieldType.OBJECT_LIST));
        FIELDS.put("appwall_settings", new Field(FieldType.OBJECT_LIST));
        // An entry without message_type throws rather than being reported. If the third entry
        // lacks it, the exception path is "push_message_rules[2].message_type".
        FIELDS.put("push_message_rules", new Field(FieldType.OBJECT_LIST, "message_type"));
        FIELDS.put("package_checker_items", new Field(FieldType.OBJECT_LIST, "package_name"));
        FIELDS.put("string_resources", new Field(FieldType.OBJECT_LIST, "key"));
        FIELDS.put("drawable_resources", new Field(FieldType.OBJECT_LIST, "key"));
        FIELDS.put("radar_logs_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("mute_notification_plate_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("notification_promo_enabled", new Field(FieldType.BOOLEAN));
        FIELDS.put("mute_notification_plate", new Field(FieldType.OBJECT));
        FIELDS.put("mute_available", new Field(FieldType.BOOLEAN));
    }

    /**
     * Called once for each known field whose value is rejected. It is used without a null check,
     * so it must be non-null whenever any field can fail.
     */
    private final ConfigErrorListener errorListener;

    public ConfigurationParser(ConfigErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Each call returns a new settings object, and an empty JSON object gives empty settings. A
     * RequiredFieldException from an object list ends the whole parse with no settings returned.
     * JSONException can come from the get calls.
     */
    public ConfigurationSettings parse(JSONObject json) throws JSONException, RequiredFieldException {
        ConfigurationSettings settings = new ConfigurationSettings();
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            Field field = FIELDS.get(name);
            // Unknown keys are skipped before any type check, so a misspelt key is ignored and
            // never reported.
            if (field == null) {
                continue;
            }
            // Every type check fails on a JSON null (JSONObject.NULL), so a known field set to
            // null is reported like any other mismatch.
            Object value = readField(name, field, json.get(name));
            // Null is only the mismatch signal: no reader returns null for a valid value, so every
            // stored value is non-null.
            if (value != null) {
                settings.put(name, value);
            } else {
                // Example: "max_accounts": "3" is a String for an INT field. The listener gets
                // ("max_accounts", "not a int", "field ignored") and the key stays unset.
                errorListener.reportParsingError(name, "not a " + field.type.name().toLowerCase(), ACTION_IGNORED);
            }
        }
        return settings;
    }

    /**
     * The value in its settings form, or null when the JSON value is not of the field's type.
     */
    private Object readField(String name, Field field, Object value) throws JSONException, RequiredFieldException {
        // Every current constant has its own case; the default treats any other type as a
        // mismatch.
        switch (field.type) {
            case BOOLEAN:
                // There is no coercion here: neither the string "true" nor the number 1 counts as
                // a boolean.
                return value instanceof Boolean ? value : null;
            case INT:
                return value instanceof Integer ? value : null;
            case LONG:
                // A Double such as 2.5 fails both checks and is rejected, not truncated.
                return value instanceof Integer || value instanceof Long ? ((Number) value).longValue() : null;
            case STRING:
                return value instanceof String ? value : null;
            case STRING_LIST:
                return value instanceof JSONArray ? readList((JSONArray) value, String.class) : null;
            case LONG_LIST:
                return value instanceof JSONArray ? readLongList((JSONArray) value) : null;
            case STRING_MAP:
                return value instanceof JSONObject ? readStringMap((JSONObject) value) : null;
            case OBJECT:
                return value instanceof JSONObject ? readObject((JSONObject) value) : null;
            case OBJECT_LIST:
                // The field name is passed down only to build the path inside a
                // RequiredFieldException.
                return value instanceof JSONArray ? readObjectList(name, field.requiredKey, (JSONArray) value) : null;
            default:
                return null;
        }
    }

    /**
     * Returns null at the first element of the wrong type, so a list is taken whole or not at all.
     * An empty array gives an empty list.
     */
    private static <T> List<T> readList(JSONArray array, Class<T> type) throws JSONException {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            if (!type.isInstance(item)) {
                return null;
            }
            // This cast cannot fail, because isInstance has just succeeded.
            list.add(type.cast(item));
        }
        return list;
    }

    /**
     * Works in two passes: readList first checks that every element is a Number, then each element
     * must also be an Integer or a Long.
     */
    private static List<Long> readLongList(JSONArray array) throws JSONException {
        List<Number> numbers = readList(array, Number.class);
        if (numbers == null) {
            return null;
        }
        List<Long> list = new ArrayList<>();
        for (Number number : numbers) {
            // A fractional value such as 2.5 is a Number but neither Integer nor Long, so the
            // whole list is rejected.
            if (!(number instanceof Integer || number instanceof Long)) {
                return null;
            }
            list.add(number.longValue());
        }
        return list;
    }

    /**
     * The result is a HashMap, so the JSON's key order is not kept.
     */
    private static Map<String, String> readStringMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            // Returning here discards entries already copied, so the field is reported and left
            // out as a whole.
            if (!(value instanceof String)) {
                return null;
            }
            map.put(key, (String) value);
        }
        return map;
    }

    /**
     * A nested object keeps its values as JSON gives them: booleans, numbers, strings, lists and
     * nested objects.
     */
    private static ConfigurationSettings readObject(JSONObject object) throws JSONException {
        // Unlike the typed readers, this never returns null. An OBJECT field is therefore rejected
        // only when the top-level value is not an object.
        ConfigurationSettings settings = new ConfigurationSettings();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are stored exactly as readValue returns them, which includes JSONObject.NULL
            // for a JSON null.
            settings.put(key, readValue(object.get(key)));
        }
        return settings;
    }

    /**
     * Recurses through nested values, turning each JSONObject into ConfigurationSettings and each
     * JSONArray into a List. Anything else, such as Boolean, Integer, Long, Double, String or
     * JSONObject.NULL, is returned unchanged.
     */
    private static Object readValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return readObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // Array elements may mix types; nothing is rejected at this level.
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(readValue(array.get(i)));
            }
            return list;
        }
        return value;
    }

    /**
     * Every entry must be an object. The first non-object makes the method return null, so the
     * field is reported and dropped.
     */
    private static List<ConfigurationSettings> readObjectList(String name, String requiredKey, JSONArray array)
            throws JSONException, RequiredFieldException {
        List<ConfigurationSettings> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            if (!(item instanceof JSONObject)) {
                return null;
            }
            // has only checks that the key is present, so a key mapped to a JSON null passes.
            if (requiredKey != null && !((JSONObject) item).has(requiredKey)) {
                // Throwing instead of returning null makes a keyless entry fail the whole parse,
                // not just this field. Entries already read are thrown away.
                throw new RequiredFieldException(name + "[" + i + "]." + requiredKey);
            }
            // Entries that pass the check are read with no schema, like any OBJECT field.
            list.add(readObject((JSONObject) item));
        }
        return list;
    }
}
