package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stub server's media lists, by page (query parameter "page", from 1), from
 * stubs/data/media.json: videos, audios, embeds, playlists, events (with their next events), and
 * home, which holds the medias of every kind.
 */
class MediaRoutes {
    private static final String[] KINDS = {"videos", "audios", "embeds", "playlists", "events"};

    static void register(StubServer server) {
        server.route("GET", "/(home|videos|audios|embeds|playlists|events)\\.json", (path, request) -> {
            JsonObject data = StubServer.data("media");
            String kind = path.group(1);
            JsonArray medias = new JsonArray();
            for (String each : KINDS) {
                if (kind.equals("home") || kind.equals(each)) {
                    for (JsonElement media : data.getAsJsonArray(each)) {
                        media.getAsJsonObject().addProperty("collection", each);
                        medias.add(media);
                    }
                }
            }
            String asked = request.getRequestUrl().queryParameter("page");
            int current = asked == null ? 1 : Integer.parseInt(asked);
            int perPage = data.get("per_page").getAsInt();
            JsonArray page = new JsonArray();
            for (int i = (current - 1) * perPage; i < Math.min(current * perPage, medias.size()); i++) {
                page.add(medias.get(i));
            }
            JsonObject pagination = new JsonObject();
            pagination.addProperty("current", current);
            pagination.addProperty("last", current * perPage >= medias.size());
            JsonObject answer = new JsonObject();
            answer.add("medias", page);
            answer.add("pagination", pagination);
            if (kind.equals("events")) {
                answer.add("next_events", data.get("next_events"));
            }
            return StubServer.json(answer);
        });
    }
}
