/*
 * Holds share text and links, and turns a bitmap into PNG bytes for sharing.
 */
package com.dralevo.robot.entity

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

class ShareMessage {

    var title = ""
    var text = ""
    var imageUrl = ""
    var siteUrl = ""

    fun imageData(bitmap: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        // The bitmap is recycled only after compressing, so callers must not reuse it.
        if (needRecycle) {
            bitmap.recycle()
        }

        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }
}
