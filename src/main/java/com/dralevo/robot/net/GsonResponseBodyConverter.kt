/*
 * Retrofit response converter that reads the body with a Gson type adapter and, when the result is
 * a BaseEntity, checks its code before returning it. Code "000003" logs the user out if the stored
 * login state is set. Codes "120002", "120005" and "120007" clear the stored robot info, open
 * RobotListActivity from the top activity and close every other activity.
 */
package com.dralevo.robot.net

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.dralevo.robot.ActivityTack
import com.dralevo.robot.MyApplication
import com.dralevo.robot.entity.BaseEntity
import com.dralevo.robot.ui.bindDevice.RobotListActivity
import com.dralevo.robot.util.SPEngine
import okhttp3.ResponseBody
import retrofit2.Converter

internal class GsonResponseBodyConverter<T>(private val gson: Gson,
                                            private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {

    /**
     * 根据服务端返回的错误码统一处理登录失效和机器人解绑
     */
    override fun convert(value: ResponseBody): T {
        val jsonReader = gson.newJsonReader(value.charStream())
        // use closes the body after reading, even if adapter.read throws; the reader was built
        // from the body's char stream before this block.
        value.use { value ->
            val result = adapter.read(jsonReader)
            if (result is BaseEntity<*>) {
                when (result.code) {
                    "000003" -> if (SPEngine.getSPEngine().loginState) {
                        MyApplication.instance.logout(true)
                    }
                    "120002", "120005", "120007" -> {
                        SPEngine.robotInfo.clear()
                        val lastActivity = ActivityTack.getLastActivity()
                        val intent = Intent(lastActivity, RobotListActivity::class.java)
                        lastActivity.startActivity(intent)
                        ActivityTack.finishAllBut(arrayListOf(RobotListActivity::class.java.name))
                    }
                }
            }
            return result
        }
    }
}
