/*
 * Declares one Retrofit POST that submits a string map carrying a token and app id to
 * users/app/login and returns a BaseEntity holding a string map.
 */
package com.dralevo.robot.net.service;

import com.dralevo.robot.entity.BaseEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WxLoginService {

    /**
     * 提交微信获取回来的token和appid
     *
     * @param params
     * @return
     */
    @POST("users/app/login")
    Observable<BaseEntity<Map<String, String>>> wxLogin(@Body Map<String, String> params);
}
