package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The stub server's view reports of a media or of a channel's program: each one accepted is kept in
 * {@link #reports}; past stubs/data/views.json's reports_per_minute for one media or program the
 * answer is 429 (too many requests).
 */
public class ViewsRoutes {
    /** The reports accepted, in order: the body's fields and the "target" path. */
    public final List<JsonObject> reports = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();

    ViewsRoutes(StubServer server) {
        StubServer.Handler report = (path, request) -> record(path.group(1), request.getBody().readUtf8());
        server.route("POST", "/([^/]+/[^/]+)/views", report);
        server.route("POST", "/(channels/[^/]+/programs/[^/]+)/views", report);
    }

    private synchronized MockResponse record(String target, String body) {
        int limit = StubServer.data("views").get("reports_per_minute").getAsInt();
        long now = System.currentTimeMillis();
        int recent = 0;
        for (int i = 0; i < reports.size(); i++) {
            if (reports.get(i).get("target").getAsString().equals(target) && now - times.get(i) < 60000) {
                recent++;
            }
        }
        if (recent >= limit) {
            return StubServer.json(429, new JsonObject());
        }
        JsonObject report = new Gson().fromJson(body, JsonObject.class);
        report.addProperty("target", target);
        reports.add(report);
        times.add(now);
        return StubServer.json(new JsonObject());
    }
}
