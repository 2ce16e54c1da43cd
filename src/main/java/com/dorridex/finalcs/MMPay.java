/*
 * Payment channel with id 1000 that routes game payments through the native PayUtil module. pay
 * stores the listener and parameters, then starts a native payment with an MMListener. That
 * listener's callbacks turn the outcome into a boolean, report the amount and trigger id to the
 * stored listener, and show a short toast. Each pay replaces the stored listener and parameters,
 * so overlapping payments share them.
 */
package com.dorridex.finalcs;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dorridex.easypay.PayInterface;
import com.dorridex.easypay.PayUtil;
import com.dorridex.lib.interfaces.HQIPayResultListener;
import com.dorridex.lib.interfaces.HQIPaymentChannel;
import com.dorridex.lib.interfaces.HQPaymentParm;
import com.dorridex.lib.log.Logger;

public class MMPay extends HQIPaymentChannel {
	private static final String  APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	
	HQIPayResultListener m_listener;
	private boolean m_inited = false;
	private HQPaymentParm m_parm;
	
	@Override
	public int getPayChannelId() {
		return 1000;
	}

	class MMListener implements PayInterface {
		
		@Override
		public void onCancel(Activity activity, int code, Object userData) {
			onPayResult(false);
			Toast.makeText(activity, "pay failed : user cancel", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onFailed(Activity activity, int code, Object userData) {
			onPayResult(false);
			Toast.makeText(activity, "pay failed : error", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onSuccessed(Activity activity, int code, Object userData) {
			onPayResult(true);
			Toast.makeText(activity, "pay successed", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void pay(Context context, HQPaymentParm parm, HQIPayResultListener listener) {
		m_listener = listener;
		m_parm = parm;
		String payCode  = parm.getPayCode();
		MMListener payListener = new MMListener();
		// The context must be an Activity; the string "pay" goes as user data, which MMListener
		// ignores.
		PayUtil.pay((Activity)context, payCode, payListener, "pay");
	}
	
	private void onPayResult(boolean success) {
		// Nothing is reported until pay has stored a listener.
		if (m_listener != null) {
			Logger.debug("pay", "pay result=" + success);
			if (m_parm != null) {
				m_listener.onPayResult(success, m_parm.getPayAmount(), m_parm.getTriggerId(), null);
			} else {
				m_listener.onPayResult(success, 0, m_parm.getTriggerId(), null);
			}
		}
	}
	
	@Override
	public boolean init(Context context, HQPaymentParm parm) {
		PayUtil.init((Activity) context);
		return true;
	}

}
