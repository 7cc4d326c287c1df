// Stand-in for the robot backend the app calls (robot-user/, robot-common/, robot-equipment/, robot-family/,
// robot-course/, robot-class/, robot-clock/, robot-weixin/) and for WeChat's sns API (sns/): a plain loopback
// server that keeps what the app sends (users, tokens, robots, members, player state, collections, schedule,
// reminders, feedback) and answers from it, in the envelope {code, msg, res_data} ("0" = success).
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import standin.im.ImServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static standin.backend.Catalogue.s;

/**
 * Answers the app's HTTP calls on one loopback server, keeping users, tokens, robots with their
 * families, player state, collections, schedule and reminders in memory under the object's lock,
 * and building each JSON answer from that state and the catalogue. Each request is routed by its
 * first path segment to a handler that returns data, wrapped with code "0", or throws Fail, whose
 * code and message fill the envelope; any other exception gives HTTP 500. IM messages and robot
 * commands decided by a handler are queued in after, and flush runs them once the lock is
 * released. Paths under media/ and web/ are served as catalogue bytes, and a Range start is
 * honoured unless streaming applies.
 */
public class BackendServer {

    /** Takes the commands the backend relays to a robot; the robot stand-in replaces the default. */
    public interface Device {
        void command(String robotId, String name, Map<String, String> params);
    }

    static final class User {
        String id, phone = "", password, nick = "", avatar = "", birthday = "", unionId, imUserId, imAccount;
        int gender;
    }

    static final class Member {
        final String userId;
        String callName;
        boolean admin;

        Member(String userId, String callName, boolean admin) {
            this.userId = userId;
            this.callName = callName;
            this.admin = admin;
        }
    }

    static final class Clock {
        String id, hour, minute, loopDay, ringId, open, isDefault;
    }

    static final class ClassTime {
        String id, loopDay;
        int hour, minute, duration;
    }

    static final class ClassSeries {
        String id, seriesId;
        long created;
        final List<ClassTime> times = new ArrayList<>();
    }

    /** A robot's state as the backend keeps it; the robot stand-in reads and changes it. */
    public static final class Robot {
        public final String id, imUserId, imAccount, familyId, qr, invite;
        public String name, babyName = "", babyBirthday = "", babyGender = "0", wifiName = "";
        public int online, battery = 100, volume = 20, light, lock, news = 1, loop, close;
        public long closeAt;
        public boolean playing;
        /** course ids of the playing list, and the index of the current one (-1: nothing). */
        public final List<String> playlist = new ArrayList<>();
        public int current = -1;
        final List<Member> members = new ArrayList<>();
        final Map<String, Long> history = new LinkedHashMap<>();       // course id -> last played, oldest first
        final Map<String, Long> collections = new LinkedHashMap<>();   // "type:id" -> collected at
        final List<ImServer.Stored> notices = new ArrayList<>();
        final List<ClassSeries> classes = new ArrayList<>();
        final List<Clock> clocks = new ArrayList<>();
        boolean scheduleOn = true;

        Robot(String id, String qr, String invite) {
            this.id = id;
            this.imUserId = "r" + id;
            this.imAccount = UUID.randomUUID().toString().replace("-", "");
            this.familyId = "f" + id;
            this.qr = qr;
            this.invite = invite;
        }

        Member member(String userId) {
            for (Member m : members) if (m.userId.equals(userId)) return m;
            return null;
        }

        public String currentCourse() {
            return current < 0 ? null : playlist.get(current);
        }
    }

    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Req {
        String method, domain, path, id, token;
        Map<String, String> q;
        JsonObject body;
        User user;

        String key() {
            return method + " " + path;
        }

        String opt(String k) {
            JsonElement e = body.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            String v = q.get(k);
            return v == null ? "" : v;
        }

        String s(String k) {
            String v = opt(k);
            if (v.isEmpty()) throw new Fail("000001", "缺少参数 " + k);
            return v;
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                throw new Fail("000001", "参数错误 " + k);
            }
        }
    }

    /** Calls that need no login: sign-in, configuration and the catalogue reads. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList(
            "robot-user GET message/code", "robot-user POST users/phoneLogin", "robot-user GET guides",
            "robot-weixin POST users/app/login", "robot-common GET system_configurations",
            "robot-common GET version/upgrade", "robot-common GET service", "robot-class GET search/series",
            "robot-course POST banners_click_record"));

    private static final long MINUTE = 60_000L;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final int port;
    private final ImServer im;
    private final UploadServer upload;
    private Catalogue cat;
    private String base;
    private HttpServer http;
    private ExecutorService pool;
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-later");
        t.setDaemon(true);
        return t;
    });
    private volatile Device device = this::defaultCommand;
    /** Requests whose path starts with this fail as on a broken network (HTTP 500, nothing done); null: none. */
    private volatile String failing;
    /** Files whose path starts with this are sent as a streaming server sends them (whole, no length); null: none. */
    private volatile String streaming;
    /** A search word whose albums and tracks the operators have withdrawn: searching it finds nothing; null: none. */
    private volatile String withdrawn;
    /** IM messages and robot commands decided under the lock, sent after it is released. */
    private final List<Runnable> after = new ArrayList<>();
    private final Random random = new Random();
    private int seq = 10000;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();         // login token -> user id
    private final Map<String, String> codes = new HashMap<>();          // phone -> SMS code issued
    private final Map<String, Robot> robots = new LinkedHashMap<>();
    private final Map<String, String> wifiPending = new HashMap<>();    // user id -> robot created by its Wi-Fi data
    private final Map<String, String> snsTokens = new HashMap<>();      // sns access token -> WeChat account
    private final Map<String, Integer> bannerClicks = new HashMap<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();

    public BackendServer(int port, ImServer im) {
        this(port, im, 18081);
    }

    public BackendServer(int port, ImServer im, int uploadPort) {
        this.port = port;
        this.im = im;
        this.upload = new UploadServer(uploadPort);
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        cat = new Catalogue(base);
        upload.start();
        http.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        later.shutdownNow();
        upload.stop();
    }

    /** Every request whose path (as "robot-class/courses") starts with this fails until it is set to null. */
    public void failing(String pathPrefix) {
        failing = pathPrefix;
    }

    /** Files whose path (as "media/") starts with this come whole, Range ignored, and chunked until it is set to null. */
    public void streaming(String pathPrefix) {
        streaming = pathPrefix;
    }

    /** The operators withdraw what this search word finds (null: they put it back). */
    public void withdraw(String searchWord) {
        withdrawn = searchWord;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public UploadServer upload() {
        return upload;
    }

    /** Starts IM (15222), backend (18080) and upload (18081) for a manual run. */
    public static void main(String[] args) throws IOException {
        ImServer im = new ImServer(15222);
        im.start();
        new BackendServer(18080, im).start();
        System.out.println("[backend] IM on 127.0.0.1:15222, backend on http://127.0.0.1:18080/, upload on 127.0.0.1:18081");
    }

    // ---------------------------------------------------------------- for tests and the robot stand-in

    /** The SMS code last issued to a phone (the stand-in's SMS), or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized Robot robot(String robotId) {
        return robots.get(robotId);
    }

    /** The text of a robot's QR code (the picture at robot/code_url encodes it). */
    public synchronized String qrCode(String robotId) {
        return robots.get(robotId).qr;
    }

    public synchronized String inviteCode(String robotId) {
        return robots.get(robotId).invite;
    }

    /** A new online robot, already bound to the user of this phone (made if new) as its admin; its id. */
    public String robotFor(String phone, String callName) {
        try {
            synchronized (this) {
                User u = userFor(phone);
                Robot rb = newRobot();
                rb.online = 1;
                join(rb, u, callName, true);
                return rb.id;
            }
        } finally {
            flush();
        }
    }

    /** Puts a series on a robot's schedule at hour:00 for 60 minutes on the days given ("1,3"); its class_series_id. */
    public synchronized String addClass(String robotId, String seriesId, int hour, String loopDay) {
        Robot rb = robots.get(robotId);
        ClassSeries cs = seriesOnSchedule(rb, seriesId);
        ClassTime t = new ClassTime();
        t.id = String.valueOf(++seq);
        t.hour = hour;
        t.duration = 60;
        t.loopDay = loopDay;
        cs.times.add(t);
        return cs.id;
    }

    /** A collection as the app's collect call leaves it (type 1: a series, 2: a track). */
    public synchronized void collect(String robotId, String type, String id) {
        robots.get(robotId).collections.put(type + ":" + id, System.currentTimeMillis());
    }

    /** The operators set a theme's albums anew (e.g. none: the theme is emptied). */
    public synchronized void setThemeSeries(String themeId, String... seriesIds) {
        JsonArray list = new JsonArray();
        for (String id : seriesIds) list.add(id);
        cat.find("themes", "theme_id", themeId).add("series", list);
    }

    /** A robot's schedule as "series_id hour:minute duration loop_day", one entry a time, and whether it is on. */
    public synchronized List<String> schedule(String robotId) {
        List<String> out = new ArrayList<>();
        Robot rb = robots.get(robotId);
        for (ClassSeries cs : rb.classes)
            for (ClassTime t : cs.times) out.add(cs.seriesId + " " + t.hour + ":" + t.minute + " " + t.duration + " " + t.loopDay);
        return out;
    }

    public synchronized boolean scheduleOn(String robotId) {
        return robots.get(robotId).scheduleOn;
    }

    /** A robot's reminders as "hour:minute loop_day ringing_id open". */
    public synchronized List<String> clocks(String robotId) {
        List<String> out = new ArrayList<>();
        for (Clock c : robots.get(robotId).clocks) out.add(c.hour + ":" + c.minute + " " + c.loopDay + " " + c.ringId + " " + c.open);
        return out;
    }

    /** The user of this phone (made if new) joins the robot's family as a member; its user id, IM user id, IM token. */
    public String[] memberFor(String robotId, String phone, String callName) {
        try {
            synchronized (this) {
                User u = userFor(phone);
                join(robots.get(robotId), u, callName, false);
                return new String[]{u.id, u.imUserId, u.imAccount};
            }
        } finally {
            flush();
        }
    }

    public synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized List<String> memberImIds(String robotId) {
        List<String> ids = new ArrayList<>();
        for (Member m : robots.get(robotId).members) ids.add(users.get(m.userId).imUserId);
        return ids;
    }

    /** The family messages a robot has played (their newsIds); message/history marks them played. */
    public final Set<String> played = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public synchronized List<String> robotIds() {
        return new ArrayList<>(robots.keySet());
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * The robot came online on the Wi-Fi it was sent. A robot nobody holds binds to the user who sent the data
     * (as admin), who gets the system bind notice (2/13); a bound robot tells its members it is online (2/7).
     */
    public void robotOnline(String robotId, String userId) {
        try {
            synchronized (this) {
                Robot rb = robots.get(robotId);
                rb.online = 1;
                User u = userId == null ? null : users.get(userId);
                if (rb.members.isEmpty() && u != null) {
                    join(rb, u, "", true);
                    String text = gson.toJson(body(2, 13, rb.id, ""));
                    after.add(() -> { if (im != null) im.send(u.imUserId, "system", rb.imUserId, rb.familyId, text); });
                } else {
                    status(rb, 7, "1");
                }
            }
        } finally {
            flush();
        }
    }

    /** A robot status message (send_type 2, msgType) to every member, as the app's parsers read it. */
    public void status(String robotId, int msgType, String message) {
        try {
            synchronized (this) {
                status(robots.get(robotId), msgType, message);
            }
        } finally {
            flush();
        }
    }

    private void status(Robot rb, int msgType, String message) {
        String text = gson.toJson(body(2, msgType, rb.id, message));
        for (String to : memberImIds(rb.id)) after.add(() -> { if (im != null) im.send(to, "chat", rb.imUserId, rb.familyId, text); });
    }

    private JsonObject body(int sendType, int msgType, String robotId, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("mid", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("send_time", System.currentTimeMillis());
        o.addProperty("send_type", sendType);
        o.addProperty("msg_type", msgType);
        o.addProperty("robot_id", robotId);
        o.addProperty("message", message);
        return o;
    }

    /** Without a robot stand-in: a robot that heard Wi-Fi data comes online a second later. */
    private void defaultCommand(String robotId, String name, Map<String, String> params) {
        if ("wifi".equals(name)) later.schedule(() -> robotOnline(robotId, params.get("user_id")), 1, TimeUnit.SECONDS);
    }

    private void relay(Robot rb, String name, String... kv) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("robot_id", rb.id);
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        after.add(() -> device.command(rb.id, name, params));
    }

    private void flush() {
        List<Runnable> todo;
        synchronized (this) {
            todo = new ArrayList<>(after);
            after.clear();
        }
        for (Runnable r : todo) {
            try {
                r.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String stream = streaming;
        boolean streamed = stream != null && path.startsWith(stream);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            String broken = failing;
            if (broken != null && path.startsWith(broken)) throw new IOException("network failure (test): " + path);
            if (path.startsWith("media/") || path.startsWith("web/")) {
                String[] t = {null};
                out = cat.media(path, q, t);
                if (out == null) {
                    status = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                } else {
                    type = t[0];
                    // a resumed download asks for the rest: "Range: bytes=<n>-"
                    String range = streamed ? null : ex.getRequestHeaders().getFirst("Range");
                    int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
                    if (from > 0 && from < out.length) {
                        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (out.length - 1) + "/" + out.length);
                        out = Arrays.copyOfRange(out, from, out.length);
                        status = 206;
                    }
                }
            } else {
                String text = new String(Catalogue.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                Req r = new Req();
                r.method = ex.getRequestMethod();
                r.q = q;
                r.body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                r.token = ex.getRequestHeaders().getFirst("token");
                if (r.token == null) r.token = q.get("token");
                int slash = path.indexOf('/');
                r.domain = slash < 0 ? path : path.substring(0, slash);
                r.path = slash < 0 ? "" : path.substring(slash + 1);
                Object answer;
                try {
                    synchronized (this) {
                        answer = route(r);
                    }
                } finally {
                    flush();
                }
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = ("{\"code\":\"500\",\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, streamed ? 0 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private Object route(Req r) {
        if ("sns".equals(r.domain)) return sns(r);
        String[] seg = r.path.split("/");
        if (seg.length == 2 && seg[0].equals("robots")) {
            r.id = seg[1];
            r.path = "robots/{id}";
        } else if (seg.length == 2 && seg[0].equals("series") && !seg[1].equals("search")) {
            r.id = seg[1];
            r.path = "series/{id}";
        } else if (seg.length == 3 && seg[0].equals("channels")) {
            r.id = seg[1];
            r.path = "channels/{id}/details";
        }
        Map<String, Object> env = new LinkedHashMap<>();
        try {
            String uid = r.token == null ? null : tokens.get(r.token);
            r.user = uid == null ? null : users.get(uid);
            boolean open = OPEN.contains(r.domain + " " + r.key())
                    || "robot-course".equals(r.domain) && "GET".equals(r.method) && !"user_collections".equals(r.path);
            if (r.user == null && !open) throw new Fail("000003", "登录已失效，请重新登录");
            Object data;
            switch (r.domain) {
                case "robot-user": data = user(r); break;
                case "robot-weixin": data = weixin(r); break;
                case "robot-common": data = common(r); break;
                case "robot-equipment": data = equipment(r); break;
                case "robot-family": data = family(r); break;
                case "robot-course": data = course(r); break;
                case "robot-class": data = schedule(r); break;
                case "robot-clock": data = clock(r); break;
                default: throw notFound();
            }
            env.put("code", "0");
            env.put("msg", "成功");
            env.put("res_data", data);
        } catch (Fail f) {
            env.put("code", f.code);
            env.put("msg", f.getMessage());
        }
        return env;
    }

    private static Fail notFound() {
        return new Fail("404", "接口不存在");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static <T> List<T> page(List<T> all, String num, String count) {
        int n = num.isEmpty() ? 1 : Math.max(1, Integer.parseInt(num));
        int c = count.isEmpty() ? 20 : Integer.parseInt(count);
        int from = Math.min(all.size(), (n - 1) * c);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + c)));
    }

    // ---------------------------------------------------------------- users and sign-in

    private Object user(Req r) {
        switch (r.key()) {
            case "GET message/code": {
                String phone = phone(r, "phone_number");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("[backend] SMS code for " + phone + ": " + code);
                return null;
            }
            case "POST users/phoneLogin": {
                String phone = phone(r, "phone_number");
                String code = r.opt("code"), pwd = r.opt("pass_word");
                User u = byPhone(phone);
                if (!code.isEmpty()) {
                    takeCode(phone, code);
                    if (u == null) {
                        u = newUser();
                        u.phone = phone;
                    }
                    if (!pwd.isEmpty()) u.password = pwd;
                } else if (pwd.isEmpty()) {
                    throw new Fail("000001", "请输入验证码或密码");
                } else if (u == null || u.password == null) {
                    throw new Fail("110010", "未设置密码");
                } else if (!u.password.equals(pwd)) {
                    throw new Fail("110009", "密码错误");
                }
                return map("access_token", login(u), "phone_number", u.phone);
            }
            case "PUT users/phone_number": {
                String phone = phone(r, "phone");
                takeCode(phone, r.s("code"));
                User owner = byPhone(phone);
                if (owner == null || owner == r.user) {
                    r.user.phone = phone;
                } else if (owner.unionId == null && r.user.unionId != null) {
                    // the WeChat sign-in joins the account that already holds this phone
                    owner.unionId = r.user.unionId;
                    if (owner.nick.isEmpty()) owner.nick = r.user.nick;
                    if (owner.avatar.isEmpty()) owner.avatar = r.user.avatar;
                    users.remove(r.user.id);
                    for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(r.user.id)) e.setValue(owner.id);
                } else {
                    throw new Fail("110011", "该手机号已绑定其他账号");
                }
                return null;
            }
            case "GET users": {
                User u = r.user;
                return map("user_info", map("user_id", u.id, "phone_number", u.phone, "nick_name", u.nick, "avatar_url", u.avatar,
                        "birthday", u.birthday, "gender", u.gender, "im_user_id", u.imUserId, "im_account", u.imAccount,
                        "is_set_password", u.password == null ? 0 : 1));
            }
            case "POST users/update": {
                User u = r.user;
                if (r.body.has("nick_name")) u.nick = r.opt("nick_name");
                if (!r.opt("avatar_url").isEmpty()) u.avatar = r.opt("avatar_url"); // "" = keep the picture
                if (r.body.has("birthday")) u.birthday = r.opt("birthday");
                if (r.body.has("gender")) u.gender = r.opt("gender").matches("\\d+") ? Integer.parseInt(r.opt("gender")) : 0;
                return null;
            }
            case "GET guides": {
                List<Object> list = new ArrayList<>();
                for (JsonObject g : cat.objects("guides")) list.add(map("guide_id", s(g, "guide_id"), "title", s(g, "title")));
                return map("guide_list", list);
            }
            case "GET device/list":
                return map("robot_list", robotList(r.user));
            case "POST feedbacks": {
                if (r.opt("content").isEmpty() && !r.body.has("img_urls")) throw new Fail("000001", "请填写反馈内容");
                List<String> urls = new ArrayList<>();
                if (r.body.has("img_urls")) for (JsonElement e : r.body.getAsJsonArray("img_urls")) urls.add(e.getAsString());
                feedbacks.add(map("user_id", r.user.id, "content", r.opt("content"), "img_urls", urls, "network", r.opt("network"),
                        "time", System.currentTimeMillis()));
                return null;
            }
        }
        throw notFound();
    }

    private static String phone(Req r, String key) {
        String p = r.s(key).trim();
        if (!p.matches("1\\d{10}")) throw new Fail("110001", "手机号格式不正确");
        return p;
    }

    private void takeCode(String phone, String code) {
        if (!code.equals(codes.get(phone))) throw new Fail("110008", "验证码错误");
        codes.remove(phone);
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    private User userFor(String phone) {
        User u = byPhone(phone);
        if (u == null) {
            u = newUser();
            u.phone = phone;
        }
        return u;
    }

    /** The robot's scheduled series, added if it has none yet. */
    private ClassSeries seriesOnSchedule(Robot rb, String seriesId) {
        for (ClassSeries x : rb.classes) if (x.seriesId.equals(seriesId)) return x;
        ClassSeries cs = new ClassSeries();
        cs.id = String.valueOf(++seq);
        cs.seriesId = seriesId;
        cs.created = System.currentTimeMillis();
        rb.classes.add(cs);
        return cs;
    }

    private User newUser() {
        User u = new User();
        u.id = String.valueOf(++seq);
        u.imUserId = "u" + u.id;
        u.imAccount = UUID.randomUUID().toString().replace("-", "");
        users.put(u.id, u);
        String id = u.imUserId, account = u.imAccount;
        after.add(() -> { if (im != null) im.addAccount(id, account); });
        return u;
    }

    private String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    private Object weixin(Req r) {
        if (!r.key().equals("POST users/app/login")) throw notFound();
        String union = r.s("union_id");
        User u = null;
        for (User x : users.values()) if (union.equals(x.unionId)) u = x;
        if (u == null) {
            u = newUser();
            u.unionId = union;
            u.nick = r.opt("nick_name");
            u.avatar = r.opt("avatar_url");
            u.gender = r.opt("gender").matches("\\d+") ? Integer.parseInt(r.opt("gender")) : 0;
        }
        return map("access_token", login(u), "phone_number", u.phone);
    }

    /** WeChat's sns API (no envelope). A code names the WeChat account that authorised the login. */
    private Object sns(Req r) {
        if (r.path.equals("oauth2/access_token")) {
            String code = r.opt("code");
            // Any non-empty code, appid and secret pass here, and grant_type is never read,
            // whereas WeChat checks the code against the app and accepts each code only once and
            // only for a few minutes, answering errcode 40029 otherwise.
            if (code.isEmpty() || r.opt("appid").isEmpty() || r.opt("secret").isEmpty())
                return map("errcode", 40029, "errmsg", "invalid code");
            String token = UUID.randomUUID().toString().replace("-", "");
            // The token is kept with no expiry, though the answer says 7200 seconds; a WeChat
            // access token stops working once that time has passed.
            snsTokens.put(token, code);
            // The openid here depends only on the code, not on the appid, so every app gets the
            // same openid for an account, whereas WeChat gives the same user a different openid in
            // each app.
            return map("access_token", token, "expires_in", 7200, "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                    "openid", "o" + Integer.toHexString(code.hashCode()), "scope", "snsapi_userinfo");
        }
        if (r.path.equals("userinfo")) {
            String account = snsTokens.get(r.opt("access_token"));
            if (account == null || !r.opt("openid").equals("o" + Integer.toHexString(account.hashCode())))
                return map("errcode", 40003, "errmsg", "invalid openid");
            return map("openid", r.opt("openid"), "nickname", account, "sex", 1, "language", "zh_CN", "city", "", "province", "",
                    "country", "CN", "headimgurl", base + "/media/img/wx_" + Integer.toHexString(account.hashCode()) + ".png",
                    "unionid", "u" + Integer.toHexString(account.hashCode()));
        }
        return map("errcode", 404, "errmsg", "not found");
    }

    // ---------------------------------------------------------------- configuration and upload tokens

    private Object common(Req r) {
        switch (r.key()) {
            case "GET system_configurations":
                return map("config_list", cat.root.get("config"));
            case "GET version/upgrade":
                return map("version_info", cat.root.get("version"));
            case "GET service":
                return cat.root.get("service");
            case "GET qiniu/token":
                return map("upload_token", upload.newToken(), "access_prefix_url", "http://127.0.0.1:" + upload.getPort());
        }
        throw notFound();
    }

    // ---------------------------------------------------------------- robots, binding, player

    /** The robot named by robot_id, which the caller must hold. */
    private Robot mine(Req r) {
        String id = r.s("robot_id");
        Robot rb = robots.get(id);
        if (rb == null || rb.member(r.user.id) == null) throw new Fail("120002", "你已不再绑定这个机器人");
        if (rb.closeAt > 0 && System.currentTimeMillis() >= rb.closeAt) {
            rb.playing = false;
            rb.close = 0;
            rb.closeAt = 0;
        }
        return rb;
    }

    /** The caller's robot named by robot_id, or null (catalogue reads work without one). */
    private Robot mineOrNull(Req r) {
        Robot rb = robots.get(r.opt("robot_id"));
        return rb != null && r.user != null && rb.member(r.user.id) != null ? rb : null;
    }

    private Robot newRobot() {
        String id = String.format("RB%013d%06X", ++seq, random.nextInt(0x1000000));
        Robot rb = new Robot(id, UUID.randomUUID().toString().replace("-", "").substring(0, 16),
                String.format("%08d", random.nextInt(100_000_000)));
        rb.name = s(cat.root.getAsJsonObject("robot"), "name");
        for (JsonObject c : cat.objects("clocks")) {
            Clock k = new Clock();
            k.id = String.valueOf(++seq);
            k.hour = s(c, "hour");
            k.minute = s(c, "minute");
            k.loopDay = s(c, "loop_day");
            k.ringId = s(c, "ringing_id");
            k.open = s(c, "is_open");
            k.isDefault = "1";
            rb.clocks.add(k);
        }
        robots.put(id, rb);
        after.add(() -> { if (im != null) im.addAccount(rb.imUserId, rb.imAccount); });
        return rb;
    }

    /** The robot that a user's Wi-Fi data (first binding) brings online: one per user until it is bound. */
    private Robot wifiRobot(User u) {
        Robot rb = robots.get(wifiPending.get(u.id));
        if (rb == null || !rb.members.isEmpty()) {
            rb = newRobot();
            wifiPending.put(u.id, rb.id);
        }
        return rb;
    }

    private List<Object> robotList(User u) {
        List<Object> list = new ArrayList<>();
        for (Robot rb : robots.values())
            if (rb.member(u.id) != null)
                list.add(map("robot_id", rb.id, "name", rb.name, "avatar_url", s(cat.root.getAsJsonObject("robot"), "avatar_url"),
                        "online_status", String.valueOf(rb.online)));
        return list;
    }

    private Map<String, Object> robotInfo(Robot rb, User u) {
        JsonObject t = cat.root.getAsJsonObject("robot");
        Member m = rb.member(u.id);
        return map("robot_info", map("robot_id", rb.id, "name", rb.name, "avatar_url", s(t, "avatar_url"), "photo_url", s(t, "photo_url"),
                "online_status", rb.online, "current_battery", String.valueOf(rb.battery), "is_manager", m != null && m.admin ? "1" : "0",
                "robot_type_id", s(t, "robot_type_id"), "supplier_name", s(t, "supplier_name"), "supplier_email", s(t, "supplier_email"),
                "supplier_phone", s(t, "supplier_phone"), "supplier_address", s(t, "supplier_address"),
                "lock_status", String.valueOf(rb.lock), "light_status", rb.light, "playing_status", rb.news));
    }

    private Robot byQr(String code) {
        for (Robot rb : robots.values()) if (rb.qr.equals(code) && !rb.members.isEmpty()) return rb;
        throw new Fail("120001", "没有找到这个机器人");
    }

    private Object equipment(Req r) {
        switch (r.key()) {
            case "GET user_robots":
                return map("robot_list", robotList(r.user));
            case "POST robot_exist":
                byQr(r.s("code"));
                return null;
            case "POST user_robots": {
                Robot rb = byQr(r.s("code"));
                if (rb.member(r.user.id) == null) join(rb, r.user, r.opt("call_name"), false);
                return robotInfo(rb, r.user);
            }
            case "POST bind/code_invite": {
                String code = r.s("code_invite").trim();
                for (Robot rb : robots.values())
                    if (rb.invite.equals(code) && !rb.members.isEmpty()) {
                        if (rb.member(r.user.id) == null) join(rb, r.user, "", false);
                        return robotInfo(rb, r.user);
                    }
                throw new Fail("120001", "邀请码无效");
            }
            case "GET robots/{id}":
                r.body.addProperty("robot_id", r.id);
                return robotInfo(mine(r), r.user);
            case "GET robot/code_url":
                return map("code_url", base + "/media/qr/" + mine(r).qr + ".png");
            case "GET robot/code_invite": {
                Robot rb = mine(r);
                // the path without the code: the app appends it
                return map("code_invite", rb.invite, "mini_program_info", cat.root.getAsJsonObject("mini_program"));
            }
            case "GET robots_type_functions":
                mine(r);
                return map("function_list", cat.root.get("functions"));
            case "POST wifi/voice": {
                String[] sp = r.s("ssid_password").trim().split("\\s{2,}");
                Robot rb = r.opt("robot_id").isEmpty() ? wifiRobot(r.user) : mine(r);
                rb.wifiName = sp[0];
                relay(rb, "wifi", "ssid", sp[0], "password", sp.length > 1 ? sp[1] : "", "user_id", r.user.id);
                return map("wav_file_url", base + "/media/wifi/" + rb.id + ".wav");
            }
            case "POST send/wifi": {
                Robot rb = wifiRobot(r.user);
                rb.wifiName = r.s("wifi_name");
                relay(rb, "wifi", "ssid", rb.wifiName, "password", r.opt("wifi_pass"), "user_id", r.user.id);
                return null;
            }
            case "GET wifi/status": {
                Robot rb = mine(r);
                return map("net_status", String.valueOf(rb.online), "wifi_name", rb.wifiName);
            }
            case "PUT unbind": {
                Robot rb = mine(r);
                leave(rb, r.user.id, null, false);
                return null;
            }
            case "PUT user/set_name": {
                Robot rb = mine(r);
                rb.name = r.s("baby_name");
                relay(rb, "rename", "name", rb.name);
                return null;
            }
            case "PUT user/set_relation": {
                mine(r).member(r.user.id).callName = r.s("call_name");
                return null;
            }
            case "PUT robot/light": {
                Robot rb = mine(r);
                rb.light = r.i("light_status");
                relay(rb, "light", "light_status", String.valueOf(rb.light));
                return null;
            }
            case "PUT robot/lock": {
                Robot rb = mine(r);
                rb.lock = r.i("lock_status");
                relay(rb, "lock", "lock_status", String.valueOf(rb.lock));
                return map("lock_status", rb.lock);
            }
            case "PUT robot/palying_news": {
                Robot rb = mine(r);
                rb.news = r.i("news_status");
                relay(rb, "news", "news_status", String.valueOf(rb.news));
                return map("news_status", rb.news);
            }
            case "PUT robot/move": {
                Robot rb = mine(r);
                relay(rb, "move", "move_type", r.s("move_type"));
                return null;
            }
            case "PUT dance": {
                Robot rb = mine(r);
                relay(rb, "dance", "dance_key", r.s("dance_key"));
                return null;
            }
            case "PUT broadcast": {
                Robot rb = mine(r);
                relay(rb, "broadcast", "course_url", r.s("course_url"), "play_type", r.opt("play_type"));
                return null;
            }
            case "GET player/info": {
                Robot rb = mine(r);
                long left = rb.closeAt == 0 ? 0 : (rb.closeAt - System.currentTimeMillis()) / 1000;
                return map("loop_status", rb.loop, "lock_status", rb.lock, "light_status", rb.light, "volume_size", rb.volume,
                        "close_status", rb.close, "playing_status", rb.playing ? 1 : 0, "close_last_date", left, "news_status", rb.news);
            }
            case "GET player/status": {
                Robot rb = mine(r);
                return map("player_status", rb.current < 0 ? 0 : rb.playing ? 1 : 2, "playing_status", rb.playing ? 1 : 0);
            }
            case "GET player/playing_info": {
                Robot rb = mine(r);
                if (rb.current < 0) return map();
                JsonObject c = cat.courses.get(rb.currentCourse());
                JsonObject s = cat.series.get(s(c, "series_id"));
                return map("series_id", s(s, "series_id"), "course_id", s(c, "course_id"), "series_title", s(s, "series_title"),
                        "img_url", s(s, "img_url"), "course_title", s(c, "course_title"), "duration", s(c, "duration"), "content_type", "1");
            }
            case "GET player/playing_list": {
                Robot rb = mine(r);
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < rb.playlist.size(); i++) {
                    JsonObject c = cat.courses.get(rb.playlist.get(i));
                    list.add(map("course_id", s(c, "course_id"), "course_title", s(c, "course_title"),
                            "duration", Long.parseLong(s(c, "duration")), "playing_status", i == rb.current && rb.playing ? 1 : 0));
                }
                return map("course_list", list);
            }
            case "GET player/history": {
                Robot rb = mine(r);
                Calendar day = Calendar.getInstance();
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                List<Object> today = new ArrayList<>(), before = new ArrayList<>();
                List<Map.Entry<String, Long>> played = new ArrayList<>(rb.history.entrySet());
                for (int i = played.size() - 1; i >= 0; i--) {
                    JsonObject c = cat.courses.get(played.get(i).getKey());
                    long at = played.get(i).getValue();
                    // duration carries the time it was played: the list shows it as HH:mm
                    (at >= day.getTimeInMillis() ? today : before).add(map("course_id", s(c, "course_id"), "course_title", s(c, "course_title"),
                            "duration", at, "course_url", s(c, "course_url"), "series_id", s(c, "series_id"),
                            "is_collect", rb.collections.containsKey("2:" + s(c, "course_id")) ? "1" : "0",
                            "playing_status", s(c, "course_id").equals(rb.currentCourse()) && rb.playing ? 1 : 0));
                }
                return map("today_list", today, "before_list", before);
            }
            case "PUT player/volume": {
                Robot rb = mine(r);
                rb.volume = r.i("volume_size");
                relay(rb, "volume", "volume_size", String.valueOf(rb.volume));
                return null;
            }
            case "PUT player/control": {
                Robot rb = mine(r);
                String st = r.s("player_status");
                if (rb.current < 0) throw new Fail("130002", "当前没有播放内容");
                int n = rb.playlist.size();
                if ("0".equals(st)) {
                    rb.playing = false;
                } else if ("1".equals(st)) {
                    rb.playing = true;
                } else {
                    rb.current = rb.loop == 2 ? random.nextInt(n) : "2".equals(st) ? (rb.current + n - 1) % n : (rb.current + 1) % n;
                    played(rb);
                }
                relay(rb, "control", "player_status", st);
                return map("player_status", rb.playing ? 1 : 2);
            }
            case "PUT player/loop_status": {
                Robot rb = mine(r);
                rb.loop = r.i("loop_status");
                relay(rb, "loop", "loop_status", String.valueOf(rb.loop));
                return map("loop_status", rb.loop);
            }
            case "GET player/loop_status":
                return map("loop_status", mine(r).loop);
            case "PUT player/close": {
                // 1, 2, 3 = off after 30, 60, 90 minutes; anything else turns the timer off
                Robot rb = mine(r);
                int c = r.i("close_status");
                rb.close = c >= 1 && c <= 3 ? c : 0;
                rb.closeAt = rb.close == 0 ? 0 : System.currentTimeMillis() + rb.close * 30 * MINUTE;
                relay(rb, "close", "close_status", String.valueOf(rb.close));
                return map("close_status", rb.close);
            }
        }
        throw notFound();
    }

    /** The robot starts a series (at a track, or at its first one). */
    private void play(Robot rb, String seriesId, String courseId) {
        rb.playlist.clear();
        for (JsonElement e : cat.series.get(seriesId).getAsJsonArray("courses")) rb.playlist.add(s(e.getAsJsonObject(), "course_id"));
        rb.current = courseId == null ? 0 : Math.max(0, rb.playlist.indexOf(courseId));
        played(rb);
    }

    private void played(Robot rb) {
        rb.playing = true;
        String id = rb.currentCourse();
        rb.history.remove(id);
        rb.history.put(id, System.currentTimeMillis());
        cat.plays.merge(id, 1, Integer::sum);
        cat.plays.merge(s(cat.courses.get(id), "series_id"), 1, Integer::sum);
    }

    // ---------------------------------------------------------------- family

    private String name(Robot rb, User u) {
        Member m = rb.member(u.id);
        if (m != null && m.callName != null && !m.callName.isEmpty()) return m.callName;
        return u.nick.isEmpty() ? "新成员" : u.nick;
    }

    private void join(Robot rb, User u, String callName, boolean admin) {
        rb.members.add(new Member(u.id, callName, admin || rb.members.isEmpty()));
        group(rb);
        notice(rb, 1, name(rb, u) + "加入了家庭", u.id, memberImIds(rb.id));
    }

    /** A member leaves or is removed; the admin role passes on (to the chosen successor or the next member). */
    private void leave(Robot rb, String userId, String successor, boolean removed) {
        List<String> told = memberImIds(rb.id);
        User u = users.get(userId);
        String text = name(rb, u) + (removed ? "被移出了家庭" : "退出了家庭");
        Member m = rb.member(userId);
        rb.members.remove(m);
        if (m.admin && !rb.members.isEmpty()) {
            Member next = successor == null ? null : rb.member(successor);
            if (next == null) next = rb.members.get(0);
            next.admin = true;
            text += "，" + name(rb, users.get(next.userId)) + "成为管理员";
        }
        notice(rb, removed ? 3 : 2, text, userId, told);
        group(rb);
    }

    private void group(Robot rb) {
        List<String> ids = memberImIds(rb.id);
        ids.add(rb.imUserId);
        after.add(() -> { if (im != null) im.setGroup(rb.familyId, ids); });
    }

    /** A family notice (send_type 2, msg_type 1 joined / 2 left / 3 removed) to the members, kept for the history. */
    private void notice(Robot rb, int msgType, String text, String targetId, Collection<String> to) {
        JsonObject o = body(2, msgType, rb.id, text);
        o.addProperty("target_id", targetId);
        String json = gson.toJson(o);
        rb.notices.add(new ImServer.Stored(s(o, "mid"), rb.imUserId, rb.familyId, json, System.currentTimeMillis()));
        for (String id : to) after.add(() -> { if (im != null) im.send(id, "chat", rb.imUserId, rb.familyId, json); });
    }

    /** The group's chat (from the IM server) and notices, oldest first, with their parsed bodies. */
    private List<Object[]> history(Robot rb) {
        List<ImServer.Stored> all = new ArrayList<>(rb.notices);
        if (im != null) all.addAll(im.history(rb.familyId));
        all.sort(Comparator.comparingLong(s -> s.time));
        List<Object[]> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ImServer.Stored s : all) {
            try {
                JsonObject b = JsonParser.parseString(s.body).getAsJsonObject();
                int send = b.get("send_type").getAsInt(), type = b.get("msg_type").getAsInt();
                if (seen.add(s.body) && (send == 1 || send == 2 && type >= 1 && type <= 3)) list.add(new Object[]{s, b});
            } catch (RuntimeException ignored) {
                // not a chat body
            }
        }
        return list;
    }

    private String callName(Robot rb, String from) {
        String imId = from.contains("@") ? from.substring(0, from.indexOf('@')) : from;
        if (imId.equals(rb.imUserId)) return rb.name;
        for (Member m : rb.members) {
            User u = users.get(m.userId);
            if (u.imUserId.equals(imId)) return name(rb, u);
        }
        return "";
    }

    private Object family(Req r) {
        switch (r.key()) {
            case "GET home/list": {
                Robot rb = mine(r);
                Map<String, Object> f = map("family_id", rb.familyId, "nick_name", rb.name + "的家", "avatar_address",
                        s(cat.root.getAsJsonObject("robot"), "avatar_url"), "member_count", rb.members.size(),
                        "call_name", rb.member(r.user.id).callName, "message_type", 0, "last_user", "", "last_content", "",
                        "last_time", System.currentTimeMillis());
                for (Object[] e : history(rb)) {
                    ImServer.Stored s = (ImServer.Stored) e[0];
                    JsonObject b = (JsonObject) e[1];
                    if (b.get("send_type").getAsInt() != 1) continue;
                    f.put("message_type", b.get("msg_type").getAsInt());
                    f.put("last_user", callName(rb, s.from));
                    f.put("last_content", s(b, "message"));
                    f.put("last_time", s.time);
                }
                return map("family_list", Arrays.asList(f));
            }
            case "GET message/history": {
                Robot rb = null;
                for (Robot x : robots.values()) if (x.familyId.equals(r.s("family_id"))) rb = x;
                if (rb == null || rb.member(r.user.id) == null) throw new Fail("150001", "你不在这个家庭中");
                List<Object[]> all = history(rb);
                int end = r.opt("position").isEmpty() ? all.size() : Math.min(all.size(), Integer.parseInt(r.opt("position")));
                int size = r.opt("size").isEmpty() ? 20 : Integer.parseInt(r.opt("size"));
                List<Object> list = new ArrayList<>();
                for (int i = end - 1; i >= Math.max(0, end - size); i--) {
                    ImServer.Stored s = (ImServer.Stored) all.get(i)[0];
                    JsonObject b = (JsonObject) all.get(i)[1];
                    String from = s.from.contains("@") ? s.from.substring(0, s.from.indexOf('@')) : s.from;
                    list.add(map("position", String.valueOf(i), "create_time", s.time, "message_text", s.body,
                            "message_content", s(b, "message"), "message_duration", b.has("audio_duration") ? b.get("audio_duration").getAsLong() : 0L,
                            "play_status", played.contains(s.newsId), "send_call_name", callName(rb, s.from), "user_id", from));
                }
                return map("message_list", list);
            }
            case "GET member": {
                Robot rb = mine(r);
                List<Object> list = new ArrayList<>();
                for (Member m : rb.members) {
                    User u = users.get(m.userId);
                    list.add(map("user_id", u.id, "call_name", name(rb, u), "avatar_url", u.avatar, "role", m.admin ? "1" : "0",
                            "self", u.id.equals(r.user.id)));
                }
                return map("baby_info", map("baby_name", rb.babyName, "birthday", rb.babyBirthday, "gender", rb.babyGender),
                        "member_list", list, "member_count", String.valueOf(list.size()), "is_admin", rb.member(r.user.id).admin);
            }
            case "GET member/info": {
                Robot rb = mine(r);
                Member m = rb.member(r.s("user_id"));
                if (m == null) throw new Fail("150002", "该成员已不在家庭中");
                User u = users.get(m.userId);
                return map("user_robot", map("avatar_url", u.avatar, "call_name", name(rb, u), "phone_number", u.phone,
                        "role", m.admin ? "1" : "0", "self", u.id.equals(r.user.id)));
            }
            case "POST member/remove": {
                Robot rb = mine(r);
                String target = r.s("remove_user_id");
                if (target.equals(r.user.id)) {
                    leave(rb, target, r.opt("to_user_id").isEmpty() ? null : r.opt("to_user_id"), false);
                } else {
                    if (!rb.member(r.user.id).admin) throw new Fail("120004", "只有管理员可以移除成员");
                    if (rb.member(target) == null) throw new Fail("150002", "该成员已不在家庭中");
                    leave(rb, target, null, true);
                }
                return null;
            }
            case "POST member/edit":
                mine(r).member(r.user.id).callName = r.s("call_name");
                return null;
            case "POST robot/edit": {
                Robot rb = mine(r);
                if (r.body.has("baby_name")) rb.babyName = r.opt("baby_name");
                if (r.body.has("birthday")) rb.babyBirthday = r.opt("birthday");
                if (r.body.has("gender")) rb.babyGender = r.opt("gender");
                return null;
            }
        }
        throw notFound();
    }

    // ---------------------------------------------------------------- content, playing, collections

    private Map<String, Object> courseItem(JsonObject c, Robot rb) {
        String id = s(c, "course_id");
        return map("course_id", id, "course_title", s(c, "course_title"), "duration", s(c, "duration"), "course_url", s(c, "course_url"),
                "series_id", s(c, "series_id"), "playing_count", String.valueOf(cat.playCount(id, 0)),
                "is_collect", rb != null && rb.collections.containsKey("2:" + id) ? "1" : "0");
    }

    private List<Object> seriesItems(Collection<JsonObject> list) {
        List<Object> out = new ArrayList<>();
        for (JsonObject s : list) out.add(cat.seriesItem(s));
        return out;
    }

    private List<Object> themes(String channelId, String area) {
        List<Object> list = new ArrayList<>();
        for (JsonObject t : cat.objects("themes")) {
            if (!channelId.isEmpty() && !channelId.equals(s(t, "channel_id")) || !area.isEmpty() && !Catalogue.has(t, "display_area", area)) continue;
            List<JsonObject> series = new ArrayList<>();
            for (JsonElement e : t.getAsJsonArray("series")) series.add(cat.series.get(e.getAsString()));
            list.add(map("theme_id", s(t, "theme_id"), "theme_name", s(t, "theme_name"), "series_list", seriesItems(series)));
        }
        return list;
    }

    private List<JsonObject> themeSeries(String themeId) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject t = cat.find("themes", "theme_id", themeId);
        if (t != null) for (JsonElement e : t.getAsJsonArray("series")) list.add(cat.series.get(e.getAsString()));
        return list;
    }

    private Object course(Req r) {
        Robot rb = mineOrNull(r);
        switch (r.key()) {
            case "GET banners": {
                List<Object> list = new ArrayList<>();
                for (JsonObject b : cat.objects("banners"))
                    if (r.opt("display_area").isEmpty() || Catalogue.has(b, "display_area", r.opt("display_area")))
                        list.add(map("banner_id", s(b, "banner_id"), "banner_name", s(b, "banner_name"), "img_url", s(b, "img_url"),
                                "link_type", s(b, "link_type"), "link_to", s(b, "link_to")));
                return map("banner_list", list);
            }
            case "POST banners_click_record":
                bannerClicks.merge(r.s("banner_id"), 1, Integer::sum);
                return null;
            case "GET channel/list": {
                List<Object> list = new ArrayList<>();
                for (JsonObject c : cat.objects("channels"))
                    list.add(map("channel_id", s(c, "channel_id"), "channel_name", s(c, "channel_name"), "icon_url", s(c, "icon_url"),
                            "link_type", s(c, "link_type"), "link_to", s(c, "link_to")));
                return map("channel_list", list);
            }
            case "GET themes/series":
                return map("theme_list", themes(r.opt("channel_id"), r.opt("display_area")));
            case "GET channels/{id}/details":
                return map("theme_list", themes(r.id, ""));
            case "GET channel/theme/list":
                return map("theme_list", themes(r.s("channel_id"), ""));
            case "GET series":
                return map("series_list", page(seriesItems(themeSeries(r.s("theme_id"))), r.opt("page_num"), r.opt("page_count")));
            case "GET channel/theme/series/list":
                return map("series_list", page(seriesItems(themeSeries(r.s("theme_id"))), r.opt("page_num"), r.opt("page_count")));
            case "GET tag/list":
                return map("tag_list", cat.root.get("tags"));
            case "GET tag/series/list": {
                String child = r.opt("child_tag_id");
                Set<String> wanted = new HashSet<>();
                if (!child.isEmpty()) {
                    wanted.add(child);
                } else {
                    JsonObject tag = cat.find("tags", "tag_id", r.s("tag_id"));
                    if (tag != null) for (JsonElement e : tag.getAsJsonArray("child_tag_list")) wanted.add(s(e.getAsJsonObject(), "tag_id"));
                }
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject s : cat.series.values()) for (String t : wanted) if (Catalogue.has(s, "tags", t) && !list.contains(s)) list.add(s);
                return map("series_list", page(seriesItems(list), r.opt("page_num"), r.opt("page_count")));
            }
            case "GET new/series/list": {
                List<JsonObject> list = new ArrayList<>(cat.series.values());
                list.sort(Comparator.comparingInt((JsonObject s) -> s.get("created").getAsInt()).reversed());
                return map("series_list", page(seriesItems(list), r.opt("page_num"), r.opt("page_count")),
                        "total_size", list.size(), "last_load_time", System.currentTimeMillis());
            }
            case "GET hot/series/list": {
                List<JsonObject> list = new ArrayList<>(cat.series.values());
                list.sort(Comparator.comparingInt((JsonObject s) -> cat.playCount(s(s, "series_id"), s.get("playing_count").getAsInt())).reversed());
                return map("series_list", page(seriesItems(list), r.opt("page_num"), r.opt("page_count")));
            }
            case "GET series/search": {
                // the album search (the app's CourseService lacks it): same params as course/search
                String word = r.opt("search_content").isEmpty() ? r.s("keyword") : r.opt("search_content");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject s : cat.series.values())
                    if (!word.equals(withdrawn) && (s(s, "series_title").contains(word) || s(s, "series_abstract").contains(word))) list.add(s);
                return map("series_list", page(seriesItems(list), r.opt("page_num"), r.opt("page_count")));
            }
            case "GET course/search": {
                String word = r.s("search_content");
                List<Object> list = new ArrayList<>();
                for (JsonObject c : cat.courses.values())
                    if (!word.equals(withdrawn) && (s(c, "course_title").contains(word) || s(cat.series.get(s(c, "series_id")), "series_title").contains(word)))
                        list.add(courseItem(c, rb));
                return map("course_list", page(list, r.opt("page_num"), r.opt("page_count")));
            }
            case "GET series/{id}": {
                JsonObject s = cat.series.get(r.id);
                if (s == null) throw new Fail("130001", "专辑不存在");
                List<Object> list = new ArrayList<>();
                for (JsonElement e : s.getAsJsonArray("courses")) {
                    JsonObject c = e.getAsJsonObject();
                    list.add(map("course_id", s(c, "course_id"), "course_title", s(c, "course_title"), "duration", s(c, "duration"),
                            "is_collect", rb != null && rb.collections.containsKey("2:" + s(c, "course_id")) ? "1" : "0"));
                }
                boolean inClass = false;
                if (rb != null) for (ClassSeries cs : rb.classes) inClass |= cs.seriesId.equals(r.id);
                return map("series_title", s(s, "series_title"), "series_abstract", s(s, "series_abstract"), "img_url", s(s, "img_url"),
                        "course_count", String.valueOf(list.size()), "remark", gson.toJson(s.get("remark")),
                        "is_collect", rb != null && rb.collections.containsKey("1:" + r.id) ? "1" : "0", "is_class", inClass, "course_list", list);
            }
            case "GET courses": {
                JsonObject s = cat.series.get(r.s("series_id"));
                if (s == null) throw new Fail("130001", "专辑不存在");
                List<Object> list = new ArrayList<>();
                for (JsonElement e : s.getAsJsonArray("courses")) list.add(courseItem(e.getAsJsonObject(), rb));
                return map("course_list", page(list, r.opt("page_num"), r.opt("page_count")));
            }
            case "PUT playing": {
                rb = mine(r);
                String id = r.s("play_id");
                if ("1".equals(r.s("play_type"))) {
                    if (!cat.series.containsKey(id)) throw new Fail("130001", "专辑不存在");
                    play(rb, id, null);
                } else {
                    JsonObject c = cat.courses.get(id);
                    if (c == null) throw new Fail("130001", "音频不存在");
                    String sid = r.opt("course_series_id");
                    play(rb, cat.series.containsKey(sid) ? sid : s(c, "series_id"), id);
                }
                relay(rb, "play", "play_id", id, "play_type", r.opt("play_type"), "course_id", rb.currentCourse());
                return null;
            }
            case "PUT collection": {
                rb = mine(r);
                String type = r.s("collection_type"), id = r.s("collection_id");
                if (!("1".equals(type) ? cat.series : cat.courses).containsKey(id)) throw new Fail("130001", "内容不存在");
                // collection_status is the state before the tap: 0 collects, 1 removes
                if ("1".equals(r.s("collection_status"))) rb.collections.remove(type + ":" + id);
                else rb.collections.put(type + ":" + id, System.currentTimeMillis());
                return null;
            }
            case "GET user_collections": {
                rb = mine(r);
                String type = r.s("collection_type");
                List<Map<String, Object>> all = new ArrayList<>();
                List<Map.Entry<String, Long>> entries = new ArrayList<>(rb.collections.entrySet());
                for (int i = entries.size() - 1; i >= 0; i--) {
                    String[] k = entries.get(i).getKey().split(":", 2);
                    if (!k[0].equals(type)) continue;
                    if ("1".equals(type)) {
                        JsonObject s = cat.series.get(k[1]);
                        all.add(map("link_id", k[1], "title", s(s, "series_title"), "img_url", s(s, "img_url"), "collection_type", type,
                                "course_series_id", k[1], "course_count", String.valueOf(s.getAsJsonArray("courses").size()),
                                "playing_count", cat.seriesItem(s).get("playing_count"), "time", entries.get(i).getValue()));
                    } else {
                        JsonObject c = cat.courses.get(k[1]);
                        all.add(map("link_id", k[1], "title", s(c, "course_title"), "course_url", s(c, "course_url"),
                                "img_url", s(cat.series.get(s(c, "series_id")), "img_url"), "collection_type", type,
                                "course_series_id", s(c, "series_id"), "duration", Long.parseLong(s(c, "duration")),
                                "playing_count", String.valueOf(cat.playCount(k[1], 0)),
                                "playing_status", k[1].equals(rb.currentCourse()) && rb.playing ? 1 : 0, "time", entries.get(i).getValue()));
                    }
                }
                List<Map<String, Object>> list = page(all, r.opt("page_num"), r.opt("page_count"));
                return map("total_size", all.size(), "list", list,
                        "last_load_time", list.isEmpty() ? "" : String.valueOf(list.get(list.size() - 1).get("time")));
            }
        }
        throw notFound();
    }

    // ---------------------------------------------------------------- course schedule

    private ClassSeries classSeries(Robot rb, String id) {
        for (ClassSeries cs : rb.classes) if (cs.id.equals(id)) return cs;
        throw new Fail("160001", "课程不在课程表中");
    }

    private ClassTime classTime(Robot rb, String id) {
        for (ClassSeries cs : rb.classes) for (ClassTime t : cs.times) if (t.id.equals(id)) return t;
        throw new Fail("160002", "上课时间不存在");
    }

    private Object schedule(Req r) {
        switch (r.key()) {
            case "GET table": {
                Robot rb = mine(r);
                List<Object> rows = new ArrayList<>();
                for (JsonElement h : cat.root.getAsJsonArray("schedule_hours")) {
                    List<Object> classes = new ArrayList<>();
                    for (ClassSeries cs : rb.classes)
                        for (ClassTime t : cs.times)
                            if (String.valueOf(t.hour).equals(h.getAsString()))
                                classes.add(map("class_series_id", cs.id, "series_title", s(cat.series.get(cs.seriesId), "series_title"),
                                        "loop_day", t.loopDay));
                    rows.add(map("hour", h.getAsString(), "classes", classes));
                }
                return map("class_list", rows, "curTime", System.currentTimeMillis(), "status", rb.scheduleOn);
            }
            case "GET list": {
                Robot rb = mine(r);
                List<Object> list = new ArrayList<>();
                for (ClassSeries cs : rb.classes) {
                    Map<String, Object> info = classInfo(rb, cs);
                    info.remove("class_time");
                    info.replaceAll((k, v) -> String.valueOf(v));
                    list.add(info);
                }
                return map("class_list", list);
            }
            case "GET info": {
                Robot rb = mine(r);
                return classInfo(rb, classSeries(rb, r.s("class_series_id")));
            }
            case "POST switch": {
                Robot rb = mine(r);
                rb.scheduleOn = "1".equals(r.s("status"));
                relay(rb, "schedule", "status", rb.scheduleOn ? "1" : "0");
                return null;
            }
            case "POST edit": {
                Robot rb = mine(r);
                String seriesId = r.s("series_id");
                if (!cat.series.containsKey(seriesId)) throw new Fail("130001", "专辑不存在");
                ClassSeries cs = seriesOnSchedule(rb, seriesId);
                for (JsonElement e : JsonParser.parseString(r.s("class_time")).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    ClassTime t = new ClassTime();
                    t.id = String.valueOf(++seq);
                    t.hour = Integer.parseInt(s(o, "start_hour"));
                    t.minute = o.has("start_minute") ? o.get("start_minute").getAsInt() : 0;
                    t.duration = o.has("class_duration") ? o.get("class_duration").getAsInt() : 60;
                    t.loopDay = s(o, "loop_day");
                    cs.times.add(t);
                }
                relay(rb, "schedule", "series_id", seriesId);
                return null;
            }
            case "POST time/edit": {
                Robot rb = mine(r);
                ClassTime t = classTime(rb, r.s("class_time_id"));
                t.hour = r.i("start_hour");
                t.minute = r.opt("start_minute").isEmpty() ? 0 : r.i("start_minute");
                t.duration = r.opt("class_duration").isEmpty() ? t.duration : r.i("class_duration");
                t.loopDay = r.s("loop_day");
                relay(rb, "schedule", "class_time_id", t.id);
                return null;
            }
            case "POST time/del": {
                Robot rb = mine(r);
                ClassTime t = classTime(rb, r.s("class_time_id"));
                for (ClassSeries cs : rb.classes) cs.times.remove(t);
                relay(rb, "schedule", "class_time_id", t.id);
                return null;
            }
            case "POST del": {
                Robot rb = mine(r);
                String id = r.opt("class_series_id"), seriesId = r.opt("series_id");
                if (id.isEmpty() && seriesId.isEmpty()) throw new Fail("000001", "缺少参数 class_series_id");
                rb.classes.removeIf(cs -> cs.id.equals(id) || cs.seriesId.equals(seriesId));
                relay(rb, "schedule", "class_series_id", id);
                return null;
            }
            case "POST clear": {
                Robot rb = mine(r);
                rb.classes.clear();
                relay(rb, "schedule");
                return null;
            }
            case "GET fav": {
                Robot rb = mine(r);
                List<JsonObject> list = new ArrayList<>();
                List<String> keys = new ArrayList<>(rb.collections.keySet());
                for (int i = keys.size() - 1; i >= 0; i--)
                    if (keys.get(i).startsWith("1:")) list.add(cat.series.get(keys.get(i).substring(2)));
                return searchPage(list, r);
            }
            case "GET search/series": {
                String word = r.s("keyword");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject s : cat.series.values())
                    if (s(s, "series_title").contains(word) || s(s, "series_abstract").contains(word)) list.add(s);
                return searchPage(list, r);
            }
        }
        throw notFound();
    }

    private Object searchPage(List<JsonObject> list, Req r) {
        List<Object> items = page(seriesItems(list), r.opt("page"), r.opt("size"));
        return map("page", r.opt("page"), "size", items.size(), "total", list.size(), "series_list", items);
    }

    private Map<String, Object> classInfo(Robot rb, ClassSeries cs) {
        JsonObject s = cat.series.get(cs.seriesId);
        JsonArray courses = s.getAsJsonArray("courses");
        int played = 0;
        String last = s(courses.get(0).getAsJsonObject(), "course_title");
        for (JsonElement e : courses) {
            JsonObject c = e.getAsJsonObject();
            if (rb.history.containsKey(s(c, "course_id"))) {
                played++;
                last = s(c, "course_title");
            }
        }
        List<Object> times = new ArrayList<>();
        for (ClassTime t : cs.times) {
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, t.hour);
            at.set(Calendar.MINUTE, t.minute);
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            times.add(map("class_time_id", t.id, "class_duration", t.duration, "loop_day", t.loopDay, "start_time", at.getTimeInMillis(),
                    "end_time", at.getTimeInMillis() + t.duration * MINUTE));
        }
        return map("class_series_id", cs.id, "series_id", cs.seriesId, "series_title", s(s, "series_title"), "img_url", s(s, "img_url"),
                "course_count", courses.size(), "playing_course_count", played, "last_course", last, "create_time", cs.created,
                "class_time", times);
    }

    // ---------------------------------------------------------------- habit reminders

    private Clock clockOf(User u, String id) {
        for (Robot rb : robots.values())
            if (rb.member(u.id) != null) for (Clock c : rb.clocks) if (c.id.equals(id)) return c;
        throw new Fail("170001", "提醒不存在");
    }

    private Object clock(Req r) {
        switch (r.key()) {
            case "GET list": {
                Robot rb = mine(r);
                List<Object> list = new ArrayList<>();
                for (Clock c : rb.clocks) {
                    JsonObject ring = cat.find("rings", "ringing_id", c.ringId);
                    list.add(map("user_clock_id", c.id, "hour", c.hour, "minute", c.minute, "loop_day", c.loopDay, "is_open", c.open,
                            "is_default", c.isDefault, "ringing_id", c.ringId, "ringing_title", s(ring, "ringing_title"),
                            "file_url", s(ring, "file_url")));
                }
                return map("clock_list", list);
            }
            case "GET ringing":
                mine(r);
                return map("ringing_list", cat.root.get("rings"));
            case "POST settings": {
                Robot rb = mine(r);
                if (cat.find("rings", "ringing_id", r.s("ringing_id")) == null) throw new Fail("170002", "提醒内容不存在");
                Clock c;
                if (r.opt("user_clock_id").isEmpty()) {
                    c = new Clock();
                    c.id = String.valueOf(++seq);
                    c.open = "1";
                    c.isDefault = "0";
                    rb.clocks.add(c);
                } else {
                    c = clockOf(r.user, r.opt("user_clock_id"));
                }
                c.hour = r.s("hour");
                c.minute = r.s("minute");
                c.loopDay = r.opt("loop_day");
                c.ringId = r.opt("ringing_id");
                relay(rb, "clock", "user_clock_id", c.id);
                return null;
            }
            case "POST switch":
                clockOf(r.user, r.s("user_clock_id")).open = "1".equals(r.s("type")) ? "1" : "0";
                return null;
            case "POST del": {
                Clock c = clockOf(r.user, r.s("user_clock_id"));
                for (Robot rb : robots.values()) rb.clocks.remove(c);
                return null;
            }
        }
        throw notFound();
    }
}
