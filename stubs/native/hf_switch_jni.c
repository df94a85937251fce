/*
 * Stand-in for libhf_switch_jni, the M201 handheld's HF power switch (com.selderix.hf.HfSwitchLib).
 * The real library drives the handheld's hardware; this plain stand-in switches nothing and
 * reports success.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_selderix_hf_HfSwitchLib_hf_1switch_1init(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL Java_com_selderix_hf_HfSwitchLib_hf_1switch_1exit(JNIEnv *env, jclass c) { return 0; }
