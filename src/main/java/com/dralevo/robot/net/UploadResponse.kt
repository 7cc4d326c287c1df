/*
 * Upload status whose state uses the STATE_ constants below; progress defaults to 0.0.
 */
package com.dralevo.robot.net

data class UploadResponse(val state: Int, val result: String, val progress: Double = 0.0) {
    companion object {
        const val STATE_PROGRESS = 1//进度
        const val STATE_SUCCESS = 2
    }
}
