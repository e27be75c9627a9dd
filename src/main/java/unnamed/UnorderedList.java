/*
 * Stores Contact objects in an ObjectArray without keeping their order, so remove fills the gap
 * with the last item instead of shifting. clear() also resets VectorPool.
 */
package unnamed;

public final class UnorderedList {

    private ObjectArray items = null;

    public UnorderedList() {
        items = new ObjectArray();
    }

    public final void add(Contact contact) {
        items.add(contact);
    }

    public final int size() {
        return items.size;
    }

    public final int indexOf(Contact contact) {
        return items.indexOf(contact);
    }

    public final void remove(Contact contact) {
        if (!items.contains(contact)) {
            return;
        }

        // 用最后一个元素覆盖被删除的位置, 再删除末尾
        items.set(items.indexOf(contact), items.get(items.size - 1));
        items.remove(items.size - 1);
    }

    public final Contact get(int index) {
        return (Contact) items.get(index);
    }

    public final void clear() {
        items.clear();
        VectorPool.reset();
    }

    public final boolean contains(Contact contact) {
        return items.contains(contact);
    }
}
