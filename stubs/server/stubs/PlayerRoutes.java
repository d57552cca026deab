package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import java.io.InputStream;

/**
 * The stub server's player files: a media's subtitle list and WebVTT files, from
 * stubs/data/subtitles.json and stubs/data/subtitle.vtt, a media's page (stubs/data/media.json),
 * and the short HLS stream in stubs/data/hls (made with ffmpeg: two seconds of a 440 Hz tone, AAC
 * in two TS segments).
 */
class PlayerRoutes {

    static void register(StubServer server) {
        server.route("GET", "/([^/]+)/([^/]+)/subtitles\\.json", (path, request) -> {
            JsonArray subtitles = subtitles(path.group(1), path.group(2));
            if (subtitles == null) {
                return StubServer.notFound();
            }
            for (JsonElement subtitle : subtitles) {
                JsonObject item = subtitle.getAsJsonObject();
                item.addProperty("url", request.getRequestUrl().resolve(
                        "subtitles/" + item.get("id").getAsString() + ".vtt").toString());
            }
            JsonObject list = new JsonObject();
            list.add("subtitles", subtitles);
            return StubServer.json(list);
        });
        server.route("GET", "/([^/]+)/([^/]+)/subtitles/([^/]+)\\.vtt", (path, request) -> {
            JsonArray subtitles = subtitles(path.group(1), path.group(2));
            for (JsonElement subtitle : subtitles != null ? subtitles : new JsonArray()) {
                if (subtitle.getAsJsonObject().get("id").getAsString().equals(path.group(3))) {
                    return file("/subtitle.vtt", "text/vtt");
                }
            }
            return StubServer.notFound();
        });
        server.route("GET", "/([^/]+)/([^/]+)\\.html", (path, request) -> {
            JsonArray medias = StubServer.data("media").getAsJsonArray(path.group(1));
            for (JsonElement media : medias != null ? medias : new JsonArray()) {
                if (media.getAsJsonObject().get("id").getAsString().equals(path.group(2))) {
                    String name = media.getAsJsonObject().get("name").getAsString();
                    return new MockResponse().setHeader("Content-Type", "text/html")
                            .setBody("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>");
                }
            }
            return StubServer.notFound();
        });
        server.route("GET", "/hls/([^/]+)", (path, request) -> file("/hls/" + path.group(1),
                path.group(1).endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t"));
    }

    private static JsonArray subtitles(String collection, String id) {
        JsonObject media = StubServer.data("subtitles").getAsJsonObject(collection);
        return media != null && media.has(id) ? media.getAsJsonArray(id) : null;
    }

    private static MockResponse file(String name, String type) throws Exception {
        try (InputStream in = PlayerRoutes.class.getResourceAsStream(name)) {
            if (in == null) {
                return StubServer.notFound();
            }
            return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().readFrom(in));
        }
    }
}
