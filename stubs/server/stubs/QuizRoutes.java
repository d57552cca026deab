package stubs;

import com.google.gson.JsonObject;

/**
 * The stub server's quizzes: a quiz by id, from stubs/data/quizzes.json.
 */
class QuizRoutes {

    static void register(StubServer server) {
        server.route("GET", "/quizzes/([^/]+)\\.json", (path, request) -> {
            JsonObject quizzes = StubServer.data("quizzes");
            String id = path.group(1);
            return quizzes.has(id) ? StubServer.json(quizzes.get(id)) : StubServer.notFound();
        });
    }
}
