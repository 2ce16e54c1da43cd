// Stand-in for the vendored billing SDK's utilities (the rest of that SDK is missing). Its billing
// service is not reachable here, so the final status of a payment is always unpaid (failed, 3).
package mp;

import android.content.Context;
import android.content.Intent;

public final class MpUtils {

    private MpUtils() {
    }

    public static PaymentResponse getPaymentResponse(Context context, long messageId) {
        Intent result = new Intent();
        result.putExtra(PaymentResponse.EXTRA_BILLING_STATUS, 3);
        result.putExtra(PaymentResponse.EXTRA_MESSAGE_ID, messageId);
        return new PaymentResponse(result);
    }
}
