// Stand-in for the missing com.talrera.common IM library: the service that keeps IM running and hands out its connection.
package com.talrera.common.xmpp.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.talrera.common.xmpp.core.XMPPConnection;
import com.talrera.common.xmpp.utils.XMPPUtils;

public class XMPPRobotService extends Service {

    public class XMPPBinder extends Binder {
        public XMPPConnection getXMPPConnection() {
            return XMPPUtils.getConnection();
        }
    }

    private final XMPPBinder binder = new XMPPBinder();

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
