package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend server, which cannot be had here: a MockWebServer on loopback
 * whose dispatcher answers the requests that the app makes, computing each answer from the data
 * files in stubs/data. Each area of the app registers its routes in its own class.
 */
public class StubServer extends Dispatcher {
    private static final Gson GSON = new Gson();
    private static final String SESSION = "_session_id";

    /** Answers one request; the matcher holds the groups of the route's path pattern. */
    public interface Handler {
        MockResponse handle(Matcher path, RecordedRequest request) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    public final MockWebServer server = new MockWebServer();
    public final SubscriptionRoutes subscriptions;
    /** The view reports that the server accepted. */
    public final ViewsRoutes views;
    public final AppRoutes app;
    private final List<Route> routes = new ArrayList<>();

    public StubServer() {
        QuizRoutes.register(this);
        subscriptions = new SubscriptionRoutes(this);
        MediaRoutes.register(this);
        views = new ViewsRoutes(this);
        GuideRoutes.register(this);
        PlaylistRoutes.register(this);
        ChannelRoutes.register(this);
        PlayerRoutes.register(this);
        app = new AppRoutes(this);
        server.setDispatcher(this);
    }

    /** Starts the server and returns its base address, ending with '/'. */
    public String start() throws IOException {
        server.start();
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Answers requests whose method and path (without the query) match. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        MockResponse response = new MockResponse().setResponseCode(404);
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(request.getMethod()) && matcher.matches()) {
                try {
                    response = route.handler.handle(matcher, request);
                } catch (Exception e) {
                    response = new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
                break;
            }
        }
        String cookie = request.getHeader("Cookie");
        if (cookie == null || !cookie.contains(SESSION + "=")) {
            response.addHeader("Set-Cookie", SESSION + "=" + UUID.randomUUID() + "; path=/; HttpOnly");
        }
        return response;
    }

    /** The data file stubs/data/{name}.json. */
    public static JsonObject data(String name) {
        try (Reader reader = new InputStreamReader(
                StubServer.class.getResourceAsStream("/" + name + ".json"), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 200 answer with the given object as JSON. */
    public static MockResponse json(Object body) {
        return json(200, body);
    }

    public static MockResponse json(int code, Object body) {
        String text = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
    }

    public static MockResponse notFound() {
        return json(404, new JsonObject());
    }
}
