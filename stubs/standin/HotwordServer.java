// Stand-in for the speech SDK's vocabulary (hotword) upload server (reached through the system
// property jovi_vivo_hotword_host, as url()), on 127.0.0.1 and a free port. It keeps each
// uploaded form and answers with the result code its caller hands it (0 accepted); the list it
// holds is the one it accepted last.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HotwordServer {
    private HttpServer server;
    private volatile int code;
    private volatile long firstLatency;
    /** Each upload is answered on a thread of its own, so a late answer keeps no other waiting. */
    private final ExecutorService answering = Executors.newCachedThreadPool();
    /** Each uploaded form, as sent. */
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    /** Each form accepted, in the order of the answers; the server holds the last. */
    public final List<String> accepted = new CopyOnWriteArrayList<>();

    public HotwordServer start() throws IOException {
        server = Http.server();
        server.createContext("/datacollect/upload", exchange -> {
            String body = new String(Http.body(exchange), StandardCharsets.UTF_8);
            bodies.add(body);
            if (bodies.size() == 1) {
                try {
                    Thread.sleep(firstLatency);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (code == 0) {
                accepted.add(body);
            }
            Http.reply(exchange, 200, "{\"code\":" + code + "}");
        });
        server.setExecutor(answering);
        server.start();
        return this;
    }

    /** The result code of each upload from now on. */
    public HotwordServer answer(int code) {
        this.code = code;
        return this;
    }

    /** Answers the first upload this late, as over a slow link, so a later one may overtake it. */
    public HotwordServer answerFirstAfter(long millis) {
        firstLatency = millis;
        return this;
    }

    public String url() {
        return Http.base(server) + "/datacollect/upload";
    }

    public void stop() {
        server.stop(0);
        answering.shutdownNow();
    }
}
