// Stand-in for the vendored billing SDK's payment request (the rest of that SDK is missing): what
// to pay for, turned into the intent that starts the payment screen.
package mp;

import android.content.Context;
import android.content.Intent;

public class PaymentRequest {

    public static final String ACTION_PAY = "mp.intent.action.PAY";

    public final String serviceId;
    public final String secret;
    public final String displayString;
    public final String productName;
    public final int icon;
    public final int type;

    PaymentRequest(PaymentRequestBuilder builder) {
        this.serviceId = builder.serviceId;
        this.secret = builder.secret;
        this.displayString = builder.displayString;
        this.productName = builder.productName;
        this.icon = builder.icon;
        this.type = builder.type;
    }

    public Intent toIntent(Context context) {
        Intent intent = new Intent(ACTION_PAY);
        intent.setPackage(context.getPackageName());
        intent.putExtra("serviceId", serviceId);
        intent.putExtra("secret", secret);
        intent.putExtra("displayString", displayString);
        intent.putExtra("productName", productName);
        intent.putExtra("icon", icon);
        intent.putExtra("type", type);
        return intent;
    }

    public static class PaymentRequestBuilder {
        private String serviceId;
        private String secret;
        private String displayString;
        private String productName;
        private int icon;
        private int type;

        public void setService(String serviceId, String secret) {
            this.serviceId = serviceId;
            this.secret = secret;
        }

        public void setDisplayString(String displayString) {
            this.displayString = displayString;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setType(int type) {
            this.type = type;
        }

        public PaymentRequest build() {
            return new PaymentRequest(this);
        }
    }
}
