/*
 * Stand-in for the SDK's servers, which can't be had: the statistics server (logs and its config),
 * the crash-report upload, and the customer-service image upload and reply list.
 * It keeps and prints every request, and answers from its settings file
 * (stubs/server-settings.json, or -Dstandin.settings=...).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    private static final File FILES = new File("target/standin-files");
    private static StandInServer running;

    private final HttpServer server;
    private final JsonObject settings;
    private final Map<String, List<String>> received = new HashMap<>();

    public static synchronized StandInServer start() {
        if (running == null) {
            running = new StandInServer();
        }
        return running;
    }

    private StandInServer() {
        try {
            String path = System.getProperty("standin.settings", "stubs/server-settings.json");
            settings = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), JsonObject.class);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", settings.get("port").getAsInt()), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: " + e, e);
        }
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[stand-in] listening on 127.0.0.1:" + settings.get("port").getAsInt());
    }

    public void stop() {
        synchronized (StandInServer.class) {
            server.stop(0);
            if (running == this) {
                running = null;
            }
        }
    }

    public List<String> received(String path) {
        synchronized (received) {
            return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        // Multipart bodies are kept as ISO-8859-1 text, so every byte stays one char.
        String text = new String(body, isMultipart(ex) ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        synchronized (received) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(text);
        }
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path + " headers=" + ex.getRequestHeaders().entrySet()
                + (isMultipart(ex) ? " multipart " + body.length + " bytes" : " body=" + text));
        String reply;
        if (path.equals("/statistics/log")) {
            reply = settings.get("statistics").toString();
        } else if (path.equals("/logmonitor/sdk/upload/crash")) {
            Map<String, String[]> parts = parts(ex, text);
            String[] file = parts.get("uploadFile");
            if (file != null) {
                save(file[0], file[1]);
            }
            reply = "{\"status\":\"0\"}";
        } else if (path.equals("/opservice/upload")) {
            reply = imageUpload(parts(ex, text));
        } else if (path.equals("/opservice/reply")) {
            JsonObject json = new JsonObject();
            json.addProperty("status", "0");
            json.add("data", settings.get("replies"));
            reply = json.toString();
        } else {
            answer(ex, 404, "{}");
            return;
        }
        System.out.println("[stand-in] answer " + reply);
        answer(ex, 200, reply);
    }

    /** Checks encryptKey == Base64(DES(filename + size)) with the secret of the settings. */
    private String imageUpload(Map<String, String[]> parts) {
        String[] file = parts.get("uploadFile");
        String[] json = parts.get("jsonStr");
        try {
            String key = new Gson().fromJson(json[1], JsonObject.class).get("encryptKey").getAsString();
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(settings.get("secretKey").getAsString().getBytes(StandardCharsets.UTF_8), "DES"));
            String name = new File(file[0]).getName();
            byte[] expected = des.doFinal((file[0] + file[1].length()).getBytes(StandardCharsets.UTF_8));
            if (key.equals(java.util.Base64.getEncoder().encodeToString(expected))) {
                save(name, file[1]);
                return "{\"status\":\"0\",\"url\":\"http://127.0.0.1:" + settings.get("port").getAsInt() + "/opservice/files/" + name + "\"}";
            }
        } catch (Exception e) {
            System.out.println("[stand-in] upload refused: " + e);
        }
        return "{\"status\":\"1\",\"msg\":\"bad key\"}";
    }

    private static boolean isMultipart(HttpExchange ex) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        return type != null && type.startsWith("multipart/");
    }

    /** The parts by name: {filename or null, content as ISO-8859-1 text}. */
    private static Map<String, String[]> parts(HttpExchange ex, String text) {
        Map<String, String[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            int fn = head.indexOf("filename=\"");
            String fileName = fn < 0 ? null : head.substring(fn + 10, head.indexOf('"', fn + 10));
            parts.put(head.substring(name + 6, head.indexOf('"', name + 6)), new String[] { fileName, content });
        }
        return parts;
    }

    private static void save(String fileName, String content) throws IOException {
        FILES.mkdirs();
        File file = new File(FILES, new File(fileName).getName());
        Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        System.out.println("[stand-in] saved " + file + " (" + file.length() + " bytes)");
    }

    private static void answer(HttpExchange ex, int code, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // No kept-alive connections: a restarted server leaves no stale ones with the clients.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }
}
