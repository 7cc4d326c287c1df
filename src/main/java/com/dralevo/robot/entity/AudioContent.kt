/*
 * Holds audio clip details that convert to and from JSON with Gson.
 */
package com.dralevo.robot.entity

import com.google.gson.Gson
import com.google.gson.GsonBuilder

data class AudioContent(var audio_duration: Long = 0L, var audio_url: String = "", var audio_path: String = "", var play_status: Boolean = true) {

    companion object {
        /**
         * Gson fills the fields by name from the JSON.
         */
        fun fromJson(json: String): AudioContent {
            return Gson().fromJson(json, AudioContent::class.java)
        }
    }

    /**
     * Output is indented, and characters such as < and & stay unescaped.
     */
    fun toJson(): String {
        return GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(this)
    }
}
