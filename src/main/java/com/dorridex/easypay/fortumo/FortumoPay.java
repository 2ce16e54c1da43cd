/*
 * Starts a Fortumo payment screen and turns its activity result into a PayInterface callback. init
 * resolves a drawable icon by name, and pay builds the request, keeps the callback and user data
 * in static fields, and launches the payment activity. The host activity must forward
 * onActivityResult here for the stored callback to fire. Only one payment can be pending, because
 * a second pay overwrites the stored callback.
 */
package com.dorridex.easypay.fortumo;

import android.app.Activity;
import android.content.Intent;

import com.dorridex.easypay.PayInterface;

import mp.MpUtils;
import mp.PaymentRequest;
import mp.PaymentResponse;

public class FortumoPay {
	/**
	 * Tags the launched payment activity so onActivityResult can recognise its own result.
	 */
	private final static int REQUEST_CODE = 100244;
	
	private static PayInterface m_Callback = null;
	private static Object m_UserData = null;
	private static int m_IconId = 0;
	
	/**
	 * getIdentifier yields 0 when no drawable of that name exists in the app's package.
	 */
	private static int getResourceId(Activity context, String iconName) {
    	String name = context.getPackageName();
    	int id = context.getResources().getIdentifier(iconName, "drawable", name);
    	return id;
    }
	
	public static void init(Activity context, String iconName) {
		m_IconId = getResourceId(context, iconName);
	}
	
	public static void pay(Activity context, 
						   String serviceId, 
						   String secret, 
						   String displayStr, 
						   String productName, 
						   int type, 
						   PayInterface callback, 
						   Object userData) {
		PaymentRequest.PaymentRequestBuilder builder = new PaymentRequest.PaymentRequestBuilder();
		builder.setService(serviceId, secret);
		builder.setDisplayString(displayStr);
		builder.setProductName(productName);
		builder.setIcon(m_IconId);
		builder.setType(type);
		PaymentRequest pay = builder.build();
		m_Callback = callback;
		m_UserData = userData;
		context.startActivityForResult(pay.toIntent(context), REQUEST_CODE);
	}
	
	public static boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data){
		boolean consume = false;
		// Results with any other request code return false, leaving them to the host.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				PaymentResponse pr = new PaymentResponse(data);
				long messageId = pr.getMessageId();
		        int prStatus = pr.getBillingStatus();
		        // Status 2 reports success and 3 failure, 1 is looked up again by message id, and
		        // 0 or any other value counts as failure.
		        switch (prStatus) {
		        	case 2:
		        		m_Callback.onSuccessed(context, prStatus, m_UserData);
		                break;
		        	case 3:
		        		m_Callback.onFailed(context, prStatus, m_UserData);
		                break;
		        	case 1:
		        		// pending: ask for the final status of the message
		        		prStatus = MpUtils.getPaymentResponse(context, messageId).getBillingStatus();
		                if (prStatus != 2){
		                	m_Callback.onFailed(context, prStatus, m_UserData);
		                } else {
		                	m_Callback.onSuccessed(context, prStatus, m_UserData);
		                }
		                break;
		        	case 0:
		        		m_Callback.onFailed(context, prStatus, m_UserData);
		                break;
		        	default:
		        		m_Callback.onFailed(context, prStatus, m_UserData);
		        		break;
		        }
			} else {
				// A non-OK result code, such as the user backing out, reports cancel with code 0.
				m_Callback.onCancel(context, 0, m_UserData);
			}
			consume = true;
		}
		return consume;
	}
}
