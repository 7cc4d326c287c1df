package com.quaretor.jni;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音并通过LAME编码为mp3
 * Records mono PCM from the microphone with AudioRecord and encodes it through SimpleLame into
 * the given file. The finish listener gets the file path on the main thread once the file is
 * complete.
 */
public class Mp3Recorder {

    static {
        // Runtime's form loads for this class's loader as System.loadLibrary does; Robolectric turns
        // System.loadLibrary into a no-op, which would leave SimpleLame's natives unbound.
        Runtime.getRuntime().loadLibrary("mp3lame");
    }

    public interface OnFinishListener {
        void onFinish(String mp3SavePath);
    }

    private static final int SAMPLE_RATE = 16000;
    private static final int OUT_BITRATE = 32;
    /** Scale of getVolume(): the RMS amplitude of loud speech. */
    private static final int MAX_VOLUME = 4000;

    private volatile boolean recording;
    private volatile int volume;
    private volatile OnFinishListener finishListener;

    public void setFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public int getVolume() {
        return volume;
    }

    public int getMaxVolume() {
        return MAX_VOLUME;
    }

    /**
     * Starts recording into mp3File on a worker thread. Throws IOException when the microphone
     * cannot be opened (e.g. no permission) or the file cannot be created.
     */
    public void startRecording(final File mp3File) throws IOException {
        if (recording) return;
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) throw new IOException("AudioRecord not supported");
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("AudioRecord could not be initialised");
        }
        final FileOutputStream output;
        try {
            output = new FileOutputStream(mp3File);
        } catch (IOException e) {
            audioRecord.release();
            throw e;
        }
        SimpleLame.init(1, SAMPLE_RATE, SAMPLE_RATE, OUT_BITRATE);
        audioRecord.startRecording();
        recording = true;
        final short[] pcm = new short[bufferSize];
        final byte[] mp3 = new byte[(int) (7200 + pcm.length * 1.25)];
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        int read = audioRecord.read(pcm, 0, pcm.length);
                        if (read <= 0) continue;
                        updateVolume(pcm, read);
                        int encoded = SimpleLame.encode(pcm, pcm, read, mp3);
                        if (encoded > 0) output.write(mp3, 0, encoded);
                    }
                    int flushed = SimpleLame.flush(mp3);
                    if (flushed > 0) output.write(mp3, 0, flushed);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    recording = false;
                    audioRecord.stop();
                    audioRecord.release();
                    SimpleLame.close();
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        OnFinishListener listener = finishListener;
                        if (listener != null) listener.onFinish(mp3File.getAbsolutePath());
                    }
                });
            }
        }, "Mp3Recorder").start();
    }

    public void stopRecording() {
        recording = false;
    }

    private void updateVolume(short[] pcm, int length) {
        long sum = 0;
        for (int i = 0; i < length; i++) {
            sum += pcm[i] * pcm[i];
        }
        volume = (int) Math.sqrt((double) sum / length);
    }
}
