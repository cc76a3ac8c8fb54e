package mailserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The paths of the mail server stand-in that the application's background work calls: the
 * application's start on a device (its id) and the uploaded radar logs, both kept in the order they
 * came. They answer plain, as the legacy paths do.
 */
class BackgroundEndpoints {

    private final List<String> appStarts = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> radarLogs = Collections.synchronizedList(new ArrayList<String>());

    static void register(MailServer server) {
        BackgroundEndpoints e = new BackgroundEndpoints();
        server.plain("/api/v1/stat/app_start", e::appStart);
        server.plain("/api/v1/radar/logs", e::radarLogs);
    }

    private Object appStart(MailServer.Request r) {
        appStarts.add(r.param("udid"));
        return new JSONObject();
    }

    private Object radarLogs(MailServer.Request r) {
        radarLogs.add(r.param("logs"));
        return new JSONObject();
    }
}
