/*
 * Data class that records a file's url, path, name, size, progress percent and state, and converts
 * it to and from JSON with Gson.
 */
package com.dralevo.robot.entity

import com.google.gson.Gson
import com.google.gson.GsonBuilder

data class FileContent(
    var fileUrl: String = "",
    var filePath: String = "",
    var fileName: String = "",
    var fileSize: Long = 0,
    var percent: Double = 0.0,
    var state: Int = 0
) {

    fun toJson(): String {
        // Output is pretty-printed and HTML escaping is off, so characters such as < and & stay
        // literal.
        return GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(this)
    }

    companion object {
        fun fromJson(json: String): FileContent? {
            // The return type is nullable because Gson yields null for empty input.
            return Gson().fromJson(json, FileContent::class.java)
        }
    }
}
