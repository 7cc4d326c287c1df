/*
 * Extension that serializes any non-null object with the shared HttpManager.gson.
 */
package com.dralevo.robot.net

/**
 * 将对象转换为json字符串
 */
fun <T : Any> T.toJsonString(): String {
    return HttpManager.gson.toJson(this)
}
