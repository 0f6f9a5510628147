// Stand-in for the upload server PersonalCenter posts head images to and for the hosts the head
// images, alarm snapshots and update APK are loaded from: a loopback HTTP server that keeps
// multipart uploads and serves files.
package com.renrifen.smartlock.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer {
    /** Paths of head images (HEADS + user_id + "/" + file) and of a lock's snapshots (ALARMS + serial + "/" + file). */
    public static final String HEADS = "userIcon/", ALARMS = "alarmImg/";
    private static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fields = new ConcurrentHashMap<>();

    public FileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** URL of a file served here; a POST to any URL here is an upload. */
    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    public void put(String name, byte[] data) {
        files.put(name, data);
    }

    /** A snapshot the lock took, served at the alarm path. */
    public void snapshot(String serial, String name, byte[] data) {
        files.put(ALARMS + serial + "/" + name, data);
    }

    /** A stored file, uploaded or put, by its file name. */
    public byte[] file(String name) {
        return files.get(name);
    }

    /** The last value posted for a text field. */
    public String field(String name) {
        return fields.get(name);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] reply = null;
        if ("POST".equals(ex.getRequestMethod())) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            // ISO-8859-1 maps each byte to one char, so file bytes survive the string split.
            String body = new String(read(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher m = DISPOSITION.matcher(part);
                if (head < 0 || !m.find()) {
                    continue;
                }
                String content = part.substring(head + 4, part.length() - 2);
                if (m.group(3) != null) {
                    byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
                    files.put(m.group(3), data);
                    files.put(HEADS + fields.get("user_id") + "/" + m.group(3), data);
                    reply = ("{\"status\":0,\"file\":\"" + m.group(3) + "\"}").getBytes(StandardCharsets.UTF_8);
                } else {
                    fields.put(m.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            reply = files.get(ex.getRequestURI().getPath().substring(1));
        }
        ex.sendResponseHeaders(reply == null ? (ex.getRequestMethod().equals("POST") ? 400 : 404) : 200,
                reply == null ? -1 : reply.length);
        if (reply != null) {
            ex.getResponseBody().write(reply);
        }
        ex.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
