/*
 * Orders byte arrays by ascending length, which is the order ByteArrayPool keeps bySize in.
 */
package ads;

import java.util.Comparator;

public final class ByteArraySizeComparator implements Comparator<byte[]> {
    @Override
    public final int compare(byte[] first, byte[] second) {
        return first.length - second.length;
    }
}
