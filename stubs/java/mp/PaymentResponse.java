// Stand-in for the vendored billing SDK's payment response (the rest of that SDK is missing): the
// result that a payment screen returns, read from its intent's extras.
package mp;

import android.content.Intent;

public class PaymentResponse {

    /** The extras in which a payment screen's result carries the billing status and message id. */
    public static final String EXTRA_BILLING_STATUS = "mp.extra.BILLING_STATUS";
    public static final String EXTRA_MESSAGE_ID = "mp.extra.MESSAGE_ID";

    private final int billingStatus;
    private final long messageId;

    public PaymentResponse(Intent data) {
        this.billingStatus = data == null ? 0 : data.getIntExtra(EXTRA_BILLING_STATUS, 0);
        this.messageId = data == null ? -1 : data.getLongExtra(EXTRA_MESSAGE_ID, -1);
    }

    public int getBillingStatus() {
        return billingStatus;
    }

    public long getMessageId() {
        return messageId;
    }
}
