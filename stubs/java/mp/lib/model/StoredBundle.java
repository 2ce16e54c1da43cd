// Stand-in for the vendored billing SDK's stored bundle (the rest of that SDK is missing): the
// last bundle fetched for a service, kept in the app's files. A missing one is error code 4.
package mp.lib.model;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import mp.lib.PaymentException;

public class StoredBundle {

    private final File file;

    public StoredBundle(Context context, String appId, String appSecret) {
        this.file = new File(context.getFilesDir(), "mp_stored_" + appId + ".properties");
    }

    public ServiceBundle load() throws PaymentException {
        try {
            ServiceBundle bundle = ServiceBundle.read(file);
            if (bundle == null) {
                throw new PaymentException(false, 4, "No stored bundle");
            }
            return bundle;
        } catch (PaymentException e) {
            throw e;
        } catch (IOException e) {
            throw new PaymentException(false, 4, e.getMessage());
        }
    }

    public void save(ServiceBundle bundle) throws IOException {
        bundle.write(file);
    }

    public void delete() {
        file.delete();
    }
}
