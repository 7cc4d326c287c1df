/*
 * Gson adapter for Boolean fields that turns whatever the backend sends into true or false instead
 * of failing the parse; serializing writes the value back as a plain JSON boolean.
 */
package com.dralevo.robot.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class BooleanDefaultAdapter : JsonSerializer<Boolean?>, JsonDeserializer<Boolean?> {

    override fun serialize(src: Boolean?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src)
    }

    /**
     * true, "true", 1 and "1" read as true; anything else, such as "", null or "0", as false.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Boolean {
        // 如果后台返回的值无法转换为boolean,则返回false
        if (!json.isJsonPrimitive) {
            return false
        }
        val primitive = json.asJsonPrimitive
        return when {
            primitive.isBoolean -> primitive.asBoolean
            // asInt truncates, so 2 and -1 read true while 0.5 becomes 0 and reads false.
            primitive.isNumber -> primitive.asInt != 0
            else -> primitive.asString.trim().let { it.equals("true", true) || it == "1" }
        }
    }
}
