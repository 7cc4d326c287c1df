// Stand-in for the missing com.talrera.common IM library: the socket connection to the IM server.
// It uses no Android types. Wire: one stanza per line, tab-separated key=value fields, values escaped (\\ \t \n \r).
package com.talrera.common.xmpp.core;

import com.talrera.common.xmpp.exception.NoNetworkException;
import com.talrera.common.xmpp.packet.IQ;
import com.talrera.common.xmpp.packet.Message;
import com.talrera.common.xmpp.utils.XMPPUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class XMPPConnection {

    /** What the connection reports, on its reader thread. */
    public interface Listener {
        void onMessage(Message message);

        /** An IQ answer: type "result" with a JSON payload, or "error" with a condition. */
        void onIQ(String id, String type, String payload, String error);

        /** The server or the network ended the logged-in connection; conflict: the account logged in elsewhere. */
        void onClosed(boolean conflict);
    }

    private static final int TIMEOUT_MS = 10000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Listener listener;
    private volatile Socket socket;
    private Writer writer;
    private volatile User user;

    public XMPPConnection(Listener listener) {
        this.listener = listener;
    }

    /** The user of the library's connection, null while logged out. */
    public static User getUser() {
        return XMPPUtils.getConnection().user;
    }

    /** Logs in again, in the background, with the last account; the result comes as broadcasts. */
    public static void reConnectionIm() {
        XMPPUtils.reconnect();
    }

    /** Blocking: connects, logs in and starts reading. An earlier connection is closed without a report. */
    public synchronized User login(String host, int port, String uid, String token,
                                   UserAuthentication.LoginType type) throws XMPPException {
        close();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), UTF8);
            write(out, "op", "login", "uid", uid, "token", token, "logintype", type.name());
            String line = in.readLine();
            Map<String, String> reply = line == null ? new HashMap<String, String>() : decode(line);
            if (!"login_ok".equals(reply.get("op"))) {
                closeQuietly(s);
                String reason = reply.get("reason");
                throw new XMPPException(reason == null ? "connection closed by server" : reason);
            }
            s.setSoTimeout(0);
            writer = out;
            user = new User(reply.get("jid"));
            socket = s;
            Thread reader = new Thread(() -> read(s, in), "xmpp-reader");
            reader.setDaemon(true);
            reader.start();
            return user;
        } catch (IOException e) {
            closeQuietly(s);
            throw new XMPPException("cannot reach IM server " + host + ":" + port + ": " + e, e);
        }
    }

    public boolean isConnected() {
        return socket != null;
    }

    /** Closes without a report. */
    public synchronized void close() {
        Socket s = socket;
        socket = null;
        writer = null;
        user = null;
        closeQuietly(s);
    }

    public void sendMessage(Message m) throws XMPPException {
        send("op", "message", "type", m.getType() == null ? null : m.getType().name(), "id", m.getNewsId(),
                "from", m.getFrom(), "to", m.getTo(), "group", m.getGroupId(), "body", m.getBody(),
                "roomid", m.getRoomid(), "newstype", m.getNewstype() == null ? null : m.getNewstype().name(),
                "nick", m.getNick(), "avatar", m.getAvatar());
    }

    public void sendIQ(String id, String to, IQ.Type type, String xmlns, String payload) throws XMPPException {
        send("op", "iq", "id", id, "to", to, "type", type.name().toLowerCase(), "xmlns", xmlns, "payload", payload);
    }

    private synchronized void send(String... kv) throws XMPPException {
        if (writer == null) {
            throw new NoNetworkException("not connected to the IM server");
        }
        try {
            write(writer, kv);
        } catch (IOException e) {
            throw new XMPPException(e.toString(), e);
        }
    }

    private void read(Socket s, BufferedReader in) {
        boolean conflict = false;
        try {
            String line;
            while ((line = in.readLine()) != null) {
                Map<String, String> st = decode(line);
                String op = st.get("op");
                if ("message".equals(op)) {
                    Message m = toMessage(st);
                    if (m != null) {
                        listener.onMessage(m);
                    }
                } else if ("iq".equals(op)) {
                    listener.onIQ(st.get("id"), st.get("type"), st.get("payload"), st.get("error"));
                } else if ("close".equals(op)) {
                    conflict = "conflict".equals(st.get("reason"));
                }
            }
        } catch (IOException ignored) {
            // the socket was closed or broke: handled below
        }
        boolean current;
        synchronized (this) {
            current = socket == s;
            if (current) {
                socket = null;
                writer = null;
                user = null;
            }
        }
        closeQuietly(s);
        if (current) {
            listener.onClosed(conflict);
        }
    }

    private static Message toMessage(Map<String, String> st) {
        Message m = new Message();
        try {
            m.setType(Message.Type.valueOf(st.get("type")));
        } catch (RuntimeException e) {
            return null;
        }
        m.setNewsId(st.get("id"));
        m.setFrom(st.get("from"));
        m.setTo(st.get("to"));
        m.setGroupId(st.get("group"));
        m.setBody(st.get("body"));
        m.setNick(st.get("nick"));
        m.setAvatar(st.get("avatar"));
        m.setRoomid(st.get("roomid"));
        return m;
    }

    private static void write(Writer out, String... kv) throws IOException {
        out.write(encode(kv));
        out.flush();
    }

    /** One stanza as its line (ending in a newline); the IM server stand-in writes and reads the same. */
    public static String encode(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] == null) continue;
            if (sb.length() > 0) sb.append('\t');
            sb.append(kv[i]).append('=');
            for (char c : kv[i + 1].toCharArray()) {
                switch (c) {
                    case '\\': sb.append("\\\\"); break;
                    case '\t': sb.append("\\t"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    default: sb.append(c);
                }
            }
        }
        return sb.append('\n').toString();
    }

    public static Map<String, String> decode(String line) {
        Map<String, String> map = new HashMap<>();
        for (String field : line.split("\t")) {
            int eq = field.indexOf('=');
            if (eq <= 0) continue;
            StringBuilder v = new StringBuilder();
            for (int i = eq + 1; i < field.length(); i++) {
                char c = field.charAt(i);
                if (c == '\\' && i + 1 < field.length()) {
                    char n = field.charAt(++i);
                    v.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
                } else {
                    v.append(c);
                }
            }
            map.put(field.substring(0, eq), v.toString());
        }
        return map;
    }

    private static void closeQuietly(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
