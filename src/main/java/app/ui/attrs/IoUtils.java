/*
 * Stream helpers: close without throwing, and copy one stream into another while counting the
 * bytes.
 */
package app.ui.attrs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                // Close failures are only printed; null streams are ignored.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies in 8 KiB chunks until read returns -1, and returns the total number of bytes written.
     * Neither stream is flushed or closed here.
     */
    public static long copyStream(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[8192];
        long copied = 0L;

        int amt;
        while((amt = from.read(buf)) != -1) {
            to.write(buf, 0, amt);
            copied += amt;
        }

        return copied;
    }
}
