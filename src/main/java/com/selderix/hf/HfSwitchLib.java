/*
 * Loads hf_switch_jni on the class's first use, before either static native method can run.
 */
package com.selderix.hf;

public class HfSwitchLib {
	private static final String TAG= "HfSwitchLib";
	static {
		System.loadLibrary("hf_switch_jni");
	}


	public native static int hf_switch_init();
	public native static int hf_switch_exit();
}
