/*
 * Java front for a native payment library loaded as easy_pay. init stores the native handle in a
 * static field, and pay, onActivityResult and destroy each pass that handle back into native code.
 * Calls therefore have to start with init, and since the handle is static, one module is shared by
 * the whole process.
 */
package com.dorridex.easypay;

import android.app.Activity;
import android.content.Intent;

public class PayUtil {
	static {
		System.loadLibrary("easy_pay");
	}
	
	/**
	 * Zero until init runs; each native call receives this value.
	 */
	private static long m_NativePtr = 0;
	
	private static native long nativeInit(Activity context);
	private static native void nativePay(long ptr, Activity context, String payCode, PayInterface callback, Object userData);
	private static native boolean onNativeActivityResult(long ptr, Activity context, int requestCode, int resultCode, Intent data);
	private static native void nativeDestroy(long ptr, Activity context);
	
	//该方法为创建支付模块
	public static void init(Activity context) {
		m_NativePtr = nativeInit(context);
	}
	
	//支付方法和支付回调
	public static void pay(Activity context, String payCode, PayInterface callback, Object userData) {
		nativePay(m_NativePtr, context, payCode, callback, userData);
	}
	
	//支付结果返回。
	public static boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
		// Returns whether native code handled the result, so the activity can fall back to its own
		// handling otherwise.
		return onNativeActivityResult(m_NativePtr, context, requestCode, resultCode, data);
	}
	
	//该方法销毁模块所创建资源。
	public static void destroy(Activity context) {
		nativeDestroy(m_NativePtr, context);
	}
}
