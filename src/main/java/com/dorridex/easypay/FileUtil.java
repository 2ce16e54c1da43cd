/*
 * Loads an asset file bundled with the app into a byte array, copying the stream in 1024-byte
 * chunks into an in-memory buffer.
 */
package com.dorridex.easypay;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    private static byte[] streamToByteArray(InputStream is) throws IOException {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        is.close();
        os.flush();
        os.close();
        return os.toByteArray();
    }

    /**
     * Returns null when the asset cannot be opened or read, because any IOException is caught and
     * dropped, so callers must check for null.
     */
    public static byte[] readDataFromAssets(Activity context, String path) {
        byte[] data = null;
        final AssetManager am = context.getAssets();
        try {
            final InputStream is = am.open(path);
            if (is != null) {
                data = streamToByteArray(is);
            }
        } catch (final IOException e) {
        }
        return data;
    }
}
