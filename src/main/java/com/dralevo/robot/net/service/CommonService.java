/*
 * Declares Retrofit endpoints for app-wide data: the per-robot service configuration, an upload
 * token selected by a type query, the version-upgrade record and the shared system configuration.
 * Each is returned as an Observable of the BaseEntity wrapper.
 */
package com.dralevo.robot.net.service;

import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.ConfigEntity;
import com.dralevo.robot.entity.ServiceInfoEntity;
import com.dralevo.robot.entity.VersionEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The upload token arrives as a plain string map inside BaseEntity, so callers read its entries by
 * key rather than through a typed entity.
 */
public interface CommonService {

    /**
     * 获取服务配置
     *
     * @param robotId
     * @return
     */
    @GET("service")
    Observable<BaseEntity<ServiceInfoEntity>> requestServiceInfo(@Query("robot_id") String robotId);

    /**
     * 获取七牛上传token
     *
     * @return
     */
    @GET("qiniu/token")
    Observable<BaseEntity<Map<String,String>>> requestUploadToken(@Query("type") String type);

    /**
     * 获取版本更新信息
     *
     * @return
     */
    @GET("version/upgrade")
    Observable<BaseEntity<VersionEntity>> requestNewVersion();

    /**
     * 获取公共配置
     * @return
     */
    @GET("system_configurations")
    Observable<BaseEntity<ConfigEntity>> requestCommonConfig();
}
