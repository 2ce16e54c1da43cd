package com.dorridex.lib.interfaces;

public interface HQIPayResultListener
{
	/**
	 * Pay result notification method.
	 * @param success whether or not platform pay success
	 * @param payAmount pay amount
	 * @param triggerId pay trigger id
	 * @param failInfo if fail, return fail reason
	 */
	void onPayResult( boolean success, int payAmount, int triggerId, String failInfo );
}
