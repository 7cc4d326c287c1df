/*
 * Lazily created singleton for account requests under the robot-user/ path: phone verification
 * codes, login, user and device info, guides, profile updates and feedback. Each method wraps its
 * arguments for a UserService built once in the constructor and returns the Observable. Every
 * method except userFeedBacks sets subscribeOn(io), so those requests run on an io thread.
 */
package com.dralevo.robot.net.repository;

import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.DeviceListEntity;
import com.dralevo.robot.entity.GuideListEntity;
import com.dralevo.robot.entity.UserInfoEntity;
import com.dralevo.robot.entity.UserPhoneLoginEntity;
import com.dralevo.robot.net.HttpManager;
import com.dralevo.robot.net.service.UserService;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRepository {

    private UserService mUserService;

    private static UserRepository sInstance;

    private UserRepository() {
        mUserService = HttpManager.getService(UserService.class, "robot-user/");
    }


    /**
     * Same double-checked creation as CourseRepository.getInstance: the null check is repeated
     * inside the class lock, so concurrent first calls build only one instance.
     */
    public static UserRepository getInstance() {
        if (sInstance == null) {
            synchronized (UserRepository.class) {
                if (sInstance == null) {
                    sInstance = new UserRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取验证码
     *
     * @param phoneNum
     * @return
     */
    public Observable<BaseEntity> getVerifyCode(String phoneNum) {
        return mUserService.getVerifyCode(phoneNum).subscribeOn(Schedulers.io());
    }

    /**
     * 验证验证码
     *
     * @param phoneNum
     * @param securityCode
     * @return
     */
    public Observable<BaseEntity> verifyCode(String phoneNum, String securityCode) {
        Map<String, String> map = new HashMap<>();
        map.put("code", securityCode);
        map.put("phone", phoneNum);
        return mUserService.verifyCode(map).subscribeOn(Schedulers.io());
    }

    /**
     * 获取用户的设备列表
     *
     * @return
     */
    public Observable<BaseEntity<DeviceListEntity>> getDeviceList() {
        // Comes from the user service, while DeviceRepository.getUserDeviceList returns the same
        // entity type from the equipment service.
        return mUserService.getDeviceList().subscribeOn(Schedulers.io());
    }


    public Observable<BaseEntity<UserInfoEntity>> requestUserInfo() {
        return mUserService.requestUserInfo().subscribeOn(Schedulers.io());
    }

    public Observable<BaseEntity> userFeedBacks(String content, List<String> imgUrls, String network) {
        // Built as an object rather than a Map<String, String> because the image URLs form a List.
        FeedBackEntity entity = new FeedBackEntity();
        entity.content = content;
        entity.img_urls = imgUrls;
        entity.network = network;
        // No subscribeOn here, unlike every other request in this class.
        return mUserService.userFeedBacks(entity);
    }

    /**
     * 获取引导列表
     *
     * @param guideType
     * @return
     */
    public Observable<BaseEntity<GuideListEntity>> requestGuideList(String guideType) {
        return mUserService.requestGuideList(guideType).subscribeOn(Schedulers.io());
    }

    /**
     * 公众号登陆
     *
     * @param code
     * @param verifyCode
     * @param phoneNum
     * @return
     */
    public Observable<BaseEntity<UserPhoneLoginEntity>> requestPhoneLogin(String code, String verifyCode, String phoneNum) {
        Map<String, String> data = new HashMap<>();
        data.put("code", code);
        // verifyCode is sent under pass_word, alongside code and phone_number.
        data.put("pass_word", verifyCode);
        data.put("phone_number", phoneNum);

        return mUserService.requestPhoneLogin(data).subscribeOn(Schedulers.io());
    }

    /**
     * 更新用户信息
     *
     * @param headerUrl
     * @param birthDay
     * @param gender
     * @param nickName
     * @return
     */
    public Observable<BaseEntity> updateUserInformation(String headerUrl, String birthDay, String gender, String nickName) {
        Map<String, String> data = new HashMap<>();
        // All four profile fields are always put in the map, so a null argument is still sent
        // under its key.
        data.put("avatar_url", headerUrl);
        data.put("birthday", birthDay);
        data.put("gender", gender);
        data.put("nick_name", nickName);

        return mUserService.updateUserInformation(data).subscribeOn(Schedulers.io());
    }

    /**
     * Request body for userFeedBacks. Its public fields are set directly and named in snake_case
     * like the map keys elsewhere.
     */
    public static class FeedBackEntity {
        public String content;
        public List<String> img_urls;
        public String network;
    }
}
