package com.dorridex.lib.interfaces;

import android.content.Context;

public abstract class HQIPaymentChannel
{
	/**
	 * You should initialize payment channel in this method, add monitor or something like that
	 * @param ctx Activity context
	 * @param pp payment parameter
	 * @return init result
	 */
	public abstract boolean init( Context ctx, HQPaymentParm pp );
	
	/**
	 * Start payment action
	 * @param ctx Activity context
	 * @param pp pay parameter
	 * @param listener pay result listener
	 * @throws Exception exception info if exception occurs
	 */
	public abstract void pay( Context ctx, HQPaymentParm pp, HQIPayResultListener listener ) throws Exception;
	
	/**
	 * Get payment channel id
	 * @return payment channel id
	 */
	public abstract int getPayChannelId();
}
