/*
 * Gson adapter for Int that turns an empty string or the string "null" into 0 and otherwise parses
 * the element as an int.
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

class IntegerDefault0Adapter : JsonSerializer<Int>, JsonDeserializer<Int> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Int {
        try {
            // If getAsString throws, the exception is swallowed and parsing falls through to
            // getAsInt below.
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                //定义为int类型,如果后台返回""或者null,则返回0
                return 0;
            }
        } catch (ignore: Exception) {
        }
        try {
            // A non-numeric string such as "abc" raises NumberFormatException, which is rethrown
            // as JsonSyntaxException.
            return json.getAsInt()
        } catch (e: NumberFormatException) {
            throw JsonSyntaxException(e)
        }
    }

    override fun serialize(src: Int?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src)
    }
}
