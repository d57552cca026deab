package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stub server's channels, from stubs/data/channels.json: a channel with its subchannels, a
 * subchannel with one page of its medias (query page), and a subchannel's media with its previous
 * and next media in the whole channel (its subchannels' medias one after another).
 */
class ChannelRoutes {

    static void register(StubServer server) {
        server.route("GET", "/channels/([^/]+)\\.json", (path, request) -> {
            JsonObject channel = channel(path.group(1));
            if (channel == null)
                return StubServer.notFound();
            JsonArray subchannels = new JsonArray();
            for (JsonElement subchannel : channel.getAsJsonArray("subchannels"))
                subchannels.add(subchannel.getAsJsonObject().get("subChannelInfo"));
            JsonObject answer = new JsonObject();
            answer.add("channelInfo", channel.get("channelInfo"));
            answer.add("subchannels", subchannels);
            return StubServer.json(answer);
        });
        server.route("GET", "/channels/([^/]+)/subchannels/([^/]+)\\.json", (path, request) -> {
            JsonObject subchannel = subchannel(channel(path.group(1)), path.group(2));
            if (subchannel == null)
                return StubServer.notFound();
            JsonObject answer = new JsonObject();
            answer.add("subChannelInfo", subchannel.get("subChannelInfo"));
            answer.add("medias", PlaylistRoutes.page(subchannel.getAsJsonArray("medias"),
                    request.getRequestUrl().queryParameter("page"),
                    StubServer.data("channels").get("per_page").getAsInt(), answer, "pagination"));
            return StubServer.json(answer);
        });
        server.route("GET", "/channels/([^/]+)/subchannels/([^/]+)/([^/]+)/([^/]+)\\.json", (path, request) -> {
            JsonObject channel = channel(path.group(1));
            if (subchannel(channel, path.group(2)) == null)
                return StubServer.notFound();
            JsonArray medias = new JsonArray();
            for (JsonElement subchannel : channel.getAsJsonArray("subchannels"))
                medias.addAll(subchannel.getAsJsonObject().getAsJsonArray("medias"));
            for (int i = 0; i < medias.size(); i++) {
                JsonObject media = medias.get(i).getAsJsonObject();
                if (media.get("collection").getAsString().equals(path.group(3)) && media.get("id").getAsString().equals(path.group(4))) {
                    JsonObject answer = new JsonObject();
                    answer.add("info", media);
                    answer.add("previous_media", i > 0 ? medias.get(i - 1) : null);
                    answer.add("next_media", i < medias.size() - 1 ? medias.get(i + 1) : null);
                    return StubServer.json(answer);
                }
            }
            return StubServer.notFound();
        });
    }

    private static JsonObject channel(String id) {
        return StubServer.data("channels").getAsJsonObject("channels").getAsJsonObject(id);
    }

    private static JsonObject subchannel(JsonObject channel, String id) {
        if (channel != null)
            for (JsonElement subchannel : channel.getAsJsonArray("subchannels"))
                if (subchannel.getAsJsonObject().getAsJsonObject("subChannelInfo").get("id").getAsString().equals(id))
                    return subchannel.getAsJsonObject();
        return null;
    }
}
