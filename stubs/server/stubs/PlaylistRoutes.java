package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The stub server's playlists: a playlist by id with one page of its media (query media_page),
 * from stubs/data/playlists.json.
 */
class PlaylistRoutes {

    static void register(StubServer server) {
        server.route("GET", "/playlists/([^/]+)\\.json", (path, request) -> {
            JsonObject data = StubServer.data("playlists");
            JsonObject playlist = data.getAsJsonObject("playlists").getAsJsonObject(path.group(1));
            if (playlist == null)
                return StubServer.notFound();
            JsonArray media = playlist.getAsJsonArray("media");
            JsonObject answer = new JsonObject();
            answer.add("playlistInfo", playlist.get("playlistInfo"));
            answer.add("unblocked_media", playlist.get("unblocked_media"));
            answer.add("initial_media", media.get(0));
            answer.add("media", page(media, request.getRequestUrl().queryParameter("media_page"),
                    data.get("per_page").getAsInt(), answer, "media_pagination"));
            return StubServer.json(answer);
        });
    }

    /** The given page (1 when absent) of a list; its position goes into the answer under paginationKey. */
    static JsonArray page(JsonArray all, String page, int perPage, JsonObject answer, String paginationKey) {
        int current = page == null ? 1 : Integer.parseInt(page);
        JsonArray items = new JsonArray();
        for (int i = (current - 1) * perPage; i < Math.min(all.size(), current * perPage); i++)
            items.add(all.get(i));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current", current);
        pagination.addProperty("last", current * perPage >= all.size());
        answer.add(paginationKey, pagination);
        return items;
    }
}
