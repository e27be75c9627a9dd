package unnamed;

/** base class to in game objects that belong to a parent */
public abstract strictfp class Entity implements Collidable
{
	public AABB parent;
	public Entity()
	{

	}

	/**
	 * With the no-argument constructor parent stays null, and getParent then returns null.
	 */
	public Entity(AABB parent)
	{
		this.parent = parent;
	}

	public final AABB getParent()
	{
		return parent;
	}
}
