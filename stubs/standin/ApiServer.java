// Stand-in for the app's JSON API servers: the main API (chat mode, appellation, plugin and script
// lists, access tokens; system property persist.vivo.agent.baseurl) and the playground game host
// (system property playground.host), as base(), on 127.0.0.1 and a free port. It keeps each
// request and answers a path with the JSON its caller hands for it; other paths get the caller's
// default answer, or 404 when there is none.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    private HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private volatile String otherwise;
    /** Each request as path?query. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Each request's body. */
    public final List<String> bodies = new CopyOnWriteArrayList<>();

    public ApiServer start() throws IOException {
        server = Http.server();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + exchange.getRequestURI().getQuery());
            bodies.add(new String(Http.body(exchange), StandardCharsets.UTF_8));
            String answer = answers.getOrDefault(path, otherwise);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            Http.reply(exchange, answer == null ? 404 : 200, answer == null ? "" : answer);
        });
        server.start();
        return this;
    }

    /** Answers requests to path (starting with "/") with json. */
    public ApiServer answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    /** Answers the paths without an answer of their own with json. */
    public ApiServer otherwise(String json) {
        otherwise = json;
        return this;
    }

    /** http://127.0.0.1:port/ */
    public String base() {
        return Http.base(server) + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
