/*
 * Static wrappers for the WeChat sns service, reached through a custom base address rather than
 * the robot paths. getWxToken exchanges an authorization code for a token, and getWxUserInfo
 * fetches user info using a token and an open id. Both requests run on the io scheduler.
 */
package com.dralevo.robot.net.repository;

import com.dralevo.robot.entity.WxTokenInfo;
import com.dralevo.robot.entity.WxUserInfo;
import com.dralevo.robot.net.HttpManager;
import com.dralevo.robot.net.service.WxService;
import com.dralevo.robot.util.AppConstant;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class WxRepository {

    private static WxService getService() {
        return HttpManager.getCustomService(WxService.class, AppConstant.getWechatSnsDomain());
    }


    public static Observable<WxTokenInfo> getWxToken(String code) {
        // Sends the app id, the secret, the caller's code and the fixed grant type
        // authorization_code.
        return getService().getWxToken(AppConstant.WECHAT_APP_ID, AppConstant.WECHAT_SECRET, code, "authorization_code").subscribeOn(Schedulers.io());
    }

    public static Observable<WxUserInfo> getWxUserInfo(String token, String openId) {
        return getService().getWxUserInfo(token, openId).subscribeOn(Schedulers.io());
    }
}
