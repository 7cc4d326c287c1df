/*
 * Wraps an Mp3Recorder so that recording start, stop, cancel and level reading follow the same
 * steps as MediaHelper. The finish callback is handed to the recorder when recording starts.
 * cancelRecord removes that callback before stopping, and then deletes the file.
 */
package com.dralevo.robot.manager

import com.quaretor.jni.Mp3Recorder
import io.vov.vitamio.utils.FileUtils
import java.io.File

class Mp3RecordHelper {

    // 语音录制器
    private var mediaRecorder: Mp3Recorder? = null

    // 是否正在录音
    var recording: Boolean = false
        private set

    //录音文件 地址
    private var recordPath: String = ""

    /**
     * Read only inside startRecord, so it must be set before recording starts; a later change
     * affects the next recording only.
     */
    var decodeFinishListener: ((String) -> Unit)? = null

    /**
     * 开始录音
     */
    fun startRecord(filePath: String): Boolean {
        recordPath = filePath
        FileUtils.deleteFile(File(filePath))
        try {
            mediaRecorder = Mp3Recorder()
            // A null decodeFinishListener passes null, so no finish listener is set.
            mediaRecorder!!.setFinishListener(decodeFinishListener?.let { listener -> Mp3Recorder.OnFinishListener { listener(it) } })
            mediaRecorder!!.startRecording(File(recordPath))
            recording = true
        } catch (e: Exception) {
            e.printStackTrace()
            recording = false
        }
        return recording
    }

    /**
     * 停止录音
     */
    fun stopRecord() {
        if (mediaRecorder != null) {
            mediaRecorder!!.stopRecording()
            mediaRecorder = null
        }
        recording = false
    }

    /**
     * 取消录音
     */
    fun cancelRecord() {
        if (mediaRecorder != null) {
            // Detached first so the finish callback is not passed on for a recording that is about
            // to be deleted.
            mediaRecorder!!.setFinishListener(null)
            mediaRecorder!!.stopRecording()
            mediaRecorder = null
        }
        recording = false
        FileUtils.deleteFile(File(recordPath))
    }

    /**
     * 获取声音大小
     * @param maxLevel : 最大等级
     * @return 声音等级
     */
    fun getVoiceLevel(maxLevel: Int): Int {
        if (recording && mediaRecorder != null) {
            // Integer scaling clamped to 1..maxLevel; for example, maxLevel 6, volume 2000 and
            // maxVolume 4000 give 3, while volume 0 gives 0 and is raised to 1.
            val index = maxLevel * mediaRecorder!!.volume / mediaRecorder!!.maxVolume
            return if (index > maxLevel) {
                maxLevel
            } else if (index < 1) {
                1
            } else {
                index
            }
        }
        return 1
    }


}
