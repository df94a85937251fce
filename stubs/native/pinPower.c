/*
 * Stand-in for libpinPower, the AH2206 handheld's power pins (com.cynevo.devicehw.NativePinPower).
 * The real library drives the handheld's hardware; this plain stand-in switches nothing and
 * reports success.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_cynevo_devicehw_NativePinPower_native_1pin_1switch(JNIEnv *env, jclass c, jint on) { return 0; }
JNIEXPORT jint JNICALL Java_com_cynevo_devicehw_NativePinPower_native_1power(JNIEnv *env, jclass c, jint charge, jint verify) { return 0; }
