/*
 * Stand-in for the game's native library native_helper, built with gcc for this JVM. It keeps the
 * AssetManager that RGNativeHelper.SetAssetManager hands it.
 */
#include <jni.h>

static jobject asset_manager;

JNIEXPORT void JNICALL Java_com_velvatro_util_RGNativeHelper_SetAssetManager(JNIEnv *env, jclass cls, jobject context, jobject manager) {
    if (asset_manager != NULL) {
        (*env)->DeleteGlobalRef(env, asset_manager);
    }
    asset_manager = manager == NULL ? NULL : (*env)->NewGlobalRef(env, manager);
}

JNIEXPORT jobject JNICALL Java_nativehelper_NativeHelperState_keptAssetManager(JNIEnv *env, jclass cls) {
    return asset_manager;
}
