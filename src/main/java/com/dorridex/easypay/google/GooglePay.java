/*
 * Wraps a BillingProcessor so a purchase reports through PayInterface. init creates the processor
 * with a handler whose callbacks read the callback, user data, type and activity that pay stores
 * just before purchasing. onActivityResult forwards results to the processor and refreshes the
 * stored activity. Billing support is known only after the processor signals initialization.
 */
package com.dorridex.easypay.google;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dorridex.easypay.PayInterface;

public class GooglePay {
	private static BillingProcessor m_Bp = null;
	private static boolean m_IsInitialized = false;
	private static boolean m_BillingSupported = false;
	
	private static PayInterface m_Callback = null;
	private static Object m_UserData = null;
	private static int m_Type = 0;
	private static String m_ProductId = null;
	private static Activity m_Context = null;
	
	private static BillingProcessor.IBillingHandler m_Handler = new BillingProcessor.IBillingHandler() {
        public void onProductPurchased(String productId, TransactionDetails details) {
            // Type 1 purchases are consumed right after buying so the product can be bought again,
            // while other types stay owned. Either way, the code passed on is the hash of the
            // transaction details.
            if(m_Type ==1) {
            	m_Bp.consumePurchase(productId);
            	m_Callback.onSuccessed(m_Context, details.hashCode(), m_UserData);
            } else {
            	m_Callback.onSuccessed(m_Context, details.hashCode(), m_UserData);
            }
        }
        public void onBillingError(int errorCode, Throwable error) {
        	m_Callback.onFailed(m_Context, errorCode, m_UserData);
        }
        public void onBillingInitialized() {
        	m_IsInitialized = true;
            m_BillingSupported = m_Bp.isBillingSupported();
        }
        public void onPurchaseHistoryRestored() {}
    };
	
	public static void init(Activity context, String secret) {
		m_Bp = new BillingProcessor(context, secret, m_Handler);
	}
	
	/**
	 * Stays false until onBillingInitialized has run.
	 */
	public static boolean billingSupported() {
		return m_BillingSupported;
	}
	
	public static boolean pay(
			Activity context, 
			String productId, 
			int type, 
			PayInterface callback, 
			Object userData) {
		m_Callback = callback;
		m_UserData = userData;
		m_ProductId = productId;
		m_Type = type;
		m_Context = context;
		// Consumes any earlier purchase of this product before starting a new one.
		m_Bp.consumePurchase(productId);
		return m_Bp.purchase(context, productId);
	}
	
	public static boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
		m_Context = context;
		return m_Bp.handleActivityResult(requestCode, resultCode, data);
	}
	
	public static void onDestroy(Activity context) {
		m_Bp.release();
	}
}
