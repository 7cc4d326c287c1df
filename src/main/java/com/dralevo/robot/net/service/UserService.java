/*
 * Declares Retrofit endpoints for the user: profile and device lists, onboarding guides for a
 * robot, phone login, requesting and checking a verification code, profile updates and feedback.
 * Each returns an Observable of BaseEntity that sends its request on subscription. Login, profile,
 * guide and device calls carry typed payloads; the rest return only an outcome.
 */
package com.dralevo.robot.net.service;

import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.DeviceListEntity;
import com.dralevo.robot.entity.GuideListEntity;
import com.dralevo.robot.entity.UserInfoEntity;
import com.dralevo.robot.entity.UserPhoneLoginEntity;
import com.dralevo.robot.net.repository.UserRepository;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * userFeedBacks takes UserRepository.FeedBackEntity as its body, so this interface depends on that
 * nested type, which the converter serialises. getVerifyCode sends the phone number as a query,
 * while verifyCode sends its values in a PUT body.
 */
public interface UserService {

    /**
     * 获取用户信息
     *
     * @return
     */
    @GET("users")
    Observable<BaseEntity<UserInfoEntity>> requestUserInfo();

    /**
     * 获取新用户引导页面列表
     *
     * @return
     */
    @GET("guides")
    Observable<BaseEntity<GuideListEntity>> requestGuideList(@Query("robot_id") String robotId);

    /**
     * 用户登录
     *
     * @param phoneMap
     * @return
     */
    @POST("users/phoneLogin")
    Observable<BaseEntity<UserPhoneLoginEntity>> requestPhoneLogin(@Body Map<String, String> phoneMap);

    /**
     * 下发验证码的接口
     *
     * @param phone
     * @return
     */
    @GET("message/code")
    Observable<BaseEntity> getVerifyCode(@Query("phone_number") String phone);

    /**
     * 校验手机号
     *
     * @param params
     * @return
     */
    @PUT("users/phone_number")
    Observable<BaseEntity> verifyCode(@Body Map<String, String> params);

    /**
     * 上传个人信息更改
     *
     * @return
     */
    @POST("users/update")
    Observable<BaseEntity> updateUserInformation(@Body Map<String, String> params);

    /**
     * 获取设备用户列表
     *
     * @return
     */
    @GET("device/list")
    Observable<BaseEntity<DeviceListEntity>> getDeviceList();

    /**
     * 用户反馈
     * @param feedBackEntity
     * @return
     */
    @POST("feedbacks")
    Observable<BaseEntity> userFeedBacks(@Body UserRepository.FeedBackEntity feedBackEntity);
}
