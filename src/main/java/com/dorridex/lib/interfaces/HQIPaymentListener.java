package com.dorridex.lib.interfaces;

public interface HQIPaymentListener
{
	/**
	 * When pay successful, this method will be called with pay amount.
	 * 
	 * @param amount Pay amount
	 */
	void onPaySuccess( int amount );
	
	/**
	 * When pay fail, this method will be called with pay fail reason.
	 * 
	 * @param msg Pay fail reason
	 */
	void onPayFail( String msg );
}
