package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

/**
 * The stub server's program guide, from stubs/data/guide.json: the channels, and each channel's
 * programs on a date (today unless the query gives date=yyyy-mm-dd), placed from its daily
 * schedule, with the programs of the day before that run past midnight.
 */
class GuideRoutes {

    static void register(StubServer server) {
        server.route("GET", "/guide\\.json", (path, request) -> {
            JsonArray list = new JsonArray();
            for (JsonElement channel : StubServer.data("guide").getAsJsonArray("channels")) {
                JsonObject info = channel.getAsJsonObject().deepCopy();
                info.remove("programs");
                list.add(info);
            }
            JsonObject guide = new JsonObject();
            guide.add("list", list);
            return StubServer.json(guide);
        });
        server.route("GET", "/channels/([^/]+)/guide\\.json", (path, request) -> {
            String date = request.getRequestUrl().queryParameter("date");
            LocalDate day = date == null ? LocalDate.now() : LocalDate.parse(date);
            for (JsonElement channel : StubServer.data("guide").getAsJsonArray("channels")) {
                JsonObject info = channel.getAsJsonObject();
                if (info.get("id").getAsString().equals(path.group(1))) {
                    JsonObject guide = new JsonObject();
                    guide.add("list", programs(info, day));
                    return StubServer.json(guide);
                }
            }
            return StubServer.notFound();
        });
    }

    private static JsonArray programs(JsonObject channel, LocalDate day) {
        long dayStart = day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        long dayEnd = day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        JsonArray list = new JsonArray();
        for (LocalDate date : new LocalDate[] {day.minusDays(1), day}) {
            int index = 0;
            for (JsonElement element : channel.getAsJsonArray("programs")) {
                JsonObject program = element.getAsJsonObject();
                long start = date.atTime(LocalTime.parse(program.get("start").getAsString()))
                        .atZone(ZoneId.systemDefault()).toEpochSecond();
                long end = start + 60L * program.get("minutes").getAsInt();
                if (end > dayStart && start < dayEnd) {
                    JsonObject info = new JsonObject();
                    info.addProperty("id", channel.get("id").getAsString() + "-" + date + "-" + index);
                    info.addProperty("title", program.get("title").getAsString());
                    info.addProperty("start_time", start);
                    info.addProperty("end_time", end);
                    list.add(info);
                }
                index++;
            }
        }
        return list;
    }
}
