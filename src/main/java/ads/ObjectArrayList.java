/*
 * Read-only list view over an Object array with length elements, starting at offset and taking
 * every second slot. n() always returns true.
 */
package ads;

public final class ObjectArrayList extends com.google.android.gms.internal.ads.c7<Object> {
    public final transient Object[] elements;
    public final transient int length;
    public final transient int offset;

    public ObjectArrayList(Object[] elements, int offset, int length) {
        this.elements = elements;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final boolean n() {
        return true;
    }

    @Override
    public final Object get(int i) {
        com.google.android.gms.internal.ads.x6.f(i, this.length);
        // x6.f receives the index and length before the read; element i is at offset + 2i, so with
        // offset 1, index 2 reads elements[5].
        return this.elements[this.offset + i * 2];
    }

    @Override
    public final int size() {
        return this.length;
    }
}
