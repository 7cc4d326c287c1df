/*
 * Exposes the "robot-common/" endpoints for upload tokens, common config, version checks and
 * service info, returning each service Observable after subscribeOnIO.
 */
package com.dralevo.robot.net.repository

import com.dralevo.robot.entity.BaseEntity
import com.dralevo.robot.entity.ServiceInfoEntity
import com.dralevo.robot.entity.VersionEntity
import com.dralevo.robot.net.HttpManager
import com.dralevo.robot.net.service.CommonService
import com.dralevo.robot.ui.subscribeOnIO
import com.dralevo.robot.util.SPEngine

import io.reactivex.Observable

class CommonRepository {
    companion object {

        /**
         * Fetched from HttpManager on every access, as the getter holds no field.
         */
        private val service: CommonService get() = HttpManager.getService(CommonService::class.java, "robot-common/")

        fun getUploadToken(type: String): Observable<BaseEntity<Map<String, String>>> = service.requestUploadToken(type).subscribeOnIO()

        /**
         * The return type is inferred from the service method, unlike the sibling calls, which
         * declare theirs.
         */
        fun getCommonConfig() = service.requestCommonConfig().subscribeOnIO()

        fun requestNewVersion(): Observable<BaseEntity<VersionEntity>> =
                service.requestNewVersion().subscribeOnIO()

        fun requestServiceInfo(): Observable<BaseEntity<ServiceInfoEntity>> =
                service.requestServiceInfo(SPEngine.robotInfo.robotId).subscribeOnIO()
    }
}
