package unnamed;

/** the manifold (or information) about a collision between two bodies */
public final class Collision
{
	/** the first body involved */
	private Body bodyA;

	/** the second body involved */
	private Body bodyB;

	/** the contact point */
	private VectorBase contact;

	/** the normal */
	private VectorBase normal;

	/** the distance of penetration */
	private float penetration;

	/**
	 * w is not stored. The bodies and vectors are kept by reference, not copied.
	 */
	public Collision(float w, Body pBodyA, Body pBodyB,
					 VectorBase pContact, VectorBase pNormal, float pPenetration)
	{
		bodyA = pBodyA;
		bodyB = pBodyB;

		contact = pContact;
		normal = pNormal;
		penetration = pPenetration;
	}

	/**
	 * The text opens with "[" and uses \r\n line breaks.
	 */
	public final String toString()
	{
		return "[Collision \r\n" +
			   " body A: " + bodyA + "\r\n" +
			   " body B: " + bodyB + "\r\n" +
			   " contact: " + contact + "\r\n" +
			   " normal: " + normal + "\r\n" +
			   " penetration: " + penetration + "\r\n";
	}
}
