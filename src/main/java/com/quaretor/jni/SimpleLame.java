package com.quaretor.jni;

/**
 * 音频转码工具类
 */

public class SimpleLame {

    /**
     * 初始化LAME，使用默认音频质量
     * 与close成对调用
     *
     * @param inChannel  输入的声道数
     * @param inSampRate 输入的采样率
     * @param outSampRate 输出的采样率
     * @param outBitrate  输出的音频比特率
     */
    public static void init(int inChannel, int inSampRate, int outSampRate, int outBitrate) {
        // Always passes quality 7 to the native init. Each init is meant to be matched by one
        // close call.
        init(inChannel, inSampRate, outSampRate, outBitrate, 7);
    }

    /**
     * 初始化LAME
     *
     * @param inChannel    输入的声道数
     * @param inSampRate   输入的采样率
     * @param outSampRate  输出的采样率
     * @param outBitrate   输出的音频比特率
     * @param outQuality   输出的音频质量
     */
    public static native void init(int inChannel, int inSampRate, int outSampRate, int outBitrate, int outQuality);

    /**
     * 编码为MP3
     *
     * @param leftPcm    单声道或左声道pcm数据
     * @param rightPcm   右声道的pcm数据
     * @param sampleRate 采样的大小
     * @param mp3Buffer  编码后输出的mp3数据
     * @return 编码成mp3的字节长度
     */
    public static native int encode(short[] leftPcm, short[] rightPcm, int sampleRate, byte[] mp3Buffer);

    /**
     * 输出剩余的mp3数据
     *
     * @param mp3Buffer 编码后输出的mp3数据
     * @return 编码后的字节长度
     */
    public static native int flush(byte[] mp3Buffer);

    /**
     * 释放LAME内存
     */
    public static native void close();

}
