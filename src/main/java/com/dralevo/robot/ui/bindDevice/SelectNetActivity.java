/*
 * Collects the Wi-Fi name and password a device will be configured with and passes them on to
 * OpenPowerSupplyActivity. On start, the name field is prefilled from the phone's current
 * connection. The change button scans nearby networks, asking for location permission first on
 * Android 6.0 and later, and shows them in a list dialog. The index the user picks there is mapped
 * back into the same scan list. The connect button checks the network, the Wi-Fi connection and
 * both fields before forwarding the values as intent extras.
 */
package com.dralevo.robot.ui.bindDevice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.dialog.DialogFactory;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.util.NetworkUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SelectNetActivity extends BaseActivity {
    private EditText  et_wifi_name;
    private EditText  et_wifi_pwd;
    private TextView tv_go_connect;

    @Override
    protected void initView() {
        et_wifi_name = $(R.id.et_wifi_name);
        et_wifi_pwd = $(R.id.et_wifi_pwd);
        tv_go_connect = $(R.id.tv_go_connect);
    }

    @Override
    protected void initData() {
        // Relies on initView having already bound et_wifi_name; if no WifiManager is returned, the
        // name field is simply left empty.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager!=null){
            String wifiSSID = wifiManager.getConnectionInfo().getSSID();
            if(!TextUtils.isEmpty(wifiSSID)){
                // getSSID reports the name wrapped in double quotes, so the first and last
                // characters are cut off: the quoted "HomeNet" becomes HomeNet.
                et_wifi_name.setText(wifiSSID.trim().substring(1,wifiSSID.length()-1));
                // Moves the cursor to the end of the prefilled name so typing appends rather than
                // inserts at the start.
                et_wifi_name.setSelection(et_wifi_name.getText().length());
            }
        }
    }

    @Override
    protected void bindEvent() {
        tv_go_connect.setOnClickListener(v -> {
            // Checks run in order and the first failure shows its toast and stops, so a missing
            // password is only reported once the phone is online over Wi-Fi.
            if (!NetworkUtil.isNetworkAvailable()) {
                showToast("请检查您的网络");
                return;
            }
            if(!NetworkUtil.isWifiConnected(SelectNetActivity.this)){
                showToast("手机没有连接wifi，请先连接wifi");
                return;
            }
            if (TextUtils.isEmpty(et_wifi_pwd.getText().toString().trim()) || TextUtils.isEmpty(et_wifi_name.getText().toString().trim())) {
                showToast("请先输入新的wifi信息");
                return;
            }
            // Both values are trimmed and sent under the keys wifi_ssid and wifi_pwd; this screen
            // is not finished, so back returns here with the fields intact.
            startActivity(new Intent(SelectNetActivity.this, OpenPowerSupplyActivity.class).putExtra("wifi_ssid", et_wifi_name.getText().toString().trim()).putExtra("wifi_pwd", et_wifi_pwd.getText().toString().trim()));
        });

        findViewById(R.id.tv_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions only exist from API 23, so older devices scan straight away;
                // newer ones need location permission before scan results are returned.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                    Log.i("showWifiDialog","showWifiDialog");
                    List<ScanResult> wifiList = getWifiList();
                    showWifiDialog(wifiList);
                }else {
                    AndPermission.with(SelectNetActivity.this)
                            .permission(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    List<ScanResult> wifis = getWifiList();
                                    showWifiDialog(wifis);
                                }
                            })
                            .onDenied(new Action() {
                                // On denial nothing is shown and no dialog opens, so the button
                                // appears to do nothing.
                                @Override
                                public void onAction(List<String> permissions) {
                                }
                            })
                            .start();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Turns Wi-Fi on if it is off, then requests a scan; startScan is asynchronous, so
     * getScanResults returns whatever results the system currently holds, not necessarily those of
     * this scan.
     */
    private List<ScanResult> getWifiList(){
        //获取wifi列表
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
        //获取的wifi结果集
        return wifiManager
                .getScanResults();
    }

    /**
     * The dialog callback receives the position of the chosen row, which is used directly as an
     * index into wifiList, so the dialog must list entries in the same order.
     */
    private void showWifiDialog(List<ScanResult> wifiList){
        //调用选择的dialog
        DialogFactory.showListDialog(this, wifiList, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                et_wifi_name.setText(wifiList.get(integer).SSID.trim());
                et_wifi_name.setSelection(et_wifi_name.getText().length());
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    protected BasePresenter addPresenter() {
        // No presenter is used; all logic lives in the activity.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_net;
    }
}
