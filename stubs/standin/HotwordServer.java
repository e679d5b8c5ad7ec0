// Stand-in for the speech SDK's vocabulary (hotword) upload server (reached through the system
// property jovi_vivo_hotword_host, as url()), on 127.0.0.1 and a free port. It keeps each
// uploaded form and answers with the result code its caller hands it (0 accepted).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HotwordServer {
    private HttpServer server;
    private volatile int code;
    /** Each uploaded form, as sent. */
    public final List<String> bodies = new CopyOnWriteArrayList<>();

    public HotwordServer start() throws IOException {
        server = Http.server();
        server.createContext("/datacollect/upload", exchange -> {
            bodies.add(new String(Http.body(exchange), StandardCharsets.UTF_8));
            Http.reply(exchange, 200, "{\"code\":" + code + "}");
        });
        server.start();
        return this;
    }

    /** The result code of each upload from now on. */
    public HotwordServer answer(int code) {
        this.code = code;
        return this;
    }

    public String url() {
        return Http.base(server) + "/datacollect/upload";
    }

    public void stop() {
        server.stop(0);
    }
}
