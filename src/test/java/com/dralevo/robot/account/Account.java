package com.dralevo.robot.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.robot.AppRule;
import com.dralevo.robot.MyApplication;
import com.dralevo.robot.util.SPEngine;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.dralevo.robot.Views.*;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the start, sign-in and account tests share. */
public final class Account {
    private Account() {
    }

    /** Logged out, as a fresh install: SPEngine and the IM flags live in statics across tests. */
    public static void loggedOut() {
        AppRule.backend();
        MyApplication.Companion.getInstance().logout(false);
        SPEngine.INSTANCE.getConfigInfo().setSystemConfig(null);
        com.dralevo.robot.ActivityTack.INSTANCE.getActivityList().clear();
        try {
            // ToastUtil keeps one Toast of the (previous test's) application
            java.lang.reflect.Field toast = com.dralevo.robot.util.ToastUtil.class.getDeclaredField("sToast");
            toast.setAccessible(true);
            toast.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppRule.idle();
    }

    /** The launcher, with the screens started before forgotten. */
    static Activity launch() {
        shadowOf(AppRule.app()).clearNextStartedActivities();
        return AppRule.launch();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        shadowOf(AppRule.app()).clearNextStartedActivities();
        a.findViewById(id).performClick();
        AppRule.idle();
    }

    /** Waits until a screen of this class is started (others started meanwhile are passed over). */
    static Intent awaitStarted(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        AppRule.waitUntil(() -> {
            for (Intent i; (i = shadowOf(AppRule.app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 5000);
        return found[0];
    }

    /** Taps a view of the latest dialog. */
    static void clickInDialog(int id) {
        Dialog d = dialog();
        assertNotNull(d);
        d.findViewById(id).performClick();
        AppRule.idle();
    }

    /** Picks row [position] of the latest bottom select dialog. */
    static void pick(int position) {
        RecyclerView list = dialog().findViewById(com.dralevo.robot.R.id.listView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRule.idle();
    }

    /** Sets the date wheels of the latest date picker and confirms. */
    static void chooseDate(int year, int month, int day) {
        java.util.List<android.widget.NumberPicker> wheels = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), android.widget.NumberPicker.class, wheels);
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        java.util.List<TextView> texts = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), TextView.class, texts);
        for (TextView t : texts) if ("确定".contentEquals(t.getText())) t.performClick();
        AppRule.idle();
    }

    private static <T> void collect(android.view.View v, Class<T> cls, java.util.List<T> out) {
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), cls, out);
        }
    }

    /** Answers the picture picker the screen opened with these files (the user's choice in the gallery). */
    static void answerPicker(Activity a, File... files) {
        Intent request = waitNext(a);
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getAbsolutePath());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        AppRule.idle();
    }

    /** Takes a photo of this colour with the camera (row 0 of the picture dialog the screen shows). */
    static void takePhoto(Activity a, int color) throws Exception {
        pick(0);
        Intent camera = next(a);
        // the camera writes the photo to the screen's file behind its EXTRA_OUTPUT
        java.lang.reflect.Field out = a.getClass().getDeclaredField("mHeadFile");
        out.setAccessible(true);
        java.nio.file.Files.copy(picture("photo.png", color).toPath(), ((File) out.get(a)).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        AppRule.idle();
    }

    /** A small picture in the app's files, as the gallery holds them. */
    static File picture(String name, int color) throws Exception {
        File f = new File(AppRule.app().getFilesDir(), name);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * WeChat's answer to the app's auth request: WeChat opens the app's .wxapi.WXEntryActivity with the SendAuth.Resp
     * in the extras, signed by the SDK's message channel; returns that intent.
     */
    static Intent wechatAnswer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_robot_login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppRule.app().getPackageName();
        args.bundle = bundle;
        args.content = "";
        ContextWrapper wechat = new ContextWrapper(AppRule.app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.send(wechat, args);
        return shadowOf(AppRule.app()).getNextStartedActivity();
    }

    /** Sets a password on another phone (through the backend's own SMS-code login); the app is not involved. */
    static void setPassword(String phone, String password) throws Exception {
        call(null, "GET", "robot-user/message/code?phone_number=" + phone, null);
        String code = AppRule.backend().lastCode(phone);
        call(null, "POST", "robot-user/users/phoneLogin", "{\"code\":\"" + code + "\",\"pass_word\":\"" + password
                + "\",\"phone_number\":\"" + phone + "\"}");
    }

    /** A password login on another phone; the answer's code. */
    static String passwordLogin(String phone, String password) throws Exception {
        return call(null, "POST", "robot-user/users/phoneLogin", "{\"code\":\"\",\"pass_word\":\"" + password
                + "\",\"phone_number\":\"" + phone + "\"}").get("code").getAsString();
    }

    /** The backend stand-in's address, as the app's settings name it. */
    static String base() {
        return "http://127.0.0.1:" + AppRule.backend().getPort() + "/";
    }

}
