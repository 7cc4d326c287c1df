/*
 * Shows a spinner while the Wi-Fi ssid and password are sent to a robot in one of two ways, chosen
 * by the "common_key" extra. "air_kiss_connect" sends them as UDP packet lengths through
 * AirKissTask; "voice_connect" plays a sound file made by the server on loop. initData starts the
 * spinner, the chosen sender and a 60-second timer. The retry button restarts all three, and the
 * timer's end stops the spinner and the sender. Binding progress arrives as EventBus events, which
 * move the user to MainActivity or SetRelationActivity and finish this screen.
 */
package com.dralevo.robot.ui.bindDevice;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.EventEntity;
import com.dralevo.robot.entity.WifiEntity;
import com.dralevo.robot.net.repository.DeviceRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.util.AirKissEncoder;
import com.dralevo.robot.util.AppConstant;
import com.dralevo.robot.util.L;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.widget.TitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 正在联网界面（声波/隔空）
 */
public class ConnectingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_loading;
    private TextView tv_success;
    private TextView tv_reConnect;
    private TextView tv_loading;
    private TextView tv_tip;
    private TitleBar title_bar;
    /**
     * Any value other than the two known keys starts no sender, only the spinner and the timer.
     */
    private String intentType;
    private String ssid;
    private String pwd;
    private AirKissTask airKissTask;
    private MediaPlayer mediaPlayer;
    private CountDownTimer mCountDownTimer;
    private CountDownTimer mRobotListTime;
    /**
     * Turns iv_loading once per second. It is paused when the timer ends and started again on
     * retry.
     */
    private ObjectAnimator mCircleAnimator;

    @Override
    protected void initView() {
        iv_loading = $(R.id.iv_loading);
        tv_success = $(R.id.tv_success);
        tv_reConnect = $(R.id.tv_reConnect);
        tv_loading = $(R.id.tv_loading);
        tv_tip = $(R.id.tv_voice_tip);
        title_bar = $(R.id.title_bar);

        // Registered here and unregistered in onDestroy, so onEvent gets binding events for as
        // long as the screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // A rotation from 0 to 360 degrees with a linear interpolator, infinite repeats and
        // RESTART mode gives a steady spin with no easing at each turn.
        mCircleAnimator = ObjectAnimator.ofFloat(iv_loading, "rotation", 0f, 360f);
        mCircleAnimator.setDuration(1000);
        mCircleAnimator.setInterpolator(new LinearInterpolator());
        mCircleAnimator.setRepeatCount(Animation.INFINITE);
        mCircleAnimator.setRepeatMode(ValueAnimator.RESTART);
        mCircleAnimator.start();

        ssid = getIntent().getStringExtra("wifi_ssid");
        pwd = getIntent().getStringExtra("wifi_pwd");
        intentType = getIntent().getStringExtra("common_key");
        if ("air_kiss_connect".equals(intentType)) {
            title_bar.setTitleText("隔空传输");
            tv_reConnect.setText("重新隔空传输");
            tv_tip.setVisibility(View.GONE);
            getShortIDAndSendAirKiss();

        } else if ("voice_connect".equals(intentType)) {
            title_bar.setTitleText("声波联网");
            tv_reConnect.setText("重新发送声波");
            tv_tip.setVisibility(View.VISIBLE);
            tipCurrentVoice();
            reConnect(ssid, pwd);
        }
        // The timer starts whatever the method, so even an unknown key reaches the finished look
        // after 60 seconds.
        countDownTimer();
    }

    @SuppressLint("CheckResult")
    private void getShortIDAndSendAirKiss() {
        // When the stored robot flag is true, the packets go out at once. Otherwise the Wi-Fi
        // details are first posted to the server, and the task starts only if the reply reports
        // success; if not, the reply's message is toasted. A failed request reaches the empty
        // error handler, so the spinner keeps turning until the timer ends.
        Boolean robotConnectNet = SPEngine.INSTANCE.getRobotInfo().getRobotConnectNet();
        if (robotConnectNet) {
            airKissTask = new AirKissTask(this, new AirKissEncoder(ssid, pwd));
            airKissTask.execute();
        } else {
            DeviceRepository.requestPostWifiMsg(ssid, pwd)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        if (entity.isSuccess()) {
                            airKissTask = new AirKissTask(this, new AirKissEncoder(ssid, pwd));
                            airKissTask.execute();
                        } else {
                            showToast(entity.msg);
                        }
                    }, e -> {

                    });
        }
    }

    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_connecting;
    }

    @Override
    protected void bindEvent() {
        tv_success.setOnClickListener(this);
        tv_reConnect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry undoes what the timer's onFinish changed: it restores the loading icon, the
            // sending text and the spin. It then starts a fresh 60-second timer before sending
            // again.
            case R.id.tv_reConnect:
                //begin connecting
                iv_loading.setImageResource(R.mipmap.icon_loading_connect);

                tv_loading.setText("正在发送");

                if (mCircleAnimator != null) {
                    mCircleAnimator.start();
                }

                countDownTimer();
                if ("air_kiss_connect".equals(intentType)) {
                    // A new AirKissTask is built each time, because an AsyncTask can be executed
                    // only once.
                    getShortIDAndSendAirKiss();

                } else if ("voice_connect".equals(intentType)) {
                    // The old player is released before a new one is requested, and a reply
                    // releases any player an earlier reply made, so two sounds never overlap.
                    releaseMediaPlayer();
                    reConnect(ssid, pwd);
                    tipCurrentVoice();
                }
                break;
        }
    }

    /**
     * 声波联网 提示音量
     */
    private void tipCurrentVoice() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = 0;
        // If the audio service is unavailable, the level stays 0, which counts as too quiet.
        if (audioManager != null) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // The level is an absolute step of the music stream, not a fraction of its maximum. A
        // level of 5 shows the toast; 7 or more does not.
        boolean needTipVolume = currentVolume < 7;
        if (needTipVolume) {
            showToast("当前音量过小");
        }
    }

    @SuppressLint("CheckResult")
    private void reConnect(String ssid, String pwd) {
        // The server receives the ssid and password each wrapped in two spaces. For example,
        // "home" and "pw123" become "  home  pw123  ".
        String params = "  " + ssid + "  " + pwd + "  ";
        Boolean needRobotId = SPEngine.INSTANCE.getRobotInfo().getRobotConnectNet();
        Log.i("needRobotId", "needRobotId = " + needRobotId);
        // a reply that comes after the screen is destroyed plays nothing
        bindToLifeEventOf(DeviceRepository.getVoiceUrl(needRobotId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), Lifecycle.Event.ON_DESTROY)
                .subscribe(new Consumer<WifiEntity>() {
                    @Override
                    public void accept(WifiEntity wifiEntity) throws Exception {
                        // A failed reply toasts its message. An exception thrown in this consumer,
                        // such as an IOException from setDataSource, is passed by RxJava to the
                        // error consumer below, which only logs it.
                        if (wifiEntity.isSuccess()) {
                            String url = wifiEntity.res_data.wav_file_url;
                            // the sound of an earlier request still pending goes first
                            releaseMediaPlayer();
                            //media player call back is async
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(url);
                            mediaPlayer.prepareAsync();
                            // Looping keeps the sound repeating until the timer's onFinish pauses
                            // it or the player is released.
                            mediaPlayer.setLooping(true);
                            // start() waits for onPrepared, because playback may begin only after
                            // the asynchronous preparation ends.
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mediaPlayer.start();
                                }
                            });
                        } else {
                            showToast(wifiEntity.msg);
                        }
                    }
                }, error -> {
                    L.d("getVoiceUrl == " + error.toString());
                });
    }

    private void countDownTimer() {
        // The previous timer is cancelled first, so a retry restarts the full 60 seconds instead
        // of running two timers.
        releaseCountDownTimer();
        // The timer runs 60000 ms in total with a 1000 ms tick. onTick does nothing, so only
        // onFinish has an effect.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // onFinish puts the screen in the finished look: the spin is paused, the done icon
                // and text are shown, and the active sender is stopped.
                tv_reConnect.setEnabled(true);
                mCircleAnimator.pause();
                iv_loading.setImageResource(R.mipmap.icon_wc);
                tv_loading.setText("发送完毕");
                if ("air_kiss_connect".equals(intentType)) {
                    // cancel(true) interrupts doInBackground's sleeps and makes isCancelled()
                    // true, which the send loop checks every 200 packets.
                    if (airKissTask != null && !airKissTask.isCancelled()) {
                        airKissTask.cancel(true);
                    }
                } else if ("voice_connect".equals(intentType)) {
                    // The sound is paused, not released, so the player stays until a retry,
                    // onPause or onDestroy releases it.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Sends the encoded Wi-Fi data as the lengths of UDP packets to the robot.airkiss_host and
     * robot.airkiss_port settings (a broadcast on port 10000 on a phone). It listens on port 10000
     * for replies carrying the encoder's random char.
     */
    private class AirKissTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener {
        /**
         * The local port the reply listener binds in onPreExecute.
         */
        private final static int PORT = 10000;

        /**
         * Every packet is cut from this 1500-byte array, and only its length carries data. An
         * encoded value above 1500 makes the DatagramPacket constructor throw, and the catch in
         * sendPacketAndSleep skips that value.
         */
        private final byte[] DUMMY_DATA = new byte[1500];
        /**
         * The listener needs more than 5 matching bytes, that is at least 6 counted over all
         * replies, before it sets mDone.
         */
        private static final int REPLY_BYTE_CONFIRM_TIMES = 5;
        private Context mContext;
        private ProgressDialog mDialog;
        private AirKissEncoder mAirKissEncoder;

        /**
         * Volatile because the listener thread writes it while doInBackground and onDismiss read
         * it on other threads.
         */
        private volatile boolean mDone = false;
        private char mRandomChar;
        private DatagramSocket mSocket;

        public AirKissTask(Activity context, AirKissEncoder encoder) {
            mContext = context;
            mDialog = new ProgressDialog(mContext);
            mDialog.setOnDismissListener(this);
            mRandomChar = encoder.getRandomChar();
            mAirKissEncoder = encoder;
        }

        @Override
        protected void onPreExecute() {
            // Listening starts on its own thread before any packet is sent, so early replies are
            // not missed. The 1-second receive timeout lets the loop recheck getStatus() and stop
            // within about a second of the task reaching FINISHED.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[15000];
                    try {
                        // If port 10000 cannot be bound, the SocketException ends this thread,
                        // mDone stays false, and every packet is sent.
                        DatagramSocket socket = new DatagramSocket(PORT);
                        DatagramPacket paket = new DatagramPacket(buf, buf.length);
                        socket.setSoTimeout(1000);
                        // The count is never reset between packets. For example, two replies
                        // holding 3 matching bytes each reach 6 and set mDone.
                        int confirmNum = 0;
                        while (true) {
                            if (getStatus() == Status.FINISHED) {
                                break;
                            }

                            try {
                                socket.receive(paket);
                                byte[] received = paket.getData();
                                for (int i = 0, size = received.length; i < size; i++) {
                                    if (received[i] == mRandomChar) {
                                        confirmNum++;
                                    }
                                }

                                if (confirmNum > REPLY_BYTE_CONFIRM_TIMES) {
                                    mDone = true;
                                    break;
                                }
                            } catch (SocketTimeoutException e1) {
                                // A timeout only means no reply came within a second; the loop
                                // goes on.
                                e1.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        socket.close();
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // setBroadcast(true) lets this socket send to a broadcast host address.
                mSocket = new DatagramSocket();
                mSocket.setBroadcast(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each int from the encoder is sent, in order, as the length of one packet, with a 4
            // ms pause after each.
            int[] data = mAirKissEncoder.getEncodedData();

            Log.i("sendPacketAndSleep", data.length + "");
            Log.i("sendPacketAndSleep", "start == " + System.currentTimeMillis());
            for (int i = 0, LENGTH = data.length; i < LENGTH; i++) {
                sendPacketAndSleep(data[i]);

                // Cancellation and confirmation are checked only on packets 0, 200, 400 and so on.
                // After either happens, up to 200 more packets, about 800 ms of pauses plus send
                // time, can go out.
                if (i % 200 == 0) {
                    if (isCancelled() || mDone) {
                        return null;
                    }
                }
            }

            Log.i("sendPacketAndSleep", "end = " + System.currentTimeMillis());
            return null;
        }

        /**
         * 隔空传输：以广播包的长度携带编码数据
         */
        private void sendPacketAndSleep(int length) {
            try {
                DatagramPacket packet = new DatagramPacket(DUMMY_DATA, length, InetAddress.getByName(AppConstant.getAirKissHost()), AppConstant.getAirKissPort());
                mSocket.send(packet);
                // Any failure, including a sleep interrupted by cancel(true), is only printed, so
                // the caller's loop carries on to its next 200-packet check.
                Thread.sleep(4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // A dismissal after a confirmed reply leaves the task alone; any other dismissal
            // cancels it.
            if (mDone) {
                return;
            }
            cancel(true);
        }

        /**
         * Both end callbacks are empty; the screen changes only through the timer and onEvent.
         */
        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onCancelled(Void result) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the sound. Coming back plays nothing until the retry button is
        // pressed.
        releaseMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        releaseMediaPlayer();
        releaseCountDownTimer();
        releaseRobotListTimer();
    }

    private void releaseMediaPlayer() {
        // The player is paused, released and set to null. The null check turns later calls into
        // no-ops, which matters when onPause is followed by onDestroy.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    private void releaseCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void releaseRobotListTimer() {
        if (mRobotListTime != null) {
            mRobotListTime.cancel();
            mRobotListTime = null;
        }
    }

    private void gotoNext() {
        // Both gotoNext and gotoMain dismiss any progress dialog and finish this screen, so
        // pressing back does not return to the transfer.
        dismissProgressDialog();
        startActivity(new Intent(ConnectingActivity.this, SetRelationActivity.class).putExtra("intent_type", "other_bind"));
        finish();
    }

    private void gotoMain() {
        dismissProgressDialog();
        startActivity(new Intent(ConnectingActivity.this, MainActivity.class));
        finish();
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so starting activities here is valid
     * whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEntity entity) {
        // A bind event marks the robot bound. If the stored connect flag is true, it posts
        // "update_robots" and opens the main screen; otherwise it opens the relation screen.
        if ("event_key_update_robot_bind".equals(entity.key)) {
            SPEngine ins = SPEngine.INSTANCE;
            ins.getRobotInfo().setHasBindDevice(true);
            // the robot this user put on Wi-Fi is bound to them as its manager (the naming step reads it)
            ins.getRobotInfo().setManager(true);
            Boolean robotConnectNet = ins.getRobotInfo().getRobotConnectNet();
            if (robotConnectNet) {
                EventBus.getDefault().post(new EventEntity("update_robots", null));
                gotoMain();
            } else {
                gotoNext();
            }
        } else if ("update_line".equals(entity.key)) {
            // An "update_line" event moves on only when the stored robot is online; otherwise it
            // is ignored and this screen stays.
            if (SPEngine.INSTANCE.getRobotInfo().getDeviceOnline()) {
                EventBus.getDefault().post(new EventEntity("update_robots", null));
                gotoMain();
            }
        }
    }
}
