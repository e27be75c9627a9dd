package unnamed;

/**
 * Pool of scratch vectors and contacts. Every vector handed out returns to the pool on reset(), so
 * nothing kept across a step may hold a pooled vector; contacts return only through
 * releaseContact, so reset() never touches live ones.
 */
public final class VectorPool {

    // Vectors handed out are linked both ways through prevNode/nextNode so release can unlink
    // them; free ones are linked through nextNode. poolState: 1 handed out, 0 free, -1 never
    // pooled.
    private static Vector2 used = null;
    private static Vector2 free = null;

    private static final ObjectArray contacts = new ObjectArray();

    private VectorPool() {
    }

    public static final Vector2 obtain(final float x, final float y) {
        Vector2 v = free;
        if (v == null) {
            v = new Vector2();
        } else {
            free = v.nextNode;
        }
        v.prevNode = null;
        v.nextNode = used;
        if (used != null) {
            used.prevNode = v;
        }
        used = v;
        v.poolState = 1;
        v.x = x;
        v.y = y;
        return v;
    }

    /**
     * A copy of v; null gives (0,0).
     */
    public static final Vector2 obtain(final VectorBase v) {
        return v == null ? obtain(0, 0) : obtain(v.x, v.y);
    }

    /**
     * Takes one vector back. Null, vectors not handed out by the pool and vectors already back
     * are ignored.
     */
    public static final void release(final Vector2 v) {
        if (v == null || v.poolState != 1) {
            return;
        }
        if (v.prevNode != null) {
            v.prevNode.nextNode = v.nextNode;
        } else {
            used = v.nextNode;
        }
        if (v.nextNode != null) {
            v.nextNode.prevNode = v.prevNode;
        }
        v.prevNode = null;
        v.nextNode = free;
        v.poolState = 0;
        free = v;
    }

    /**
     * Takes back every vector handed out.
     */
    public static final void reset() {
        Vector2 v = used;
        while (v != null) {
            final Vector2 next = v.nextNode;
            v.prevNode = null;
            v.nextNode = free;
            v.poolState = 0;
            free = v;
            v = next;
        }
        used = null;
    }

    /**
     * A contact for the pair a, b with no points yet.
     */
    public static final Contact obtainContact(final Body a, final Body b) {
        final Contact contact;
        if (contacts.size > 0) {
            contact = (Contact) contacts.get(contacts.size - 1);
            contacts.remove(contacts.size - 1);
        } else {
            contact = new Contact();
        }
        contact.bodyA = a;
        contact.bodyB = b;
        contact.pointCount = 0;
        return contact;
    }

    /**
     * Its bodies stay set until the contact is handed out again.
     */
    public static final void releaseContact(final Contact contact) {
        contacts.add(contact);
    }
}
