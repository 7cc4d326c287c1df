/*
 * Retrofit converter factory that uses Gson for all request and response bodies. For each declared
 * type it asks the given Gson for its `TypeAdapter` and wraps it in the matching request or
 * response converter. The no-argument `create` uses a plain `Gson()` without custom adapters.
 */
package com.dralevo.robot.net

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class GsonConverterFactory(private val gson: Gson) : Converter.Factory() {

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>?, methodAnnotations: Array<Annotation>?, retrofit: Retrofit?): Converter<*, RequestBody>? {
        // The unchecked cast lets one generic converter serve any type. Because a converter is
        // always returned, never null, Retrofit never passes these bodies on to a later factory.
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return GsonRequestBodyConverter<Any>(gson, adapter)
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *>? {
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return GsonResponseBodyConverter<Any>(gson, adapter)
    }

    companion object {

        fun create(): Converter.Factory {
            return create(Gson())
        }

        fun create(gson: Gson): Converter.Factory {
            return GsonConverterFactory(gson)
        }
    }
}
