/*
 * Payment outcome callbacks, each given the activity, a status code and the caller's opaque
 * userData.
 */
package com.dorridex.easypay;

import android.app.Activity;

public interface PayInterface {
	void onSuccessed(Activity context, int errorcode, Object userData);
	void onFailed(Activity context, int errorcode, Object userData);
	void onCancel(Activity context, int errorcode, Object userData);
}
