// Stand-in for the report server of the vcode usage-reporting SDK (reached through the
// Settings.Global keys com.vivo.vcode_*_key, as base()), on 127.0.0.1 and a free port. It answers
// the rule query with the events its caller names as reported (postType "1": stored and posted by the
// upload job), keeps each upload (unzipped)
// and its query, and accepts it. A file upload's name is kept and answered with a file uri, as late
// as holdFile asks.
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ReportServer {
    private HttpServer server;
    private final JSONArray rules = new JSONArray();
    /** Each upload's body. */
    public final List<String> uploads = new CopyOnWriteArrayList<>();
    /** Each upload's query. */
    public final List<String> uploadQueries = new CopyOnWriteArrayList<>();
    /** Each file upload's file name. */
    public final List<String> files = new CopyOnWriteArrayList<>();
    private final Map<String, Long> fileHolds = new ConcurrentHashMap<>();

    public ReportServer start() throws IOException {
        server = Http.server();
        server.createContext("/api/v1/rule/get.do", exchange -> {
            Http.body(exchange);
            String answer;
            synchronized (rules) {
                answer = "{\"code\":200,\"data\":" + rules + "}";
            }
            Http.reply(exchange, 200, answer);
        });
        server.createContext("/api/v1/data/reportod", exchange -> {
            uploadQueries.add(exchange.getRequestURI().getQuery());
            uploads.add(new String(Http.body(exchange), StandardCharsets.UTF_8));
            Http.reply(exchange, 200, "{\"code\":200}");
        });
        server.createContext("/api/v1/file/upload", exchange -> {
            String name = exchange.getRequestURI().getQuery().replaceAll("^fn=([^&]*).*$", "$1");
            Http.body(exchange);
            files.add(name);
            // A held answer comes slowly: its head after half the hold, its body after the rest.
            long hold = fileHolds.getOrDefault(name, 0L);
            byte[] answer = ("{\"code\":200,\"data\":\"file/" + name + "\"}").getBytes(StandardCharsets.UTF_8);
            try {
                Thread.sleep(hold / 2);
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().flush();
                Thread.sleep(hold - hold / 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    /** A module whose events are switched on and posted by the upload job over any network. */
    public ReportServer module(String module, String... eventIds) {
        try {
            JSONArray events = new JSONArray();
            for (String eventId : eventIds) {
                events.put(new JSONObject().put("eventId", eventId).put("postSwitch", "1").put("postType", "1")
                        .put("netType", "1").put("security", "-1").put("checkFlag", true));
            }
            synchronized (rules) {
                rules.put(new JSONObject().put("mid", module).put("pstatus", "1").put("cstatus", "1")
                        .put("module", new JSONObject()).put("events", events));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** The answer to an upload of the file named name comes ms later, half of it at a time. */
    public ReportServer holdFile(String name, long ms) {
        fileHolds.put(name, ms);
        return this;
    }

    public String base() {
        return Http.base(server);
    }

    public void stop() {
        server.stop(0);
    }
}
