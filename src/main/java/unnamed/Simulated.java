package unnamed;

/** something that can be simulated */
public interface Simulated
{
	/** returns body A */
	public Body getBodyA();

	/** returns body B */
	public Body getBodyB();

	/** advance this asset */
	public void advance();

	/** advance this asset */
	public void advance(float delta);
}
