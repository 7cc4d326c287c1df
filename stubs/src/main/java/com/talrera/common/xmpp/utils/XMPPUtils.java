// Stand-in for the missing com.talrera.common IM library: the app's entry to IM (login, logout, messages, IQs),
// connection broadcasts, and the hook that hands incoming messages to the app.
package com.talrera.common.xmpp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrera.common.application.TalreraApplication;
import com.talrera.common.utils.log.LogUtils;
import com.talrera.common.xmpp.core.User;
import com.talrera.common.xmpp.core.UserAuthentication;
import com.talrera.common.xmpp.core.XMPPConnection;
import com.talrera.common.xmpp.core.XMPPException;
import com.talrera.common.xmpp.exception.NoNetworkException;
import com.talrera.common.xmpp.packet.IQ;
import com.talrera.common.xmpp.packet.Message;
import com.talrera.common.xmpp.packet.XMPPError;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class XMPPUtils {

    public interface OnXMPPLoginListener {
        void onSuccess(User user);

        void onError(XMPPException e);
    }

    public interface OnIQRespondListener<T> {
        void onRespond(String id, T t);

        void OnError(String id, XMPPError e);
    }

    /** Receives every incoming message, on the main thread. */
    public interface OnMessageListener {
        void onMessage(Message message);
    }

    private static final String ACTION = "com.talrera.common.action.";

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "xmpp-worker");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, PendingIQ> pendingIQ = new ConcurrentHashMap<>();
    private static final AtomicInteger iqSeq = new AtomicInteger();
    private static final Gson gson = new Gson();
    private static Handler mainHandler;
    private static XMPPConnection connection;
    private static volatile OnMessageListener messageListener;
    private static volatile String lastUid;
    private static volatile String lastToken;
    private static volatile UserAuthentication.LoginType lastType;

    private static class PendingIQ {
        final OnIQRespondListener<Object> listener;
        final Type answerType;

        PendingIQ(OnIQRespondListener<Object> listener, Type answerType) {
            this.listener = listener;
            this.answerType = answerType;
        }
    }

    /** Incoming messages go to this listener (one at a time; null to stop). */
    public static void setOnMessageListener(OnMessageListener listener) {
        messageListener = listener;
    }

    /** Logs in in the background; the listener is called on the main thread. Sends login_success / login_fail. */
    public static void login(String uid, String token, UserAuthentication.LoginType type,
                             OnXMPPLoginListener listener) {
        lastUid = uid;
        lastToken = token;
        lastType = type;
        worker.execute(() -> {
            try {
                User user = connect(uid, token, type);
                broadcast("login_success", null);
                runOnMain(() -> listener.onSuccess(user));
            } catch (XMPPException e) {
                broadcast("login_fail", null);
                runOnMain(() -> listener.onError(e));
            }
        });
    }

    /** Closes the connection; sends connection.closed when one was open. */
    public static void logout() {
        lastUid = null;
        lastToken = null;
        worker.execute(() -> {
            XMPPConnection c = getConnection();
            if (c.isConnected()) {
                c.close();
                broadcast("connection.closed", null);
            }
        });
    }

    public static void sendMessage(Message message) {
        worker.execute(() -> {
            try {
                getConnection().sendMessage(message);
            } catch (XMPPException e) {
                LogUtils.jLog().e("IM message not sent: " + e.getMessage());
            }
        });
    }

    /**
     * Sends an IQ whose child is params as JSON (its "xmlns" field names the namespace). The answer's
     * payload is read into the listener's type argument.
     */
    @SuppressWarnings("unchecked")
    public static <T> void sendIQ(Object params, OnIQRespondListener<T> listener, String to, IQ.Type type)
            throws NoNetworkException {
        if (!getConnection().isConnected()) {
            throw new NoNetworkException("not connected to the IM server");
        }
        JsonObject child = gson.toJsonTree(params).getAsJsonObject();
        JsonElement xmlns = child.remove("xmlns");
        String id = "iq" + iqSeq.incrementAndGet();
        pendingIQ.put(id, new PendingIQ((OnIQRespondListener<Object>) listener, answerType(listener)));
        worker.execute(() -> {
            try {
                getConnection().sendIQ(id, to, type, xmlns == null ? null : xmlns.getAsString(), child.toString());
            } catch (XMPPException e) {
                pendingIQ.remove(id);
                runOnMain(() -> listener.OnError(id, new XMPPError(e.getMessage())));
            }
        });
    }

    /** The library's one connection. */
    public static synchronized XMPPConnection getConnection() {
        if (connection == null) {
            connection = new XMPPConnection(new XMPPConnection.Listener() {
                @Override
                public void onMessage(Message message) {
                    OnMessageListener l = messageListener;
                    if (l != null) {
                        runOnMain(() -> l.onMessage(message));
                    }
                }

                @Override
                public void onIQ(String id, String type, String payload, String error) {
                    PendingIQ p = pendingIQ.remove(id);
                    if (p == null) return;
                    runOnMain(() -> {
                        if ("result".equals(type)) {
                            p.listener.onRespond(id, gson.fromJson(payload, p.answerType));
                        } else {
                            p.listener.OnError(id, new XMPPError(error));
                        }
                    });
                }

                @Override
                public void onClosed(boolean conflict) {
                    broadcast("dralevo_live_connection_closed_error", conflict);
                }
            });
        }
        return connection;
    }

    /** Logs in again with the last account: sends rreconnection_in, then reconnection_successful or _failed. */
    public static void reconnect() {
        String uid = lastUid;
        String token = lastToken;
        UserAuthentication.LoginType type = lastType;
        worker.execute(() -> {
            broadcast("rreconnection_in", null);
            try {
                if (uid == null) {
                    throw new XMPPException("logged out");
                }
                connect(uid, token, type);
                broadcast("reconnection_successful", null);
            } catch (XMPPException e) {
                LogUtils.jLog().e("IM reconnection failed: " + e.getMessage());
                broadcast("reconnection_failed", null);
            }
        });
    }

    /** The IM server address comes from the application meta-data robot.im_host / robot.im_port. */
    private static User connect(String uid, String token, UserAuthentication.LoginType type) throws XMPPException {
        Context context = TalreraApplication.getLocalTalrera();
        Bundle meta = null;
        if (context != null) {
            try {
                meta = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (meta == null || meta.get("robot.im_host") == null || meta.get("robot.im_port") == null) {
            throw new XMPPException("no robot.im_host / robot.im_port in the application meta-data");
        }
        String host = meta.get("robot.im_host").toString();
        int port = Integer.parseInt(meta.get("robot.im_port").toString());
        return getConnection().login(host, port, uid, token, type);
    }

    private static void broadcast(String action, Boolean conflict) {
        Context context = TalreraApplication.getLocalTalrera();
        if (context == null) return;
        Intent intent = new Intent(ACTION + action);
        intent.setPackage(context.getPackageName());
        if (conflict != null) {
            intent.putExtra("conflict", conflict.booleanValue());
        }
        context.sendBroadcast(intent);
    }

    private static Type answerType(Object listener) {
        for (Type t : listener.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == OnIQRespondListener.class) {
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        return JsonElement.class;
    }

    private static synchronized void runOnMain(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }
}
