// Stand-in for the speech SDK's online TTS server (reached through the system property
// jovi_vivo_tts_host, as url()). It takes the form the SDK posts (text, speaker...) and answers it
// with the audio its caller hands it, as late as it asks, on 127.0.0.1 and a free port.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TtsServer {
    private HttpServer server;
    private volatile byte[] audio = new byte[0];
    private volatile long latency;
    /** Each request is answered on a thread of its own, so a late answer keeps no other waiting. */
    private final ExecutorService answering = Executors.newCachedThreadPool();
    /** Each form received, URL-decoded. */
    public final List<String> forms = new CopyOnWriteArrayList<>();
    /** When each form arrived (System.currentTimeMillis()), by form. */
    public final Map<String, Long> arrivals = new ConcurrentHashMap<>();

    public TtsServer start() throws IOException {
        server = Http.server();
        server.createContext("/tts", exchange -> {
            String form = URLDecoder.decode(new String(Http.body(exchange), StandardCharsets.UTF_8), "UTF-8");
            arrivals.put(form, System.currentTimeMillis());
            forms.add(form);
            try {
                Thread.sleep(latency);
            } catch (InterruptedException e) {
                return;
            }
            Http.reply(exchange, 200, audio);
        });
        server.setExecutor(answering);
        server.start();
        return this;
    }

    /** The audio each request is answered with. */
    public TtsServer answer(byte[] audio) {
        this.audio = audio;
        return this;
    }

    /** Answers each request this late, as a host that takes that long to synthesize. */
    public TtsServer answerAfter(long millis) {
        latency = millis;
        return this;
    }

    public String url() {
        return Http.base(server) + "/tts";
    }

    public void stop() {
        server.stop(0);
        answering.shutdownNow();
    }
}
