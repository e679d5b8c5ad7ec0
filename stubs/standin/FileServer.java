// Stand-in for the download servers the app fetches files from by URL (festival animations and
// other resources named in server data), on 127.0.0.1 and a free port. It serves the files its
// caller puts at their paths; any other path is 404.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileServer {
    private HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The path of each request. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public FileServer start() throws IOException {
        server = Http.server();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] file = files.get(path);
            Http.reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
        });
        server.start();
        return this;
    }

    /** Serves body at path (starting with "/"). */
    public FileServer put(String path, byte[] body) {
        files.put(path, body);
        return this;
    }

    /** The URL of path on this server. */
    public String url(String path) {
        return Http.base(server) + path;
    }

    public void stop() {
        server.stop(0);
    }
}
