package unnamed;

/**
 * Growable list of objects; lookups compare with equals.
 */
public final class ObjectArray {

    public int size;

    private Object[] items = new Object[8];

    public ObjectArray() {
    }

    public final void add(final Object o) {
        grow(size + 1);
        items[size++] = o;
    }

    public final Object get(final int index) {
        return items[index];
    }

    public final void set(final int index, final Object o) {
        items[index] = o;
    }

    public final void clear() {
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        size = 0;
    }

    /**
     * Index of the first item equal to o, or -1.
     */
    public final int indexOf(final Object o) {
        for (int i = 0; i < size; i++) {
            if (o.equals(items[i])) {
                return i;
            }
        }
        return -1;
    }

    public final boolean contains(final Object o) {
        return indexOf(o) >= 0;
    }

    /**
     * Later items move down one place, so their order is kept.
     */
    public final void remove(final int index) {
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
    }

    /**
     * Copies n items of src from srcPos to this list at dstPos, growing it as needed.
     */
    public final void setAll(final Object[] src, final int srcPos, final int dstPos, final int n) {
        grow(dstPos + n);
        System.arraycopy(src, srcPos, items, dstPos, n);
        if (size < dstPos + n) {
            size = dstPos + n;
        }
    }

    private void grow(final int needed) {
        if (needed > items.length) {
            final Object[] larger = new Object[Math.max(needed, items.length * 2)];
            System.arraycopy(items, 0, larger, 0, size);
            items = larger;
        }
    }
}
