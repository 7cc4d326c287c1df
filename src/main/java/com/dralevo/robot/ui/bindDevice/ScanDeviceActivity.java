/*
 * Scans a QR code and checks it against the server before binding. The ScannerView is resumed and
 * paused together with the activity. Each scan result's text goes to
 * DeviceRepository.getRobotExist. If the server accepts it, SetRelationActivity opens with
 * intent_type "scan_bind" and the scanned text as device_key. Otherwise the server message is
 * shown as a toast, and request errors are only logged.
 */
package com.dralevo.robot.ui.bindDevice;

import android.content.Intent;
import android.util.Log;

import com.mylhyl.zxing.scanner.ScannerView;
import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.net.repository.DeviceRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.util.L;
import com.dralevo.robot.util.UIUtil;
import com.dralevo.robot.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ScanDeviceActivity extends BaseActivity {
    private ScannerView mScannerView;
    private TitleBar title_bar;

    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_scan_device;
    }

    @Override
    protected void initView() {
        mScannerView = $(R.id.mScannerView);
        mScannerView.setLaserColor(getResources().getColor(R.color.main_color));//激光线颜色
        mScannerView.setLaserFrameBoundColor(getResources().getColor(R.color.main_color));//边框颜色
        //提示文本
        mScannerView.setDrawText("扫描管理员出示的二维码，加入家庭圈", 12, getResources().getColor(R.color.scan_color), false, UIUtil.dp2px(this, 18));

        title_bar = $(R.id.title_bar);
        title_bar.setWhiteStyle(true);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        // The scanner view is resumed and paused together with the activity, so scanning runs only
        // while this screen is in the foreground.
        mScannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mScannerView.onPause();
        super.onPause();
    }

    @Override
    protected void bindEvent() {
        // The raw result's text is used unchanged, both for the existence check and as the
        // device_key passed on.
        mScannerView.setOnScannerCompletionListener((rawResult, parsedResult, barcode) -> {
            Log.i("onScannerCompletion", "rawResult == " + rawResult.toString());
            String result = rawResult.toString();

            DeviceRepository.getRobotExist(result).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseEntity>() {
                        @Override
                        public void accept(BaseEntity entity) throws Exception {
                            // This activity is not finished, so going back from
                            // SetRelationActivity returns to the scanner.
                            if (entity.isSuccess()) {
                                Intent intent = new Intent();
                                intent.setClass(ScanDeviceActivity.this, SetRelationActivity.class);
                                intent.putExtra("intent_type", "scan_bind");
                                intent.putExtra("device_key", result);
                                startActivity(intent);
                            } else {
                                showToast(entity.msg);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Request errors are only logged, and no message reaches the user.
                            L.d(throwable.toString());
                        }
                    });

        });
    }
}
