/*
 * Parses a JSON string into contact fields, cutting each value to 100 characters plus an ellipsis
 * and removing a leading mailto: from the email. Invalid JSON is logged and yields an object whose
 * fields all stay null.
 */
package ru.pelraro.logic.content;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.JsonUtils;

@LogConfig(logLevel = Level.D, logTag = "MailFooter")
public class ContactInfo {

    private final static Log LOG = Log.getLog(ContactInfo.class);

    @Nullable
    private String phone;
    @Nullable
    private String about;
    @Nullable
    private String fax;
    @Nullable
    private String address;
    @Nullable
    private String url;
    @Nullable
    private String name;
    @Nullable
    private String email;

    /**
     * Each key is read with an empty-string default. The JSON names differ from the field names,
     * so telephone fills phone and faxNumber fills fax.
     */
    public static ContactInfo parse(String content) {
        ContactInfo contactInfo = new ContactInfo();
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            LOG.d("error, when parsing contact",e);
            return contactInfo;
        }
        contactInfo.phone = truncate(JsonUtils.optString(json, "telephone", ""));
        contactInfo.about = truncate(JsonUtils.optString(json, "about", ""));
        contactInfo.fax = truncate(JsonUtils.optString(json, "faxNumber", ""));
        contactInfo.address = truncate(JsonUtils.optString(json, "address", ""));
        contactInfo.url = truncate(JsonUtils.optString(json, "url", ""));
        contactInfo.name = truncate(JsonUtils.optString(json, "name", ""));
        contactInfo.email = truncate(JsonUtils.optString(json, "email", ""));
        // The prefix is removed after truncation, so a 110-character mailto: value is first cut to
        // 103 characters, then loses 7, leaving 96.
        if (contactInfo.email.startsWith("mailto:")) {
            contactInfo.email = contactInfo.email.substring("mailto:".length(), contactInfo.email.length());
        }
        return contactInfo;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public String getAbout() {
        return about;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getEmail() {
        return email;
    }


    private static String truncate(String s) {
        // Values of up to 100 characters are kept as they are. Longer ones are cut to 100 and get
        // "...", so a 150-character value becomes 103 characters.
        if (s.length() <= 100) {
            return s;
        }
        return s.substring(0, 100) + "...";
    }
}
