/*
 * Turns a request object into a JSON `RequestBody`. It writes through Gson's `JsonWriter` into an
 * in-memory buffer encoded as UTF-8, then wraps the bytes with the JSON media type.
 */
package com.dralevo.robot.net

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.Charset

/**
 * ================================================
 *
 *
 * Retrofit 2 请求的时候的Body转换
 *
 *
 * ================================================
 */
internal class GsonRequestBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {

    private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
    private val UTF_8 = Charset.forName("UTF-8")

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing flushes characters still held by the `OutputStreamWriter` into the buffer.
        // Reading the bytes before this could lose the end of the JSON.
        jsonWriter.close()
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString())
    }
}
