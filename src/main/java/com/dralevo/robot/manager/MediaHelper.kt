/*
 * Records microphone audio to an AAC ADTS file and plays either a file path or a raw resource
 * through a single MediaPlayer. startRecord deletes any old file at the path, then configures and
 * starts a fresh MediaRecorder and sets recording; stopRecord releases it, and cancelRecord also
 * deletes the file named in the last startRecord. getVoiceLevel reads the recorder's amplitude
 * only while recording is true. Each playMedia call first runs stopPlay, so a new sound replaces
 * the one playing rather than overlapping it.
 */
package com.dralevo.robot.manager

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import com.dralevo.robot.util.L
import io.vov.vitamio.utils.FileUtils
import java.io.File

class MediaHelper(private val context: Context) {

    // 语音录制器
    private var mediaRecorder: MediaRecorder? = null
    // 播放器
    private var mediaPlayer: MediaPlayer? = null

    // 是否正在录音
    var recording: Boolean = false
        private set

    //录音文件 地址
    private var recordPath: String = ""

    /**
     * 开始录音
     */
    fun startRecord(filePath: String): Boolean {
        // Kept so cancelRecord can delete the same file later.
        recordPath = filePath
        FileUtils.deleteFile(File(filePath))
        try {
            mediaRecorder = MediaRecorder()
            // MediaRecorder needs this order: source, then output format, then encoder and output
            // file, and all of them before prepare and start.
            mediaRecorder!!.reset()//重置对象
            mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)//内置麦克风
            mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)//指定输出的文件格式
            mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)//编码方式
            //指定输出的文件路径
            mediaRecorder!!.setOutputFile(filePath)
            mediaRecorder!!.prepare()

            L.d("开始录音")

            mediaRecorder!!.start()
            recording = true
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure in setup leaves recording false, and that is what the caller gets back;
            // the recorder field stays set, so a later stopRecord still releases it.
            recording = false
        }

        return recording
    }

    /**
     * 停止录音
     */
    fun stopRecord() {
        if (mediaRecorder != null) {
            L.d("停止录音")
            // stop throws when nothing was recorded: stopped right after start, or the start failed.
            // The recorder is released either way.
            try {
                mediaRecorder!!.stop()
            } catch (e: RuntimeException) {
            }
            mediaRecorder!!.release()
            mediaRecorder = null
        }
        // Cleared even when no recorder existed, so the flag always ends false after a stop.
        recording = false
    }

    /**
     * 取消录音
     */
    fun cancelRecord() {
        stopRecord()
        FileUtils.deleteFile(File(recordPath))
    }

    /**
     * 获取声音大小
     * @param maxLevel : 最大等级
     * @return 声音等级
     */
    fun getVoiceLevel(maxLevel: Int): Int {
        if (recording) {
            try {
                // maxAmplitude returns the peak since the previous call, from 0 to 32767, so the
                // result runs from 1 to maxLevel; for example, maxLevel 7 and amplitude 16384 give
                // 7*16384/32768+1 = 4, and 32767 gives 6+1 = 7.
                return maxLevel * mediaRecorder!!.maxAmplitude / 32768 + 1
            } catch (e: Exception) {
            }

        }
        // The lowest level is returned when not recording or when reading the amplitude throws.
        return 1
    }

    /**
     * 播放录音文件
     */
    fun playMedia(path: String, completionListener: MediaPlayer.OnCompletionListener) {
        try {
            // Releases the previous player so only one plays at a time.
            stopPlay()
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setDataSource(path)
            mediaPlayer!!.prepare()
            mediaPlayer!!.start()
            mediaPlayer!!.setOnCompletionListener(completionListener)
        } catch (e: Exception) {
        }

    }

    /**
     * 播放资源音频
     */
    fun playMedia(resId: Int) {
        try {
            stopPlay()
            // create returns null when the resource cannot be played.
            mediaPlayer = MediaPlayer.create(context, resId)
            mediaPlayer?.start()
            // setMediaPlayerListener returns early when create gave null.
            setMediaPlayerListener()
        } catch (e: IllegalStateException) {

        }

    }

    /**
     * 停止播放
     */
    fun stopPlay() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()
                mediaPlayer!!.release()
            }
        } catch (e: Exception) {
        }

        // Cleared even when stop or release threw, so the next call starts from a fresh player.
        mediaPlayer = null
    }

    /**
     * 设置播放器监听
     */
    private fun setMediaPlayerListener() {
        mediaPlayer ?: return

        mediaPlayer!!.setOnCompletionListener { L.d("播放完成") }

        mediaPlayer!!.setOnErrorListener { _, _, _ ->
            try {
                mediaPlayer!!.release()
            } catch (e: Exception) {
            }

            // Returning false tells MediaPlayer the error was not handled, so it then calls the
            // completion listener too.
            false
        }
    }

}
