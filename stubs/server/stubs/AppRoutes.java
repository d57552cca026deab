package stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The stub server's instance (stubs/data/instance.json) and the signed addresses of what the
 * player plays: the HLS stream of PlayerRoutes for a video, audio or channel, else the media's
 * page, each with a new signature.
 */
public class AppRoutes {
    /** The addresses signed, in order. */
    public final List<String> signed = new ArrayList<>();

    AppRoutes(StubServer server) {
        server.route("GET", "/info\\.json", (path, request) -> StubServer.json(StubServer.data("instance")));
        server.route("GET", "/([^/]+)/([^/]+)/retrieve", (path, request) -> {
            boolean stream = path.group(1).matches("videos|audios|channels");
            String file = stream ? "hls/stream.m3u8" : path.group(1) + "/" + path.group(2) + ".html";
            String url = request.getRequestUrl().resolve("/" + file + "?sign=" + UUID.randomUUID()).toString();
            synchronized (signed) {
                signed.add(url);
            }
            JsonObject link = new JsonObject();
            link.addProperty("url", url);
            return StubServer.json(link);
        });
    }
}
