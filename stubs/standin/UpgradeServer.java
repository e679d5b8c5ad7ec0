// Stand-in for the upgrade server of the upgrade library (reached through the system property
// vivo.upgrade.query.url, as url()), on 127.0.0.1 and a free port. It answers a version query
// with the version its caller offers: stat 210 when that version is newer than the request's
// appVersion, 200 otherwise, as the server does, and then without the file (no size, filename or
// url); the offered file is downloaded from it too.
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UpgradeServer {
    private HttpServer server;
    private volatile JSONObject offer = new JSONObject();
    private volatile byte[] file = new byte[0];
    private volatile int status = 200;
    private volatile int downloadStatus = 200;
    private volatile CountDownLatch downloadHold = new CountDownLatch(0);
    /** Each query's form, as sent. */
    public final List<String> queries = new CopyOnWriteArrayList<>();
    /** The path of each download. */
    public final List<String> downloads = new CopyOnWriteArrayList<>();

    public UpgradeServer start() throws IOException {
        server = Http.server();
        server.createContext("/upgrade/query", exchange -> {
            String form = new String(Http.body(exchange), StandardCharsets.UTF_8);
            queries.add(form);
            if (status != 200) {
                Http.reply(exchange, status, new byte[0]);
                return;
            }
            try {
                long installed = Long.parseLong(formValue(form, "appVersion"));
                boolean newer = offer.optLong("vercode") > installed;
                JSONObject answer = new JSONObject(offer.toString()).put("stat", newer ? 210 : 200);
                if (!newer) {
                    // The latest version is installed: there is no file to offer.
                    answer.remove("size");
                    answer.remove("filename");
                    answer.remove("url");
                }
                Http.reply(exchange, 200, answer.toString());
            } catch (Exception e) {
                Http.reply(exchange, 400, new byte[0]);
            }
        });
        server.createContext("/download/", exchange -> {
            downloads.add(exchange.getRequestURI().getPath());
            try {
                downloadHold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (downloadStatus != 200) {
                Http.reply(exchange, downloadStatus, new byte[0]);
                return;
            }
            Http.reply(exchange, 200, file);
        });
        server.start();
        return this;
    }

    /** The version offered from now on, and its file (downloaded as fileName.apk). */
    public UpgradeServer offer(int level, int versionCode, String versionName, String fileName, String description,
                               byte[] apk) {
        try {
            offer = new JSONObject().put("level", level).put("vercode", versionCode).put("vername", versionName)
                    .put("size", apk.length).put("filename", fileName).put("description", description)
                    .put("url", Http.base(server) + "/download/" + fileName + ".apk");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        file = apk;
        return this;
    }

    /** Answers each query with this HTTP status and no body (200 answers the offer again). */
    public UpgradeServer status(int status) {
        this.status = status;
        return this;
    }

    /** Holds each download (a slow server) until answerDownloads. */
    public UpgradeServer holdDownloads() {
        downloadHold = new CountDownLatch(1);
        return this;
    }

    /** Answers the held downloads and later ones with this HTTP status (200 sends the file). */
    public UpgradeServer answerDownloads(int status) {
        downloadStatus = status;
        downloadHold.countDown();
        return this;
    }

    public String url() {
        return Http.base(server) + "/upgrade/query";
    }

    public void stop() {
        server.stop(0);
    }

    /** The decoded value of a form field, "" when absent. */
    public static String formValue(String form, String key) throws IOException {
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key)) {
                return URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
            }
        }
        return "";
    }
}
