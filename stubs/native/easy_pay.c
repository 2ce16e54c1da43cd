/*
 * Stand-in for the native billing library "easy_pay" (an outside billing service). Billing is
 * not available here: every payment answers unpaid through the callback's onFailed, and no
 * activity result belongs to it. Each init makes a handle that destroy frees once.
 */
#include <jni.h>
#include <stdlib.h>

#define PAY_UNPAID 1
#define MAX_HANDLES 256

struct pay_state {
    int payments;
};

static struct pay_state *handles[MAX_HANDLES];

static struct pay_state *lookup(jlong handle)
{
    if (handle < 1 || handle > MAX_HANDLES)
        return NULL;
    return handles[handle - 1];
}

JNIEXPORT jlong JNICALL Java_com_dorridex_easypay_PayUtil_nativeInit(
    JNIEnv *env, jclass cls, jobject activity)
{
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (handles[i] == NULL) {
            handles[i] = calloc(1, sizeof(struct pay_state));
            return handles[i] ? i + 1 : 0;
        }
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_dorridex_easypay_PayUtil_nativePay(
    JNIEnv *env, jclass cls, jlong handle, jobject activity, jstring payCode,
    jobject callback, jobject userData)
{
    struct pay_state *state = lookup(handle);
    if (state != NULL)
        state->payments++;
    jclass callbackClass = (*env)->GetObjectClass(env, callback);
    jmethodID onFailed = (*env)->GetMethodID(env, callbackClass, "onFailed",
                                             "(Landroid/app/Activity;ILjava/lang/Object;)V");
    if (onFailed != NULL)
        (*env)->CallVoidMethod(env, callback, onFailed, activity, PAY_UNPAID, userData);
}

JNIEXPORT jboolean JNICALL Java_com_dorridex_easypay_PayUtil_onNativeActivityResult(
    JNIEnv *env, jclass cls, jlong handle, jobject activity, jint requestCode, jint resultCode,
    jobject data)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dorridex_easypay_PayUtil_nativeDestroy(
    JNIEnv *env, jclass cls, jlong handle, jobject activity)
{
    if (lookup(handle) != NULL) {
        free(handles[handle - 1]);
        handles[handle - 1] = NULL;
    }
}
