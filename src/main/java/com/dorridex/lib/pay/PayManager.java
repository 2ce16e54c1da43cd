/*
 * Receives payment results from a channel, reports each outcome to ReportManager, then passes it
 * on to the game's listener. The report uses the channel id and pay code taken from m_payParam.
 * Reporting and notifying sit in separate try blocks, so a reporting failure is logged under
 * "base" and the listener is still called. The channel map, channel ids, context and pay policy
 * are public fields that this class does not read itself, apart from ctx, which is passed to the
 * reports.
 */
package com.dorridex.lib.pay;

import android.content.Context;

import com.dorridex.lib.interfaces.HQIPayResultListener;
import com.dorridex.lib.interfaces.HQIPaymentChannel;
import com.dorridex.lib.interfaces.HQIPaymentListener;
import com.dorridex.lib.interfaces.HQPaymentParm;
import com.dorridex.lib.log.Logger;
import com.dorridex.lib.protocol.PayPolicyResponse;
import com.dorridex.lib.report.ReportManager;

import java.util.HashMap;
import java.util.Map;

public final class PayManager implements HQIPayResultListener {

  public Map<Integer, HQIPaymentChannel> m_channels = new HashMap<Integer, HQIPaymentChannel>();
  public int[]                           m_channelIds = new int[] {};

  public Context                         ctx;
  public PayPolicyResponse               m_payInfo  = null;
  public HQIPaymentListener              m_listener = null;
  public HQPaymentParm                   m_payParam = null;

  private static PayManager              instance;

  private PayManager() {
  }

  public static PayManager getInstance() {
    if (instance == null)
      instance = new PayManager();
    return instance;
  }

  /**
   * result picks the success or the failure path; failedReason is logged and forwarded only on
   * failure, and payAmount and triggerId are passed through unchanged.
   */
  @Override
  public void onPayResult(boolean result, int payAmount, int triggerId, String failedReason) {
    // m_payParam must be set before a result arrives. Otherwise the report throws, is logged here,
    // and nothing is reported.
    try {
      if (result) {
        Logger.d("pay", "pay success");
        ReportManager.getInstance().reportPaySuccess(ctx, m_payParam.getPayChannelId(),
            m_payParam.getHqPayCode(), payAmount, triggerId);
      } else {
        Logger.d("pay", "pay fail:" + failedReason);
        ReportManager.getInstance().reportPayFail(ctx, m_payParam.getPayChannelId(),
            m_payParam.getHqPayCode(), payAmount, triggerId, failedReason);
      }
    } catch (Exception e) {
      Logger.e("base", e);
    }

    // This runs even when reporting threw. With no listener set, the result is only reported and
    // logged.
    try {
      if (m_listener != null) {
        if (result) {
          m_listener.onPaySuccess(payAmount);
        } else {
          m_listener.onPayFail(failedReason);
        }
      }
    } catch (Exception e) {
      Logger.e("base", e);
    }
  }

}
