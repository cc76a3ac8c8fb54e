/*
 * Fetches the Omicron configuration with a request to api/v1/config/omicron and turns the JSON
 * body into a ConfigurationContent. Parsing goes through a ConfigurationParser that reports field
 * problems to a ConfigParsingErrorReporter. The result keeps the raw JSON string beside the parsed
 * form.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.ConfigParsingErrorReporter;
import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.config.dto.JsonConfigurationContent;
import ru.pelraro.mailapp.ConfigurationParser;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;

/**
 * Loads the segment (Omicron) configuration; OK carries it as a {@link ConfigurationContent},
 * parsed as the bundled one is.
 */
@UrlPath(segments = {"api", "v1", "config", "omicron"})
public class AvatarUploadCommand extends BaseServerCommand<OmicronParams, ConfigurationContent> {

    public AvatarUploadCommand(Context context, OmicronParams params) {
        super(context, params);
    }

    @Override
    protected ConfigurationContent onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return parseConfiguration(getContext(), response.getResponseBody());
    }

    // Static, so it needs no command instance. Malformed JSON and a missing required field both
    // end up as PostExecuteException.
    static ConfigurationContent parseConfiguration(Context context, String json) throws NetworkCommand.PostExecuteException {
        try {
            return new JsonConfigurationContent(new ConfigurationParser(new ConfigParsingErrorReporter(context))
                    .parse(new JSONObject(json)), json);
        } catch (JSONException | RequiredFieldException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
