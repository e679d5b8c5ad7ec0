// Stand-in for the V5 web core's switch server (reached through the system property
// v5.kernelapi.url, as url()), on 127.0.0.1 and a free port. It keeps each query and answers with
// the result code, core switch and host app id its caller hands it.
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V5SwitchServer {
    private HttpServer server;
    private volatile String answer = "{}";
    /** Each query string received. */
    public final List<String> queries = new CopyOnWriteArrayList<>();

    public V5SwitchServer start() throws IOException {
        server = Http.server();
        server.createContext("/v1/get.do", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            Http.reply(exchange, 200, answer);
        });
        server.start();
        return this;
    }

    /** The answer from now on: retcode (0 success), whether the core is switched on, the host app's id. */
    public V5SwitchServer answer(int retcode, boolean on, int appId) {
        try {
            JSONObject entry = new JSONObject().put("switch", on).put("appId", appId);
            answer = new JSONObject().put("retcode", retcode).put("data", new JSONArray().put(entry)).toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public String url() {
        return Http.base(server) + "/v1/get.do";
    }

    public void stop() {
        server.stop(0);
    }
}
