package com.dralevo.robot.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class DoubleDefault0Adapter : JsonSerializer<Double?>, JsonDeserializer<Double?> {

    override fun serialize(src: Double?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src)
    }

    /**
     * Any value that cannot be read as a double, such as "" or "abc", becomes 0 rather than
     * failing the whole parse.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Double {
        // 如果后台返回的值无法转换为double,则返回0
        var d = 0.0
        try {
            d = json.asDouble
        } catch (e: Exception) {

        }
        return d
    }
}
