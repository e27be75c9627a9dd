/*
 * Contract for solvers that write contact points for one body pair.
 */
package unnamed;

/** traditional collision detection */
public interface ContactSolver
{
	public abstract int solve(ContactPoint[] pPairList, Body pBodyA, Body pBodyB);
}
