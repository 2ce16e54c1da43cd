// Stand-in for the vendored billing SDK's offline bundle (the rest of that SDK is missing): the
// bundle for paying without the service, kept in the app's files. It applies to any network
// operator; a missing one loads as null and an unreadable one fails.
package mp.lib.model;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import mp.lib.PaymentException;

public class OfflineBundle {

    private final File file;

    public OfflineBundle(Context context, String appId, String appSecret) {
        this.file = new File(context.getFilesDir(), "mp_offline_" + appId + ".properties");
    }

    public ServiceBundle load(String networkOperator) throws PaymentException {
        try {
            return ServiceBundle.read(file);
        } catch (IOException e) {
            throw new PaymentException(false, -2, e.getMessage());
        }
    }

    public void save(ServiceBundle bundle) throws IOException {
        bundle.write(file);
    }

    public void delete() {
        file.delete();
    }
}
