// Stand-in for the vendored billing SDK's SMS sender (the rest of that SDK is missing): it sends
// through Android's SmsManager.
package mp.lib;

import android.app.PendingIntent;
import android.telephony.SmsManager;

public final class SmsSender {

    private SmsSender() {
    }

    public static void sendTextMessage(String destination, String text, PendingIntent sentIntent) {
        SmsManager.getDefault().sendTextMessage(destination, null, text, sentIntent, null);
    }
}
