/*
 * Gson adapter for Long that maps an empty string or the string "null" to 0L and otherwise reads
 * the element with getAsLong.
 */
package com.dralevo.robot.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type

class LongDefault0Adapter : JsonSerializer<Long>, JsonDeserializer<Long> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Long {
        try {
            // Exceptions from getAsString are swallowed, so the element still reaches getAsLong
            // below.
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                //定义为long类型,如果后台返回""或者null,则返回0
                return 0
            }
        } catch (ignore: Exception) {
        }
        try {
            // A value such as "12a" fails with NumberFormatException, which is rethrown as
            // JsonSyntaxException for Gson callers.
            return json.getAsLong()
        } catch (e: NumberFormatException) {
            throw JsonSyntaxException(e)
        }
    }

    override fun serialize(src: Long?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src)
    }
}
