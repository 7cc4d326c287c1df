/*
 * Gson adapter for `Float?` fields. It writes the value as a plain JSON primitive and reads
 * leniently rather than failing.
 */
package com.dralevo.robot.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class FloatDefault0Adapter : JsonSerializer<Float?>, JsonDeserializer<Float?> {

    override fun serialize(src: Float?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src)
    }

    /**
     * `asFloat` also parses numeric strings, so "1.5" gives 1.5F. Input that cannot convert, such
     * as "abc" or an array, throws; that is swallowed and yields 0F.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Float {
        // 如果后台返回的值无法转换为float,则返回0
        var f = 0F
        try {
            f = json.asFloat
        } catch (e: Exception) {

        }

        return f
    }
}
