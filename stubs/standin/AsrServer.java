// Stand-in for the speech SDK's ASR websocket server (reached through the system property
// jovi_vivo_ws_host, as url()), on 127.0.0.1 and a free port. It speaks the websocket protocol,
// answers the start frame with "started", counts the audio frames, and sends the text its caller
// hands it as the final result, once a connection has streamed answerAfter() bytes of audio or
// at the end marker. Recognition itself can't be had here: the text is the caller's.
package standin;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AsrServer {
    private ServerSocket serverSocket;
    private volatile String text = "";
    private volatile int answerAfter = Integer.MAX_VALUE;
    /** The request line of the last handshake. */
    public volatile String requestLine;
    /** Each text frame received (the start frames). */
    public final List<String> texts = new CopyOnWriteArrayList<>();
    /** Audio bytes received, end markers left out. */
    public final AtomicInteger audioBytes = new AtomicInteger();
    private final AtomicInteger sessions = new AtomicInteger();

    public AsrServer start() throws IOException {
        serverSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "asr-stand-in");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** The text recognized from each session's audio. */
    public AsrServer answer(String text) {
        this.text = text;
        return this;
    }

    /** Sends the result once a connection has streamed this many audio bytes, without waiting for the end. */
    public AsrServer answerAfter(int bytes) {
        this.answerAfter = bytes;
        return this;
    }

    public String url() {
        return "ws://127.0.0.1:" + serverSocket.getLocalPort() + "/asr/v2";
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** One connection at a time, until the socket is closed. */
    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(15_000);
                session(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
            } catch (Exception e) {
                // connection ended
            }
        }
    }

    private void session(DataInputStream in, OutputStream out) throws Exception {
        String key = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        String line = reader.readLine();
        requestLine = line;
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                key = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        String requestId = "";
        String sid = "sid-" + sessions.incrementAndGet();
        int audio = 0;
        boolean sent = false;
        while (true) {
            int b0 = in.read();
            if (b0 < 0) {
                return;
            }
            int b1 = in.readUnsignedByte();
            long len = b1 & 0x7f;
            if (len == 126) {
                len = in.readUnsignedShort();
            } else if (len == 127) {
                len = in.readLong();
            }
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) {
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) len];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            int opcode = b0 & 0x0f;
            if (opcode == 8) {
                send(out, 0x88, payload);
                return;
            } else if (opcode == 1) {
                String frame = new String(payload, StandardCharsets.UTF_8);
                texts.add(frame);
                requestId = new JSONObject(frame).optString("request_id");
                send(out, 0x81, new JSONObject().put("action", "started").put("sid", sid).put("code", 0).toString()
                        .getBytes(StandardCharsets.UTF_8));
            } else if (opcode == 2) {
                String marker = new String(payload, StandardCharsets.ISO_8859_1);
                boolean end = "--end--".equals(marker);
                if (!end && !"--close--".equals(marker)) {
                    audio += payload.length;
                    audioBytes.addAndGet(payload.length);
                }
                if (!sent && (end || audio >= answerAfter)) {
                    sent = true;
                    JSONObject data = new JSONObject().put("text", text).put("is_last", true);
                    JSONObject result = new JSONObject().put("action", "result").put("type", "asr").put("code", 0)
                            .put("vad_code", 1).put("sid", sid).put("request_id", requestId).put("data", data);
                    send(out, 0x81, result.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static void send(OutputStream out, int head, byte[] payload) throws IOException {
        out.write(head);
        if (payload.length < 126) {
            out.write(payload.length);
        } else {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xff);
        }
        out.write(payload);
        out.flush();
    }
}
