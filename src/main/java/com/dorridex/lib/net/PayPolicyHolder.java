package com.dorridex.lib.net;

import com.dorridex.lib.pay.PayManager;

/**
 * 计费策略
 */
public final class PayPolicyHolder {

	public PayManager policy;

	public PayPolicyHolder(PayManager policy) {

		this.policy = policy;
	}

}
