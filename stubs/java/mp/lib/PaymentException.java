// Stand-in for the vendored billing SDK's payment error (the rest of that SDK is missing): an
// IOException with the SDK's error code.
package mp.lib;

import java.io.IOException;

public class PaymentException extends IOException {

    private final int errorCode;

    public PaymentException(boolean fatal, int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
