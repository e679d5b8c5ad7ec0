// Stand-in for the HttpDNS SDK's DNS server (reached through httpServerIps in the SDK's
// http-dns-config preferences, as address()), on 127.0.0.1 and a free port. It answers a lookup
// with the host asked and the addresses its caller hands it; it holds no config to hand out, so it
// refuses the config query (code 1).
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpDnsServer {
    private HttpServer server;
    private volatile String[] ips = new String[0];
    private volatile int ttl = 60;
    /** Each host asked. */
    public final List<String> askedHosts = new CopyOnWriteArrayList<>();

    public HttpDnsServer start() throws IOException {
        server = Http.server();
        server.createContext("/v1/d", exchange -> {
            String host = "";
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                if (pair.startsWith("host=")) {
                    host = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            askedHosts.add(host);
            try {
                JSONObject answer = new JSONObject().put("host", host).put("ips", new JSONArray(ips)).put("ttl", ttl);
                Http.reply(exchange, 200, answer.toString());
            } catch (Exception e) {
                Http.reply(exchange, 500, new byte[0]);
            }
        });
        server.createContext("/v1/config", exchange -> Http.reply(exchange, 200, "{\"code\":1}"));
        server.start();
        return this;
    }

    /** The addresses each host resolves to, and for how long (seconds). */
    public HttpDnsServer answer(int ttl, String... ips) {
        this.ttl = ttl;
        this.ips = ips;
        return this;
    }

    /** host:port, as httpServerIps takes it. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
