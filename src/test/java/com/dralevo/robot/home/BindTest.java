/*
 * Drives the robot-binding flows against the backend: Wi-Fi setup by sound wave and by AirKiss,
 * re-networking a bound robot that went offline, joining a family by QR code or invite code, and
 * setting the relation and the robot's name. setUp gives every media source a 1000 ms length and
 * collects every MediaPlayer the app creates in players, in creation order, for the sound-wave
 * tests to read. connect() walks from the Wi-Fi screen to the connecting screen, and renetwork()
 * is shared by both re-networking tests. self() reads this user's family row from the backend, and
 * showQr() feeds the scanner a camera frame.
 */
package com.dralevo.robot.home;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.R;
import com.dralevo.robot.ui.bindDevice.ConnectingActivity;
import com.dralevo.robot.ui.bindDevice.InputInviteActivity;
import com.dralevo.robot.ui.bindDevice.RobotInfoActivity;
import com.dralevo.robot.ui.bindDevice.ScanDeviceActivity;
import com.dralevo.robot.ui.bindDevice.SelectNetActivity;
import com.dralevo.robot.ui.bindDevice.SetRelationActivity;
import com.dralevo.robot.ui.bindDevice.SetRobotNameActivity;
import com.dralevo.robot.ui.family.memberInfo.EditNameActivity;
import com.dralevo.robot.ui.main.MainActivity;
import com.dralevo.robot.util.AirKissEncoder;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.widget.TitleBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mylhyl.zxing.scanner.ScannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;
import standin.backend.BackendServer;

import static com.dralevo.robot.Views.*;
import static com.dralevo.robot.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1 Wi-Fi, B2 joining a family, B3 relation and the robot's name. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        reset();
        // With a provider set, any data source gets media info, so the app's players can load
        // whatever address they are given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** From the Wi-Fi screen to the connecting screen of the given way (con_voice, con_airkiss). */
    private static Activity connect(Activity selectNet, String password, int way) {
        // Enters the password and moves on to the screen where the way of connecting is chosen.
        Activity type = connectType(selectNet, password);
        click(type, way);
        return follow(type, ConnectingActivity.class);
    }

    @After
    public void tearDown() {
        AppRule.settle();
    }

    @Test
    public void bindBySoundWaveThenRelationAndName() {
        onWifi("HomeNet", 2437);
        Activity list = signIn("13800110031");
        click(list, R.id.tv_add_robot);
        Activity net = follow(list, SelectNetActivity.class);
        // The Wi-Fi name field is filled from the network the phone is on.
        assertEquals("HomeNet", text(net, R.id.et_wifi_name));
        Activity connecting = connect(net, "secret88", R.id.con_voice);
        assertTrue(connecting instanceof ConnectingActivity);
        // Waits for the first player the app created to be actually playing the sound.
        AppRule.waitUntil(() -> !players.isEmpty() && shadowOf(players.get(0)).isReallyPlaying(), 5000);

        // the robot heard the sound: its bind notice leads to the relation, then (as its manager) to its name
        Activity relation = follow(connecting, SetRelationActivity.class);
        String robotId = SPEngine.INSTANCE.getRobotInfo().getRobotId();
        // The backend serves this robot's sound at a path built from its id, and the player must
        // have been given exactly that address.
        String wav = "http://127.0.0.1:" + AppRule.backend().getPort() + "/media/wifi/" + robotId + ".wav";
        assertEquals(DataSource.toDataSource(wav), shadowOf(players.get(0)).getDataSource());
        // A WAV file begins with the ASCII bytes RIFF.
        assertTrue(new String(get(wav), 0, 4, StandardCharsets.US_ASCII).equals("RIFF"));
        // The backend's record of the robot now holds the network name that the sound carried.
        assertEquals("HomeNet", AppRule.backend().robot(robotId).wifiName);

        type(relation, R.id.et_input, "妈妈");
        click(relation, R.id.tv_next);
        Activity name = follow(relation, SetRobotNameActivity.class);
        type(name, R.id.et_input, "豆豆");
        click(name, R.id.tv_next);
        // Naming the robot finishes the binding and lands on the main screen.
        follow(name, MainActivity.class);
        assertEquals("豆豆", AppRule.backend().robot(robotId).name);
        assertEquals("妈妈", self(robotId).get("call_name").getAsString());

        // renamed later from its device information
        Activity info = AppRule.start(new Intent(AppRule.app(), RobotInfoActivity.class).putExtra("common_key", robotId));
        AppRule.waitUntil(() -> "豆豆".equals(text(info, R.id.tv_robot_name)), 5000);
        click(info, R.id.mParentName);
        Intent edit = waitNext(info);
        assertEquals(EditNameActivity.class.getName(), edit.getComponent().getClassName());
        Activity editName = AppRule.start(edit);
        type(editName, R.id.mEditText, "团团");
        ((TitleBar) editName.findViewById(R.id.title_bar)).findViewById(R.id.tv_right_text).performClick();
        AppRule.waitUntil(editName::isFinishing, 5000);
        assertEquals("团团", AppRule.backend().robot(robotId).name);
        // Robolectric does not hand an activity's result back on its own, so the editor's result
        // intent is delivered to the info screen by hand, and the info screen then shows the new
        // name.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(editName).getResultIntent());
        assertEquals("团团", text(info, R.id.tv_robot_name));
    }

    @Test
    public void bindByAirKiss() {
        onWifi("Lab-Net", 2437);
        Activity list = signIn("13800110032");
        click(list, R.id.tv_add_robot);
        Activity connecting = connect(follow(list, SelectNetActivity.class), "secret88", R.id.con_airkiss);
        follow(connecting, SetRelationActivity.class);
        // the sending stops at 60 s
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        assertEquals("发送完毕", text(connecting, R.id.tv_loading));
        // and the app stops listening for the robot's answer on UDP port 10000
        AppRule.waitUntil(() -> {
            // Binding port 10000 only succeeds once the app has closed its socket there.
            // try-with-resources frees the probe at once, so it does not hold the port.
            try (java.net.DatagramSocket port = new java.net.DatagramSocket(10000)) {
                return true;
            } catch (java.net.SocketException e) {
                return false;
            }
        }, 5000);
    }

    @Test
    public void renetworkABoundRobotBySoundWave() {
        renetwork("13800110033", R.id.con_voice);
    }

    /** The sound sent again twice in a hurry plays once, and not at all when its reply comes after the screen. */
    @Test
    public void soundSentAgainPlaysOnce() {
        // A ten-minute length keeps every player from completing, so a player in END below has
        // been released by the app.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));   // no loop in the 60 s
        signInWithRobot("13800280003");
        SPEngine.INSTANCE.getRobotInfo().setRobotConnectNet(true);
        Activity connecting = AppRule.start(new Intent(AppRule.app(), ConnectingActivity.class).putExtra("wifi_ssid", "HomeNet")
                .putExtra("wifi_pwd", "newpass1").putExtra("common_key", "voice_connect"));
        // The screen plays the sound once by itself when it starts.
        AppRule.waitUntil(() -> players.size() == 1, 5000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));   // "send again" comes on
        synchronized (AppRule.backend()) {   // the replies wait
            // Both taps happen before either reply gets through.
            click(connecting, R.id.tv_reConnect);
            click(connecting, R.id.tv_reConnect);
        }
        // One player from the start plus one for each tap makes 3.
        AppRule.waitUntil(() -> players.size() == 3, 5000);
        // Exactly one of the three has not been released, so of the first sound and the two taps,
        // only one goes on playing.
        assertEquals(1, players.stream().filter(p -> shadowOf(p).getState() != ShadowMediaPlayer.State.END).count());
        synchronized (AppRule.backend()) {
            // A third tap whose reply is held back until the screen has been destroyed.
            click(connecting, R.id.tv_reConnect);
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(connecting);
        }
        AppRule.settle();
        // The late reply starts no new player, and destroying the screen released the one that was
        // left.
        assertEquals(3, players.size());
        assertTrue(players.stream().allMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.END));
    }

    @Test
    public void renetworkABoundRobotByAirKiss() throws Exception {
        // a neighbour's phone sends its network before the robot's pairing button is pressed: that does not count
        AppRule.backend();
        try (java.net.DatagramSocket phone = new java.net.DatagramSocket()) {
            // AirKiss carries its data in packet lengths, so each encoded value goes out as a
            // datagram of that many zero bytes, sent on loopback to the robot's AirKiss port.
            for (int length : new AirKissEncoder("Lab-Net", "other123").getEncodedData()) {
                phone.send(new java.net.DatagramPacket(new byte[length], length, java.net.InetAddress.getLoopbackAddress(), StandIns.robot.airKissPort()));
            }
        }
        BackendServer.Robot robot = renetwork("13800110034", R.id.con_airkiss);
        // The robot took the network sent after its pairing button was pressed, not the
        // neighbour's Lab-Net.
        assertEquals("HomeNet", robot.wifiName);
    }

    /** A bound robot that went offline: Home's "connect" leads to the Wi-Fi steps again, the robot comes back. */
    private static BackendServer.Robot renetwork(String phone, int way) {
        onWifi("HomeNet", 2437);
        String robotId = signInWithRobot(phone);
        // The backend's record of this robot is changed below to take it offline and is read again
        // afterwards.
        BackendServer.Robot robot = AppRule.backend().robot(robotId);
        // Home's first read of the robot (online) lands before it goes offline; a late one would leave the app
        // thinking it online, and the tap on "connect" would do nothing
        AppRule.settle();
        robot.online = 0;
        if (way == R.id.con_airkiss) StandIns.robot.pairing = robotId;    // its pairing button: it hears AirKiss
        Activity home = AppRule.start(new Intent(AppRule.app(), MainActivity.class));
        // Home sees the robot as offline and labels its link button with the connect text.
        AppRule.waitUntil(() -> str(R.string.onclick_connect).equals(text(home, R.id.image_link)), 5000);
        click(home, R.id.image_link);
        Activity net = follow(home, SelectNetActivity.class);
        Activity again = connect(net, "newpass1", way);
        follow(again, MainActivity.class);
        // The robot is back online on the backend, and the app's stored robot info agrees.
        assertEquals(1, robot.online);
        assertTrue(SPEngine.INSTANCE.getRobotInfo().getDeviceOnline());
        return robot;
    }

    @Test
    public void joinAFamilyByQrCode() throws Exception {
        // Creates a robot whose family already has a member with this phone and relation; the user
        // who scans below joins that family.
        String robotId = AppRule.backend().robotFor("13800110041", "爸爸");
        shadowOf(AppRule.app()).grantPermissions("android.permission.CAMERA");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back camera as id 0, with permission already granted, so the scanner has a
        // camera to open.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);

        Activity list = signIn("13800110042");
        click(list, R.id.tv_go_scan);
        Activity scan = follow(list, ScanDeviceActivity.class);
        ScannerView scanner = scan.findViewById(R.id.mScannerView);
        SurfaceView surface = (SurfaceView) ((ViewGroup) scanner).getChildAt(0);
        // Robolectric never creates a real surface, so the holder's callbacks are called by hand
        // to let the scanner go on as if its preview surface were ready.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // a code that is no robot's: the scanner stays
        showQr(scanner, "no-robot-here");
        awaitToast("没有找到这个机器人");
        assertNull(next(scan));
        showQr(scanner, AppRule.backend().qrCode(robotId));
        Activity relation = follow(scan, SetRelationActivity.class);
        type(relation, R.id.et_input, "爷爷");
        click(relation, R.id.tv_next);
        follow(relation, MainActivity.class);
        assertEquals(robotId, SPEngine.INSTANCE.getRobotInfo().getRobotId());
        // Someone who joins through a code becomes a member, not the manager.
        assertFalse(SPEngine.INSTANCE.getRobotInfo().isManager());
        assertEquals("爷爷", self(robotId).get("call_name").getAsString());
    }

    @Test
    public void joinAFamilyByInviteCode() {
        String robotId = AppRule.backend().robotFor("13800110044", "爸爸");
        Activity other = signIn("13800110043");
        click(other, R.id.tv_invite_code);
        Activity invite = follow(other, InputInviteActivity.class);
        type(invite, R.id.et_invite_code, AppRule.backend().inviteCode(robotId));
        click(invite, R.id.tv_finish);
        Activity relation2 = follow(invite, SetRelationActivity.class);
        type(relation2, R.id.et_input, "奶奶");
        click(relation2, R.id.tv_next);
        follow(relation2, MainActivity.class);
        assertEquals("奶奶", self(robotId).get("call_name").getAsString());
        // The family now has two IM ids: the robot's first member and this user.
        assertEquals(2, AppRule.backend().memberImIds(robotId).size());
    }

    /** This app user's row in the robot's family, as the backend keeps it. */
    private static JsonObject self(String robotId) {
        // call sends a request carrying this user's token and returns the parsed JSON reply.
        JsonObject family = call(SPEngine.INSTANCE.getUserInfo().getToken(), "GET", "robot-family/member?robot_id=" + robotId, null);
        for (JsonElement m : family.getAsJsonObject("res_data").getAsJsonArray("member_list")) {
            // The backend marks the requesting user's own row by setting self to true.
            if (m.getAsJsonObject().get("self").getAsBoolean()) return m.getAsJsonObject();
        }
        throw new AssertionError("not a member");
    }

    private static byte[] get(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // Any failure, such as a bad address or an I/O error, fails the test as an
            // AssertionError.
            return in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The camera sees the QR code of this text: a preview frame (its luminance plane) handed to the scanner. */
    private static void showQr(ScannerView scanner, String text) throws Exception {
        // The scanner's camera is kept in a private field, which is reached by reflection.
        java.lang.reflect.Field field = ScannerView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The requested code is 20 pixels narrower than the shorter preview side, which leaves a
        // white margin; a 640×480 preview gives a 460-pixel code.
        int side = Math.min(size.width, size.height) - 20;
        com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
        // A 4:2:0 frame is a full-size luminance plane followed by chroma at half size, so 640×480
        // takes 460800 bytes. All 0xFF gives a white picture, and only the luminance of dark
        // modules is then set to 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        // These offsets centre the code: with 640×480 and a 460-pixel code, left is 90 and top is
        // 10.
        int left = (size.width - qr.getWidth()) / 2, top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        // Hands the frame to the preview callback the scanner registered, as a camera would.
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
