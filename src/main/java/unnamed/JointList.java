package unnamed;

/**
 * Joints in the order they were added; removal shifts the later ones down.
 */
public final class JointList {

    private final ObjectArray items = new ObjectArray();

    public JointList() {
    }

    public final void add(final Simulated joint) {
        items.add(joint);
    }

    public final Simulated get(final int index) {
        return (Simulated) items.get(index);
    }

    public final int size() {
        return items.size;
    }

    /**
     * Absent joints are ignored.
     */
    public final void remove(final Simulated joint) {
        final int index = items.indexOf(joint);
        if (index >= 0) {
            items.remove(index);
        }
    }

    public final void clear() {
        items.clear();
    }
}
