/*
 * Declares an OAuth2 token exchange and a user-info lookup whose responses are parsed directly
 * into WxTokenInfo and WxUserInfo, without the BaseEntity wrapper used elsewhere.
 */
package com.dralevo.robot.net.service;

import com.dralevo.robot.entity.WxTokenInfo;
import com.dralevo.robot.entity.WxUserInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * getWxToken passes appid, secret, code and grant_type as URL query parameters. getWxUserInfo
 * takes an access token and openid, which must be obtained before it is called.
 */
public interface WxService {

    /**
     * 获取微信access_token
     *
     * @param appid
     * @param secret
     * @param code
     * @param grant_type
     * @return
     */
    @GET("oauth2/access_token")
    Observable<WxTokenInfo> getWxToken(@Query("appid") String appid, @Query("secret") String secret,
                                       @Query("code") String code, @Query("grant_type") String grant_type);

    /**
     * 获取微信，用户信息
     *
     * @return
     */
    @GET("userinfo")
    Observable<WxUserInfo> getWxUserInfo(@Query("access_token") String accessToken, @Query("openid") String openId);
}
