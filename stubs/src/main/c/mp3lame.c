// Stand-in for the device's native library libmp3lame.so (LAME with the JNI glue of com.quaretor.jni.SimpleLame):
// the glue written here, over the system's LAME (Debian libmp3lame-dev); the build compiles it with gcc.
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame;

JNIEXPORT void JNICALL Java_com_quaretor_jni_SimpleLame_init(JNIEnv *env, jclass cls, jint inChannel,
        jint inSampRate, jint outSampRate, jint outBitrate, jint quality) {
    if (lame != NULL) lame_close(lame);
    lame = lame_init();
    lame_set_num_channels(lame, inChannel);
    lame_set_in_samplerate(lame, inSampRate);
    lame_set_out_samplerate(lame, outSampRate);
    lame_set_brate(lame, outBitrate);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_quaretor_jni_SimpleLame_encode(JNIEnv *env, jclass cls, jshortArray leftPcm,
        jshortArray rightPcm, jint samples, jbyteArray mp3Buffer) {
    jshort *left = (*env)->GetShortArrayElements(env, leftPcm, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, rightPcm, NULL);
    jbyte *mp3 = (*env)->GetByteArrayElements(env, mp3Buffer, NULL);
    int size = lame_encode_buffer(lame, left, right, samples, (unsigned char *) mp3,
            (*env)->GetArrayLength(env, mp3Buffer));
    (*env)->ReleaseShortArrayElements(env, leftPcm, left, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, rightPcm, right, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3Buffer, mp3, 0);
    return size;
}

JNIEXPORT jint JNICALL Java_com_quaretor_jni_SimpleLame_flush(JNIEnv *env, jclass cls, jbyteArray mp3Buffer) {
    jbyte *mp3 = (*env)->GetByteArrayElements(env, mp3Buffer, NULL);
    int size = lame_encode_flush(lame, (unsigned char *) mp3, (*env)->GetArrayLength(env, mp3Buffer));
    (*env)->ReleaseByteArrayElements(env, mp3Buffer, mp3, 0);
    return size;
}

JNIEXPORT void JNICALL Java_com_quaretor_jni_SimpleLame_close(JNIEnv *env, jclass cls) {
    if (lame != NULL) lame_close(lame);
    lame = NULL;
}
