// Stand-in for the backend's content store and media host: the catalogue (channels, themes, series with their
// tracks, tags, banners, rings, guides, configuration) from standin/catalogue.json, and the files its URLs name
// (pictures, QR codes, silent audio, web pages), made on request.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Catalogue {

    final JsonObject root;
    final Map<String, JsonObject> series = new LinkedHashMap<>();
    /** course_id -> track, with series_id and course_url added. */
    final Map<String, JsonObject> courses = new LinkedHashMap<>();
    /** series or course id -> plays counted by this run. */
    final Map<String, Integer> plays = new HashMap<>();

    Catalogue(String base) throws IOException {
        InputStream in = Catalogue.class.getResourceAsStream("/standin/catalogue.json");
        byte[] data = in != null ? readAll(in) : Files.readAllBytes(Paths.get("stubs/src/test/resources/standin/catalogue.json"));
        root = JsonParser.parseString(new String(data, StandardCharsets.UTF_8).replace("{base}", base)).getAsJsonObject();
        for (JsonObject s : objects("series")) {
            String id = s(s, "series_id");
            fill(s, "img_url", base + "/media/img/s" + id + ".png");
            series.put(id, s);
            for (JsonElement e : s.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                c.addProperty("series_id", id);
                c.addProperty("course_url", base + "/media/" + s(c, "course_id") + ".mp3");
                courses.put(s(c, "course_id"), c);
            }
        }
        for (JsonObject c : objects("channels")) fill(c, "icon_url", base + "/media/img/c" + s(c, "channel_id") + ".png");
        for (JsonObject b : objects("banners")) fill(b, "img_url", base + "/media/img/b" + s(b, "banner_id") + ".png");
        for (JsonObject t : objects("tags")) fill(t, "img_url", base + "/media/img/t" + s(t, "tag_id") + ".png");
        for (JsonObject r : objects("rings")) fill(r, "file_url", base + "/media/ring" + s(r, "ringing_id") + ".mp3");
        for (JsonObject f : objects("functions")) {
            fill(f, "default_icon_url", base + "/media/img/" + s(f, "function_key") + ".png");
            fill(f, "click_icon_url", base + "/media/img/" + s(f, "function_key") + "_on.png");
        }
    }

    List<JsonObject> objects(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray(name)) list.add(e.getAsJsonObject());
        return list;
    }

    JsonObject find(String list, String key, String id) {
        for (JsonObject o : objects(list)) if (s(o, key).equals(id)) return o;
        return null;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean has(JsonObject o, String arrayKey, String value) {
        JsonArray a = o.getAsJsonArray(arrayKey);
        if (a != null) for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static void fill(JsonObject o, String key, String value) {
        if (!o.has(key)) o.addProperty(key, value);
    }

    int playCount(String seriesOrCourseId, int given) {
        Integer n = plays.get(seriesOrCourseId);
        return given + (n == null ? 0 : n);
    }

    /** A series in the shape every series list reads (themes, album lists, newest, search, schedule search). */
    Map<String, Object> seriesItem(JsonObject s) {
        String id = s(s, "series_id");
        String count = String.valueOf(playCount(id, s.get("playing_count").getAsInt()));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("series_id", id);
        m.put("series_title", s(s, "series_title"));
        m.put("series_abstract", s(s, "series_abstract"));
        m.put("img_url", s(s, "img_url"));
        m.put("course_count", String.valueOf(s.getAsJsonArray("courses").size()));
        m.put("playing_count", count);
        m.put("play_count", count);
        m.put("click_count", count);
        return m;
    }

    // ---------------------------------------------------------------- media

    /** The bytes at a media path (content type in type[0]), or null. */
    byte[] media(String path, Map<String, String> query, String[] type) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("media/img/")) {
            type[0] = "image/png";
            int h = name.hashCode();
            int rgb = (90 + (h & 0x7f)) << 16 | (90 + (h >> 8 & 0x7f)) << 8 | (90 + (h >> 16 & 0x7f));
            int[] px = new int[96 * 96];
            java.util.Arrays.fill(px, rgb);
            return png(96, 96, px);
        }
        if (path.startsWith("media/qr/")) {
            type[0] = "image/png";
            BitMatrix m = new QRCodeWriter().encode(name.replace(".png", ""), BarcodeFormat.QR_CODE, 240, 240);
            int[] px = new int[m.getWidth() * m.getHeight()];
            for (int y = 0; y < m.getHeight(); y++)
                for (int x = 0; x < m.getWidth(); x++) px[y * m.getWidth() + x] = m.get(x, y) ? 0 : 0xffffff;
            return png(m.getWidth(), m.getHeight(), px);
        }
        if (path.startsWith("media/") && name.endsWith(".mp3")) {
            // one second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono)
            type[0] = "audio/mpeg";
            byte[] out = new byte[417 * 38];
            for (int i = 0; i < out.length; i += 417) {
                out[i] = (byte) 0xff;
                out[i + 1] = (byte) 0xfb;
                out[i + 2] = (byte) 0x90;
                out[i + 3] = (byte) 0xc0;
            }
            return out;
        }
        if (path.startsWith("media/") && name.endsWith(".wav")) {
            // one second of 8 kHz 8-bit mono silence: the sound the robot listens to for the Wi-Fi data
            type[0] = "audio/wav";
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write("RIFF".getBytes(StandardCharsets.US_ASCII));
            le(b, 36 + 8000, 4);
            b.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
            le(b, 16, 4); le(b, 1, 2); le(b, 1, 2); le(b, 8000, 4); le(b, 8000, 4); le(b, 1, 2); le(b, 8, 2);
            b.write("data".getBytes(StandardCharsets.US_ASCII));
            le(b, 8000, 4);
            for (int i = 0; i < 8000; i++) b.write(0x80);
            return b.toByteArray();
        }
        if (path.startsWith("media/") && name.endsWith(".apk")) {
            // the newer app's package to download: an apk is a zip; this one names its version
            type[0] = "application/vnd.android.package-archive";
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(b)) {
                // a file on a server: the same bytes on every request (a fixed entry time)
                java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("version.txt");
                entry.setTime(1577836800000L);
                z.putNextEntry(entry);
                z.write(s(root.getAsJsonObject("version"), "version_no").getBytes(StandardCharsets.UTF_8));
            }
            return b.toByteArray();
        }
        if (path.equals("web/page")) {
            JsonObject page = query.containsKey("guide_id") ? find("guides", "guide_id", query.get("guide_id"))
                    : find("pages", "web_id", query.get("web_id"));
            if (page == null) return null;
            type[0] = "text/html; charset=utf-8";
            return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + s(page, "title") + "</title></head><body><h2>"
                    + s(page, "title") + "</h2><p>" + s(page, "text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void le(ByteArrayOutputStream b, int v, int bytes) {
        for (int i = 0; i < bytes; i++) b.write(v >> (8 * i) & 0xff);
    }

    private static byte[] png(int w, int h, int[] rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int p = rgb[y * w + x];
                    z.write(p >> 16);
                    z.write(p >> 8);
                    z.write(p);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        in.close();
        return b.toByteArray();
    }
}
