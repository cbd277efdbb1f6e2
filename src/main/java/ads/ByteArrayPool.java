/*
 * Keeps byte arrays for reuse: recycle() stores arrays of at most 4096 bytes, and getBuffer()
 * returns the smallest stored array that is big enough or allocates a new one. Each stored array
 * sits in two lists, recentlyUsed in the order it was added (for eviction) and bySize sorted by
 * length (for lookup). currentSize is the sum of their lengths. Both public methods synchronize on
 * the pool, so the lists and the counter change together.
 */
package ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ByteArrayPool {
    public final List<byte[]> recentlyUsed = new ArrayList<>();

    public final List<byte[]> bySize = new ArrayList<>(64);

    public int currentSize = 0;

    public final int sizeLimit = 4096;

    public static final Comparator<byte[]> sizeComparator = new ByteArraySizeComparator();

    public final synchronized byte[] getBuffer(int len) {
        // bySize is ascending, so the first match is the smallest fitting buffer; for len 100 with
        // stored lengths 64, 128 and 512 it returns the 128-byte array.
        for (int i = 0; i < this.bySize.size(); i++) {
            byte[] buf = bySize.get(i);
            if (buf.length >= len) {
                this.currentSize -= buf.length;
                bySize.remove(i);
                // Arrays compare by identity, so this removes exactly the array being handed out
                // from the age list.
                recentlyUsed.remove(buf);
                return buf;
            }
        }
        return new byte[len];
    }

    public final synchronized void recycle(byte[] data) {
        if (data == null) {
            return;
        }
        // Arrays longer than sizeLimit are not stored at all.
        if (data.length <= sizeLimit) {
            recentlyUsed.add(data);
            int pos = Collections.binarySearch(bySize, data, sizeComparator);
            if (pos < 0) {
                // A negative result encodes the insertion point as -(point) - 1; an equal length
                // gives a non-negative index, and inserting there also keeps the list sorted.
                pos = -pos - 1;
            }
            bySize.add(pos, data);
            this.currentSize += data.length;
            synchronized (this) {
                // Evict the oldest buffers until the pool fits its limit again.
                while (currentSize > sizeLimit) {
                    byte[] buf = recentlyUsed.remove(0);
                    bySize.remove(buf);
                    currentSize -= buf.length;
                }
            }
        }
    }
}
