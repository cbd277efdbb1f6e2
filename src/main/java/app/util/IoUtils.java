package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Support for manipulating and managing I/O related structures.
 */
@Deprecated
public final class IoUtils {

    /**
     * Copies all available bytes from {@code input} to {@code output} and, if
     * {@code closeStreams} is set, closes both streams afterwards.
     */
    @Deprecated
    public static long copy(final InputStream input, final OutputStream output,
                            final boolean closeStreams) throws IOException {
        // Long total, so copies above 2 GB are counted without overflow.
        long count = 0;
        try {
            final byte[] buffer = new byte[1024];
            int n;
            // Reads stop only at end of stream; a stream that never ends blocks here.
            while ((n = input.read(buffer, 0, 1024)) != -1) {
                count += n;
                output.write(buffer, 0, n);
            }
        } finally {
            // Close failures are ignored so they cannot hide an exception from the copy loop.
            if (closeStreams) {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ign) {
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException ign) {
                    }
                }
            }
        }
        return count;
    }
}
