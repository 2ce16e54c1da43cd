// Stand-in for the vendored billing SDK's service bundle (the rest of that SDK is missing): a
// service's payment settings, here only its billing mode, kept in a properties file.
package mp.lib.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ServiceBundle {

    private final int billingMode;

    public ServiceBundle(int billingMode) {
        this.billingMode = billingMode;
    }

    public int getBillingMode() {
        return billingMode;
    }

    /** Reads a bundle written by write; null when the file does not exist. */
    static ServiceBundle read(File file) throws IOException {
        if (!file.exists()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        try {
            return new ServiceBundle(Integer.parseInt(properties.getProperty("billingMode")));
        } catch (NumberFormatException e) {
            throw new IOException("bad bundle " + file, e);
        }
    }

    void write(File file) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("billingMode", String.valueOf(billingMode));
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }
}
