// Stand-in for the speech SDK's online TTS server (reached through the system property
// jovi_vivo_tts_host, as url()). It takes the form the SDK posts (text, speaker...) and answers it
// with the audio its caller hands it, on 127.0.0.1 and a free port.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TtsServer {
    private HttpServer server;
    private volatile byte[] audio = new byte[0];
    /** Each form received, URL-decoded. */
    public final List<String> forms = new CopyOnWriteArrayList<>();

    public TtsServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tts", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                forms.add(URLDecoder.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            }
            byte[] body = audio;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return this;
    }

    /** The audio each request is answered with. */
    public TtsServer answer(byte[] audio) {
        this.audio = audio;
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tts";
    }

    public void stop() {
        server.stop(0);
    }
}
