/*
 * Stand-in for the game's native library "future" (the native side is not part of this
 * project). The crypto calls pass the bytes through unchanged (no cipher is invented), and
 * GameBridge messages for the game's native side are printed to standard output.
 */
#include <jni.h>
#include <stdio.h>

static jbyteArray copy_bytes(JNIEnv *env, jbyteArray in)
{
    jsize len = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *bytes = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len, bytes);
    (*env)->ReleaseByteArrayElements(env, in, bytes, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_dorridex_lib_bridge_NativeCrypto_nativeDecrypt(
    JNIEnv *env, jobject self, jbyteArray data, jint keyType, jint zipData)
{
    return copy_bytes(env, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_dorridex_lib_bridge_NativeCrypto_nativeEncrypt(
    JNIEnv *env, jobject self, jbyteArray data, jint keyType, jint zipData)
{
    return copy_bytes(env, data);
}

JNIEXPORT void JNICALL Java_com_dorridex_lib_bridge_GameBridge_nativePostMessage(
    JNIEnv *env, jobject self, jstring name, jstring data)
{
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *d = (*env)->GetStringUTFChars(env, data, NULL);
    printf("[native] GameBridge message %s: %s\n", n, d);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, data, d);
}
