/*
 * Holds the PayManager whose policy RequestClient replaces after success.
 */
package com.dorridex.lib.net;

import com.dorridex.lib.pay.PayManager;

/**
 * 计费策略
 */
public final class PayPolicyHolder {

	public PayManager payManager;

	public PayPolicyHolder(PayManager payManager) {

		this.payManager = payManager;
	}

}
