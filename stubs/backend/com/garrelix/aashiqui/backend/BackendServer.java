/*
 * Stands in for the app's REST backend (http://api.app.example/..., every request built in
 * controllers/AppController.java). A JDK HttpServer on 127.0.0.1 that the app reaches as an HTTP
 * proxy: with http.proxyHost=127.0.0.1 / http.proxyPort=<port> set in the JVM, the app's absolute
 * URLs arrive here and are routed on their path (see BackendApi for the endpoints). Uploaded files
 * are kept in a temp folder and served back at http://api.app.example/uploads/<name>.
 *
 * Run it alone (port 0 or none = any free port):
 *   mvn test-compile exec:java -Dexec.classpathScope=test \
 *       -Dexec.mainClass=com.garrelix.aashiqui.backend.BackendServer -Dexec.args=<port>
 *   curl -x 127.0.0.1:<port> http://api.app.example/users/signup -F 'json={"userName":"ann","password":"pw"}'
 */
package com.garrelix.aashiqui.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP side of the backend replacement: binds to loopback, parses JSON and multipart/form-data
 * bodies, serves uploads and hands every other request to {@link BackendApi}.
 */
public class BackendServer {

    /** Host name the app's URLs use; uploaded files are served under it. */
    public static final String BASE_URL = "http://api.app.example/";

    private final HttpServer server;
    private final Path uploadDir;
    private final BackendApi api;

    /**
     * Creates the server bound to 127.0.0.1.
     *
     * @param port the port, 0 for any free one
     * @throws IOException when the port cannot be bound or the upload folder not created
     */
    public BackendServer(int port) throws IOException {
        uploadDir = Files.createTempDirectory("backend-uploads");
        uploadDir.toFile().deleteOnExit();
        api = new BackendApi(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts answering requests. */
    public void start() {
        server.start();
    }

    /** Stops the server and clears the proxy setting when it points at this server. */
    public void stop() {
        server.stop(0);
        if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** @return the bound port */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Starts a server and points the JVM's HTTP proxy setting at it, so the app's
     * http://api.app.example/ URLs reach it.
     *
     * @param port the port, 0 for any free one
     * @return the started server
     * @throws IOException when the server cannot be created
     */
    public static BackendServer startWithProxy(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        return backend;
    }

    /**
     * Runs the server alone until the process is ended.
     *
     * @param args optional port (default 0 = any free port)
     * @throws IOException when the server cannot be created
     */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        backend.start();
        System.out.println("Backend replacement listening on 127.0.0.1:" + backend.getPort()
                + " (use it as the HTTP proxy for " + BASE_URL + ")");
    }

    /**
     * Stores an uploaded file and returns its public URL.
     */
    String saveUpload(BackendApi.Upload upload, String prefix) throws IOException {
        String original = upload.fileName == null ? "" : upload.fileName;
        int dot = original.lastIndexOf('.');
        String ext = dot >= 0 ? original.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : "";
        String name = prefix + "_" + api.nextUploadNumber() + ext;
        Files.write(uploadDir.resolve(name), upload.data);
        return BASE_URL + "uploads/" + name;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            path = path == null ? "" : path.replaceFirst("^/+", "");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("uploads/")) {
                serveUpload(exchange, path.substring("uploads/".length()));
                return;
            }
            JsonObject answer;
            try {
                answer = api.handle(path, exchange.getRequestHeaders().getFirst("AUTHTOKEN"),
                        parseBody(exchange.getRequestHeaders().getFirst("Content-Type"), body));
            } catch (RuntimeException | IOException e) {
                answer = BackendApi.fail(BackendApi.BAD_REQUEST, "Bad request: " + e.getMessage());
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private void serveUpload(HttpExchange exchange, String name) throws IOException {
        Path file = uploadDir.resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String type = URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }

    /**
     * Reads the request: the raw body as JSON, or for multipart/form-data the "json" text part
     * and the file parts.
     */
    private static BackendApi.Request parseBody(String contentType, byte[] body) {
        BackendApi.Request request = new BackendApi.Request();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            Map<String, BackendApi.Upload> parts = parseMultipart(contentType, body);
            BackendApi.Upload json = parts.remove("json");
            request.json = parseJson(json == null ? "" : new String(json.data, StandardCharsets.UTF_8));
            request.files.putAll(parts);
        } else {
            request.json = parseJson(new String(body, StandardCharsets.UTF_8));
        }
        return request;
    }

    private static JsonObject parseJson(String text) {
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, BackendApi.Upload> parseMultipart(String contentType, byte[] body) {
        Map<String, BackendApi.Upload> parts = new LinkedHashMap<>();
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase().startsWith("boundary=")) {
                boundary = param.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new IllegalArgumentException("multipart without boundary");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = dispositionParam(line, "name");
                    fileName = dispositionParam(line, "filename");
                }
            }
            if (name != null) {
                BackendApi.Upload upload = new BackendApi.Upload();
                upload.fileName = fileName;
                upload.data = data;
                parts.put(name, upload);
            }
            pos = next;
        }
        return parts;
    }

    private static String dispositionParam(String line, String key) {
        for (String param : line.split(";")) {
            param = param.trim();
            if (param.startsWith(key + "=")) {
                return param.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
