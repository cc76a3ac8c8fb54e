/*
 * File-read command that parses the file text as a JSON configuration into a
 * JsonConfigurationContent holding the parsed settings and the raw text. JSON or required-field
 * errors are logged and give null.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.dto.ConfigurationContent;
import ru.pelraro.config.dto.JsonConfigurationContent;
import ru.pelraro.data.cmd.files.ReadFileCommand;
import ru.pelraro.mailapp.ConfigurationParser;
import ru.pelraro.mailapp.ConfigurationSettings;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ReadConfigurationFromDiskCommand")
public class ReadConfigurationFromDiskCommand extends ReadFileCommand {

    private static final Log LOG = Log.getLog(ReadConfigurationFromDiskCommand.class);

    private Context context;

    public ReadConfigurationFromDiskCommand(Context context, String path) {
        super(path);
        this.context = context;
    }

    @Override
    @Nullable
    protected Object parseContent(String data) {
        // Returns the parsed content, or null when parsing fails.
        return parseConfiguration(data);
    }

    @Nullable
    protected ConfigurationContent parseConfiguration(String jsonSettings) {
        try {
            JSONObject jsonObject = new JSONObject(jsonSettings);
            ConfigurationParser configurationParser = new ConfigurationParser(new ConfigParsingErrorReporter(context));
            ConfigurationSettings settings = configurationParser.parse(jsonObject);
            return new JsonConfigurationContent(settings, jsonSettings);
        } catch (JSONException | RequiredFieldException e) {
            LOG.e("Unable to parse json configuration from disk", e);
        }
        return null;
    }
}
