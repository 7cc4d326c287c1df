/*
 * Turns each connectivity broadcast into a connected-or-not state and a network type, keeping the
 * last values in two fields. It then passes the type, or -1 when disconnected, to
 * DownLoadFactory.netChange. The two fields start at false and 0 and belong only to this receiver
 * instance.
 */
package com.dralevo.robot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralevo.robot.net.download.DownLoadFactory;
import com.dralevo.robot.util.L;
import com.dralevo.robot.util.NetworkUtil;

/**
 * Description:监听手机网络状态变化
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private boolean isNetworkAvailable;
    private int mCurNetType;


    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            ConnectivityManager mConnectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = mConnectivity.getActiveNetworkInfo();

            L.d("原本的状态：" + isNetworkAvailable + ",mCurNetType:" + mCurNetType);
            // getActiveNetworkInfo returns null when there is no default network, so a null result
            // and a network that is not connected both take the disconnected branch.
            if (netInfo != null && netInfo.isConnected()) {
                L.d("网络连接成功");
                int curNetType = NetworkUtil.getNetworkType(context);
                L.d("curNetType:" + curNetType);
                if (!isNetworkAvailable || mCurNetType != curNetType) {
                    L.d("网络变化了,可能是wifi和gprs互切");
                    isNetworkAvailable = true;
                    mCurNetType = curNetType;
                }
            } else {
                L.d("网络断开连接");
                mCurNetType = -1;
                if (isNetworkAvailable) {
                    isNetworkAvailable = false;
                }
            }
            // This runs after every connectivity broadcast, whether or not anything changed. For
            // example, a second connected broadcast with the same type reports that type again.
            DownLoadFactory.netChange(mCurNetType);
        }
    }

}
