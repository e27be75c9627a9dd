package unnamed;

/**
 * Bodies in the order they were added; removal keeps that order, since joint indices and the
 * drawing code count on it.
 */
public final class BodyList {

    private final ObjectArray items = new ObjectArray();

    public BodyList() {
    }

    public final void add(final Body body) {
        items.add(body);
    }

    public final Body get(final int index) {
        return (Body) items.get(index);
    }

    public final int size() {
        return items.size;
    }

    public final boolean contains(final Body body) {
        return items.contains(body);
    }

    /**
     * Absent bodies are ignored.
     */
    public final void remove(final Body body) {
        final int index = items.indexOf(body);
        if (index >= 0) {
            items.remove(index);
        }
    }

    public final void clear() {
        items.clear();
    }
}
