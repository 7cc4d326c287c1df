// Stand-in for the IM server (domain "mk", group service "group.mk") that the app's IM library logs in to.
// Wire: one stanza per line over TCP, tab-separated key=value fields, values escaped (\\ \t \n \r).
package standin.im;

import com.talrera.common.xmpp.core.XMPPConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves one session per connection, and the first stanza must log in with a uid and token set by
 * addAccount; a second login for the same uid closes the first with a conflict. Group chat
 * messages are kept in per-group history and receipted to the sender, then sent to online members
 * and passed to listeners. Group-create requests make groups named im-group-N.
 */
public class ImServer {

    public static final String DOMAIN = "mk";
    public static final String GROUP_SERVICE = "group.mk";
    private static final Pattern USER_ID = Pattern.compile("\"userid\"\\s*:\\s*\"([^\"]*)\"");

    /** A group chat message as the server keeps it; from = the sender's IM user id. */
    public static class Stored {
        public final String newsId, from, groupId, body;
        public final long time;

        public Stored(String newsId, String from, String groupId, String body, long time) {
            this.newsId = newsId;
            this.from = from;
            this.groupId = groupId;
            this.body = body;
            this.time = time;
        }
    }

    private final int requestedPort;
    private ServerSocket serverSocket;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> groups = new ConcurrentHashMap<>();
    private final Map<String, List<Stored>> history = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<Consumer<Stored>> listeners = new CopyOnWriteArrayList<>();
    private int createdGroups;

    /** port 0 picks a free one (see getPort). */
    public ImServer(int port) {
        this.requestedPort = port;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "im-accept");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions.values()) {
            s.close();
        }
        sessions.clear();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** A login the backend issued: the app logs in with uid = imUserId and token = imAccount. */
    public void addAccount(String imUserId, String imAccount) {
        accounts.put(imUserId, imAccount);
    }

    /** A family group and its members' IM user ids (robots included). */
    public void setGroup(String groupId, Collection<String> memberImUserIds) {
        groups.put(groupId, new LinkedHashSet<>(memberImUserIds));
    }

    /** Stored group chat messages, oldest first. */
    public List<Stored> history(String groupId) {
        List<Stored> list = history.get(groupId);
        if (list == null) return new ArrayList<>();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** Delivers a message (type chat|system|error|groupchat) to a connected user now; from is an IM user id or a JID. */
    public void send(String toImUserId, String type, String from, String groupId, String body) {
        Session s = sessions.get(toImUserId);
        if (s != null) {
            s.send("op", "message", "type", type, "id", UUID.randomUUID().toString().replace("-", ""),
                    "from", from.contains("@") || from.contains(".") ? from : from + "@" + DOMAIN,
                    "to", toImUserId + "@" + DOMAIN, "group", groupId, "body", body);
        }
    }

    /** Called for each chat message a client sends to a group. */
    public void addListener(Consumer<Stored> listener) {
        listeners.add(listener);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "im-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Session session;
        try {
            session = new Session(socket);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return;
        }
        try {
            String line = session.in.readLine();
            Map<String, String> login = line == null ? new LinkedHashMap<>() : XMPPConnection.decode(line);
            String uid = login.get("uid");
            String account = uid == null ? null : accounts.get(uid);
            if (!"login".equals(login.get("op")) || account == null || !account.equals(login.get("token"))) {
                session.send("op", "login_fail", "reason", "not-authorized");
                session.close();
                return;
            }
            session.uid = uid;
            Session earlier = sessions.put(uid, session);
            if (earlier != null) {
                earlier.send("op", "close", "reason", "conflict");
                earlier.close();
            }
            session.send("op", "login_ok", "jid", uid + "@" + DOMAIN);
            while ((line = session.in.readLine()) != null) {
                Map<String, String> st = XMPPConnection.decode(line);
                if ("message".equals(st.get("op"))) {
                    onMessage(session, st);
                } else if ("iq".equals(st.get("op"))) {
                    onIQ(session, st);
                }
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            if (session.uid != null) sessions.remove(session.uid, session);
            session.close();
        }
    }

    /** A chat message to group.mk from a member: stored, receipted (empty body) and passed to the other members. */
    private void onMessage(Session session, Map<String, String> st) {
        String newsId = st.get("id");
        String groupId = st.get("group");
        String jid = session.uid + "@" + DOMAIN;
        Set<String> members = groupId == null ? null : groups.get(groupId);
        if (!"chat".equals(st.get("type")) || !GROUP_SERVICE.equals(st.get("to"))
                || members == null || !members.contains(session.uid)) {
            session.send("op", "message", "type", "error", "id", newsId, "from", st.get("to"), "to", jid,
                    "group", groupId);
            return;
        }
        String body = st.get("body") == null ? "" : st.get("body");
        Stored stored = new Stored(newsId, session.uid, groupId, body, System.currentTimeMillis());
        List<Stored> list = history.computeIfAbsent(groupId, k -> new ArrayList<>());
        synchronized (list) {
            list.add(stored);
        }
        session.send("op", "message", "type", "chat", "id", newsId, "from", GROUP_SERVICE, "to", jid,
                "group", groupId, "body", "");
        for (String member : members) {
            Session other = member.equals(session.uid) ? null : sessions.get(member);
            if (other != null) {
                other.send("op", "message", "type", "chat", "id", newsId, "from", jid,
                        "to", member + "@" + DOMAIN, "group", groupId, "body", body);
            }
        }
        for (Consumer<Stored> l : listeners) {
            l.accept(stored);
        }
    }

    /** Group creation (jabber:iq:group:create to group.mk): the listed user ids and the sender; others are unsupported. */
    private void onIQ(Session session, Map<String, String> st) {
        String id = st.get("id");
        if (!"jabber:iq:group:create".equals(st.get("xmlns")) || !GROUP_SERVICE.equals(st.get("to"))
                || !"set".equals(st.get("type"))) {
            session.send("op", "iq", "id", id, "type", "error", "error", "service-unavailable");
            return;
        }
        Set<String> members = new LinkedHashSet<>();
        members.add(session.uid);
        Matcher m = USER_ID.matcher(st.get("payload") == null ? "" : st.get("payload"));
        while (m.find()) {
            members.add(m.group(1));
        }
        String groupId;
        synchronized (this) {
            groupId = "im-group-" + (++createdGroups);
        }
        groups.put(groupId, members);
        session.send("op", "iq", "id", id, "type", "result", "payload", "{\"groupid\":\"" + groupId + "\"}");
    }

    private static final class Session {
        final Socket socket;
        final BufferedReader in;
        final Writer out;
        volatile String uid;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String... kv) {
            try {
                out.write(XMPPConnection.encode(kv));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
