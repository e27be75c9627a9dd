/*
 * Extends the world with gravity, joints and an iterative solver that moves bodies in fixed steps.
 * stepFrame calls integrate with 1/60 s. integrate first runs the base step (the listener), then
 * applies force, gravity and damping to velocities, and prepares contacts and joints. It then runs
 * the velocity solver for the set number of iterations, moves the bodies, and finally drops
 * contacts whose bodies are inactive. With warmStarting on, fixed bodies are left in place and
 * sleeping contacts only relink their bodies. wake gives a body the world's damping, and sleep
 * removes its contacts before the base sleep.
 */
package unnamed;

public final strictfp class SteppingWorld extends PhysicsWorld {

    public JointList joints = new JointList();

    private Vector2 gravity = new Vector2(0, 0);
    /**
     * Number of velocity-solver passes per step; zero skips solving.
     */
    private int iterations;

    private float warmStartFactor = 1f;
    private boolean warmStarting = false;

    private float linearDamping;
    private float angularDamping;
    private float maxAngularSpeed;

    private ObjectArray savedImpulses = new ObjectArray();

    public SteppingWorld(final Vector2 gravity, final int iterations,
            final BodyParams stepListener) {
        super(stepListener);
        this.gravity = gravity;
        this.iterations = iterations;
    }

    public final void removeContacts(final Body body) {
        VectorPool.reset();

        // Remove all contacts involving the body
        for (int j = 0; j < contacts.size(); j++) {
            if (contacts.get(j).involves(body)) {
                contacts.remove(contacts.get(j));
                // j steps back after a removal, so whatever now sits at slot j is checked too.
                j--;
            }
        }
    }

    public final void addJoint(final Simulated joint) {
        joints.add(joint);
    }

    public final void removeJoint(final Simulated joint) {
        joints.remove(joint);
    }

    public final void clearCaches() {
        super.clearCaches();
        joints.clear();
    }

    public final void stepFrame() {
        integrate(1 / 60f);
    }

    private void integrate(final float dt) {
        Body b1 = null;
        Simulated joint = null;
        Contact contact = null;

        for (int i = 0; i < bodies.size(); i++) {
            for (int j = 0; j < savedImpulses.size; j++) {
                savedImpulses.get(j);
                bodies.get(i);
            }
        }

        // inverseDt is 1/dt, or 0 when dt is zero or negative; e.g. dt 1/60 gives 60.
        final float inverseDt = dt > 0 ? 1 / dt : 0;

        if (warmStarting) {
            for (int i = 0; i < bodies.size(); i++) {
                b1 = bodies.get(i);
                b1.storeState();
            }

            for (int i = 0; i < joints.size(); i++) {
                joint = joints.get(i);
                joint.getBodyA().setAwake(false);
                joint.getBodyB().setAwake(false);
            }
        }

        // The base step runs the step listener over the bodies before any force is applied here.
        advance(dt);

        // Prepare
        final Vector2 temp = VectorPool.obtain(null);
        for (int i = 0; i < bodies.size(); i++) {
            b1 = bodies.get(i);

            // Bodies with zero inverse mass get no velocity change.
            if ((b1.invMass == 0) || (b1.isFixed() && warmStarting)) {
                continue;
            }

            // temp becomes (force * invMass + gravity) * dt; e.g. zero force, gravity (0,-10) and
            // dt 1/60 give about (0,-0.167).
            temp.x = b1.force.x;
            temp.y = b1.force.y;
            temp.scale(b1.invMass);

            // Gravity is added only for bodies where hasGravity() is true.
            if (b1.hasGravity()) {
                temp.add(gravity);
            }

            temp.scale(dt);
            b1.addVelocity(temp);

            temp.x = b1.velocity.x;
            temp.y = b1.velocity.y;
            // Damping removes velocity * linearDamping * invMass, with no dt factor; e.g. velocity
            // (10,0), damping 0.1 and invMass 1 leave (9,0).
            temp.scale(-b1.linearDamping * b1.invMass);

            b1.addVelocity(temp);
            // Torque adds dt * invInertia * torque, and angular damping then removes
            // angularVelocity * invInertia * angularDamping, again without dt.
            b1.addAngularVelocity(dt * b1.invInertia * b1.torque);
            b1.addAngularVelocity(-b1.angularVelocity * b1.invInertia * b1.angularDamping);
        }

        for (int i = 0; i < contacts.size(); i++) {
            contact = contacts.get(i);

            if (!warmStarting || !contact.isSleeping()) {
                contact.prepare(inverseDt, dt, warmStartFactor);
            }
        }

        for (int i = 0; i < joints.size(); i++) {
            joint = joints.get(i);
            joint.advance(inverseDt);
        }

        // Each pass solves every contact and then every joint, so later passes start from the
        // velocities the earlier ones left.
        for (int i = 0; i < iterations; i++) {
            for (int j = 0; j < contacts.size(); j++) {
                contact = contacts.get(j);

                if (warmStarting && contact.isSleeping()) {
                    contact.bodyA.link(contact.bodyB);
                    contact.bodyB.link(contact.bodyA);
                } else {
                    contact.solveVelocity();
                }
            }

            for (int j = 0; j < joints.size(); j++) {
                joint = joints.get(j);
                joint.advance();
            }
        }

        // Advance the world
        for (int i = 0; i < bodies.size(); i++) {
            b1 = bodies.get(i);

            // Ignore fixed objects when warm starting
            if ((b1.invMass == 0) || warmStarting && b1.isFixed()) {
                continue;
            }

            // The position moves by velocity and biasVelocity, then force and torque are
            // cleared, so they last only one frame.
            b1.addScaled(b1.velocity, dt);
            b1.addScaled(b1.biasVelocity, dt);
            b1.addAngle(dt * b1.angularVelocity);
            b1.addAngle(dt * b1.biasAngularVelocity);

            b1.clearBiasVelocities();
            b1.setForce(0, 0);
            b1.torque = 0;
        }

        if (warmStarting) {
            for (int i = 0; i < bodies.size(); i++) {
                b1 = bodies.get(i);
                b1.syncTransform();
            }
        }

        // Kill off invalid contacts
        pruneContacts();

        VectorPool.release(temp);
    }

    private final void pruneContacts() {
        Contact contact = null;

        VectorPool.reset();

        // Clean up contacts whose bodies are no longer active
        for (int i = 0; i < contacts.size(); i++) {
            contact = contacts.get(i);

            if (!contact.bodyA.active || !contact.bodyB.active) {
                contacts.remove(contact);
                // i steps back after a removal for the same reason as in removeContacts.
                i--;
            }
        }
    }

    private void advance(final float dt) {
        step(dt);
    }

    public final void wake(final Body body) {
        // The body takes the world's damping and angular speed limit before it joins the list.
        body.setDamping(linearDamping, angularDamping, maxAngularSpeed);
        super.wake(body);
    }

    public final void sleep(final Body body) {
        // Contacts go first, so none is left naming a body that has left the list.
        removeContacts(body);
        super.sleep(body);
    }

}
