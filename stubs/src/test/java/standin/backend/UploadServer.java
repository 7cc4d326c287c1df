// Stand-in for the Qiniu cloud storage upload host: takes the SDK's form upload (multipart fields token, key,
// file) with a token the backend issued, keeps the bytes in memory and serves them back at GET /<key>.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Hands out upload tokens through newToken, accepts a multipart POST on any path only when it
 * carries one of those tokens, and stores the file part under the form's key. A GET of that key
 * returns the stored bytes, or a JSON 404.
 */
public class UploadServer {

    private final int port;
    private HttpServer http;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public UploadServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(2));
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The uploaded bytes under a key, or null. */
    public byte[] file(String key) {
        return files.get(key);
    }

    /** A fresh upload token in the SDK's format (access key : sign : url-safe base64 of the put policy). */
    String newToken() {
        String policy = "{\"scope\":\"robot\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String token = "standin:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        tokens.add(token);
        return token;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] out;
        if ("GET".equals(ex.getRequestMethod())) {
            String key = ex.getRequestURI().getPath().substring(1);
            out = files.get(key);
            if (out == null) {
                status = 404;
                out = "{\"error\":\"no such file\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                type = key.endsWith(".mp3") ? "audio/mpeg" : key.endsWith(".png") ? "image/png" : "application/octet-stream";
            }
        } else {
            Map<String, byte[]> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), Catalogue.readAll(ex.getRequestBody()));
            String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "";
            String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : "";
            // The token is only looked up among those newToken issued, so the deadline in its
            // policy and its signature are never checked, unlike the real upload host, which
            // rejects expired or forged tokens.
            if (!tokens.contains(token)) {
                status = 401;
                out = "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8);
            } else if (key.isEmpty() || !form.containsKey("file")) {
                status = 400;
                out = "{\"error\":\"key and file are required\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                files.put(key, form.get("file"));
                String hash;
                try {
                    // The hash is a plain SHA-1 in URL-safe base64, unlike the real host's etag,
                    // which puts a marker byte before the SHA-1 digest of a small file.
                    hash = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(form.get("file")));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                out = ("{\"key\":\"" + key.replace("\"", "\\\"") + "\",\"hash\":\"" + hash + "\"}").getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] delim = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;   // after the delimiter and its CRLF
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] value = new byte[next - 2 - (headersEnd + 4)];   // the part ends with CRLF before the delimiter
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
