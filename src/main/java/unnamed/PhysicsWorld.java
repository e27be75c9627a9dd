/*
 * Holds the bodies, a persistent contact list and a step listener, and finds contacts between
 * pairs of bodies. step adds dt to elapsedTime and passes the body list to the listener. wake and
 * sleep set a body's active flag and add it to or remove it from the list. detectContacts tests
 * each unordered pair once, links touching bodies, and merges a repeat contact into the stored
 * one. Pooled contacts that are duplicates or not touching go back to the pool. queryContacts runs
 * the same tests for one body against the rest and changes nothing in the world.
 */
package unnamed;

public class PhysicsWorld {

    public BodyList bodies = new BodyList();
    public UnorderedList contacts = new UnorderedList();
    public BodyParams stepListener;

    public ObjectArray pendingEvents = new ObjectArray();
    public float elapsedTime;

    public PhysicsWorld(final BodyParams stepListener) {
        this.stepListener = stepListener;
    }

    public final void step(final float dt) {
        elapsedTime += dt;
        stepListener.onStep(this, bodies, dt);
    }

    public void clearCaches() {
        bodies.clear();
        contacts.clear();
    }

    public void wake(final Body body) {
        body.active = true;
        bodies.add(body);
    }

    public void sleep(final Body body) {
        body.active = false;
        bodies.remove(body);
    }

    private final void fireContactEvent(final Body bodyA, final Body bodyB,
            final VectorBase pointA, final VectorBase pointB,
            final float separation) {
        if (pendingEvents.size == 0) {
            return;
        }
        // The event is built and each entry fetched, but nothing is dispatched
        new Collision(elapsedTime, bodyA, bodyB, pointA, pointB, separation);
        for (int i = 0; i < pendingEvents.size; i++) {
            pendingEvents.get(i);
        }
    }

    public final void detectContacts(final BodyList list, final float dt) {
        Body b1 = null;
        Body b2 = null;
        Contact contact = null;
        Contact existing = null;
        final UnorderedList contactList = contacts;
        final int count = list.size();

        for (int i = 0; i < count; i++) {
            if ((b1 = list.get(i)).isSleeping()) {
                continue;
            }

            // j starts at i + 1, so each unordered pair is tested once and no body meets itself;
            // e.g. three bodies give (0,1), (0,2) and (1,2).
            for (int j = i + 1; j < count; j++) {
                if ((b2 = list.get(j)).isSleeping()) {
                    continue;
                }

                // Check to see if the physics items are excluded
                if (((b1.mask & b2.mask) != 0L)
                        || b1.filter.contains(b2)
                        || ((b1.invMass == 0) && (b2.invMass == 0))) {
                    // Reached when the masks share any bit, b1's filter holds b2, or both inverse
                    // masses are zero so that neither body can move.
                    continue;
                }

                // Look for a contact
                contact = VectorPool.obtainContact(b1, b2);

                // The cheap test on the parents' bounds gates the narrow contact.update; a pair
                // that fails it falls through to the release at the bottom.
                if (b1.shape.getParent().overlaps(b1.position.x, b1.position.y,
                        b2.shape.getParent(), b2.position.x, b2.position.y)) {
                    contact.update(dt);

                    if (contact.pointCount > 0) {
                        // Links are made in both directions, so each body records the other.
                        b1.link(b2);
                        b2.link(b1);

                        // An equal contact already in the list takes this step's points, and the
                        // new contact goes back to the pool.
                        if (contactList.contains(contact)) {
                            // Accumulate
                            existing = contactList.get(contactList.indexOf(contact));
                            existing.copyFrom(contact.points, contact.pointCount);

                            // Reuse
                            VectorPool.releaseContact(contact);
                            continue;
                        }

                        // New contact
                        final ContactPoint point = contact.getPoint(0);

                        // Only a contact first seen now fires an event, built from its first
                        // point.
                        fireContactEvent(b1, b2, point.position, point.normal, point.separation);

                        contactList.add(contact);
                        // A newly listed contact starts with cleared impulses.
                        contact.clearImpulses();
                        continue;
                    }
                }

                // No contact
                VectorPool.releaseContact(contact);
                // A pair that is no longer touching is dropped from the list as well as released.
                contactList.remove(contact);
            }
        }
    }

    /**
     * Builds a fresh list of contacts between body and each other cuttable (filled) body, using
     * zero dt. Nothing is added to the world's contact list.
     */
    public static final UnorderedList queryContacts(final BodyList bodies,
            final Body body) {
        Body b = null;
        Contact contact = null;
        final UnorderedList contacts = new UnorderedList();

        for (int i = 0; i < bodies.size(); i++) {
            b = bodies.get(i);

            // The sleeping check is on body, not b, so a sleeping body yields an empty list.
            if (b.filled && !body.isSleeping()) {
                // b == body excludes the body itself; the other tests match those in
                // detectContacts.
                if ((b == body) || ((b.mask & body.mask) != 0L)
                        || b.filter.contains(body)
                        || (b.invMass == 0) && (body.invMass == 0)) {
                    continue;
                }
                // Look for a contact
                contact = VectorPool.obtainContact(b, body);

                if (b.shape.getParent().overlaps(b.position.x, b.position.y,
                        body.shape.getParent(), body.position.x,
                        body.position.y)) {
                    contact.update(0);

                    if (contact.pointCount > 0) {
                        contacts.add(contact);
                        continue;
                    }
                }
                // Every contact not added to the result goes back to the pool, so the caller gets
                // only listed ones.
                VectorPool.releaseContact(contact);
            }
        }

        return contacts;
    }
}
