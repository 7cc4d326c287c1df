/*
 * Follows the XMPP session through broadcast actions. Login and reconnection success set
 * MyApplication's connected flag true; failure, closing and reconnection in progress set it false.
 * A connection closed with an error also does one of two things. When the boolean extra "conflict"
 * is true, it forces a logout and shows a message dialog. Otherwise it asks XMPPConnection to
 * reconnect, but only if a login is stored and the app is not in the background.
 */
package com.dralevo.robot.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrera.common.xmpp.core.XMPPConnection;
import com.dralevo.robot.ActivityTack;
import com.dralevo.robot.MyApplication;
import com.dralevo.robot.dialog.DialogFactory;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.util.UtilsKt;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

/**
 * Description: xmpp 监听广播
 */
public class XmppConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.talrera.common.action.login_success":
                MyApplication.Companion.setConnectedIm(true);
                break;
            case "com.talrera.common.action.login_fail":
                MyApplication.Companion.setConnectedIm(false);
                break;
            case "com.talrera.common.action.dralevo_live_connection_closed_error":
                MyApplication.Companion.setConnectedIm(false);
                boolean conflict = intent.getBooleanExtra("conflict", false);
                if (conflict) {
                    // The dialog work is posted through Rx to the main thread. Any exception
                    // thrown inside it goes to the error consumer, which only prints it.
                    Observable.just("")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(s -> {
                                Activity lastActivity = ActivityTack.INSTANCE.getLastActivity();
                                // The session is logged out with false before the dialog appears.
                                // When the dialog reports -1, the no-argument logout runs as well.
                                MyApplication.getInstance().logout(false);
                                DialogFactory.showMessageDialog(lastActivity, "", "你的帐号已在别的地方登录，你被迫下线！", integer -> {
                                    if (integer == -1) {
                                        MyApplication.getInstance().logout();
                                    }
                                    return Unit.INSTANCE;
                                }).setCancelable(false);

                            }, Throwable::printStackTrace);
                } else {
                    // Without a conflict, a reconnect is tried only when SPEngine holds a login
                    // and UtilsKt.isBackground() is false. Otherwise the flag stays false until a
                    // later success action sets it.
                    if (SPEngine.getSPEngine().getLoginState()) {
                        if (!UtilsKt.isBackground()) {
                            XMPPConnection.reConnectionIm();
                        }
                    }
                }

                break;
            case "com.talrera.common.action.connection.closed":
                MyApplication.Companion.setConnectedIm(false);
                break;
            case "com.talrera.common.action.reconnection_successful":
                MyApplication.Companion.setConnectedIm(true);
                break;
            case "com.talrera.common.action.reconnection_failed":
                MyApplication.Companion.setConnectedIm(false);
                break;
            case "com.talrera.common.action.rreconnection_in":
                MyApplication.Companion.setConnectedIm(false);
                break;
        }
    }
}
