package unnamed;

public final class ConvexPolygon extends PolygonShape implements Contactable {
	/**
	 * The constructor accepts an array of VectorBase objects, creating Vector2 objects
	 * with the same values.

	 * @throws java.lang.IllegalArgumentException if there are less than 3 elements,
	 * or if the vertices do not represent a convex polygon.
	 */
	public ConvexPolygon(VectorBase vertices[]) {
		if(vertices.length < 3)
			throw new IllegalArgumentException(
			"A polygon can not have fewer than 3 edges!");

		// The vertices are copied before the convexity test because isConvex reads this.vertices.
		this.vertices = new Vector2[vertices.length];
		for(int i=0; i<vertices.length; i++) {
			this.vertices[i] = new Vector2(vertices[i]);
		}

		if(!super.isConvex())
			throw new IllegalArgumentException(
			"The supplied vertices do not represent a convex polygon!");

		float extent = computeExtent();
		// The box is a square with sides of twice the extent.
		this.aabb = new AABB(extent*2, extent*2);
		this.radius = computeRadius();

		this.normals = computeNormals();
	}
	public ConvexPolygon(ObjectArray vertices) {
		if(vertices.size < 3)
			throw new IllegalArgumentException(
			"A polygon can not have fewer than 3 edges!");

		this.vertices = new Vector2[vertices.size];
		for(int i=0; i<vertices.size; i++) {
			this.vertices[i] = new Vector2((Vector2)vertices.get(i));
		}

		if(!super.isConvex())
			throw new IllegalArgumentException(
			"The supplied vertices do not represent a convex polygon!");

		float extent = computeExtent();
		this.aabb = new AABB(extent*2, extent*2);
		this.radius = computeRadius();

		this.normals = computeNormals();
	}
	

	/**
	 * A convex polygon is always convex.
	 */
	@Override
	public final boolean isConvex() {
		return true;
	}
	/**
	 * Get the radius value.
	 */
	@Override
	public final float getRadius() {
		return radius;
	}

	//!{ 计算凸包

	/**
	 * Convex hull algorithm; writes the hull vertices into out
	 * starting at newStart and returns their number.
	 */
    public static int convexHull(ObjectArray in, int start, int count, ObjectArray out, int newStart ) {
		//将顶点进行排序
		InsertionSorter.sort(in, start, count);

		// count is an exclusive end index, not a length: the loop runs from start up to count.
		final int vertexCount = count - start;
		int top = vertexCount;
		int bot = vertexCount;
		// This is a double-ended buffer. bot grows downward and top grows upward from the middle.
		// Each point lowers bot by at most one, so 2 * vertexCount slots suffice.
		final Vector2[] outerVertices = new Vector2[2 * vertexCount];

		for(int i=start; i<count; i++) {
			outerVertices[bot] = outerVertices[top]=(Vector2)in.get(i);
			/* 计算左侧 */
			for (; vertexCount - bot >=2 &&
				orientation(outerVertices[bot+2], outerVertices[bot+1], outerVertices[bot])>=0; bot++)
				outerVertices[bot+1] = outerVertices[bot];
			/* 计算右侧 */
			for (; top - vertexCount >=2 &&
				orientation(outerVertices[top-2], outerVertices[top-1],	outerVertices[top])<=0; top--)
				outerVertices[top-1] = outerVertices[top];

			bot--;
			top++;
		}

		// With three counterclockwise points the result is 3. With three collinear points the
		// middle one is dropped (a zero orientation pops on both sides), giving 2.
		out.setAll(outerVertices, bot+1, newStart, top-bot-2);

		return top-bot-2;
	}
	/**
	 * Find points that sit on the right side of line AB.
	 */
	private static double orientation(Vector2 A, Vector2 B, Vector2 C) {
		// The sign of AB x AC. Positive means C turns counterclockwise from AB, zero means
		// collinear.
		return cross(A , B, A , C);
	}
	/**
	 * Cross product of P1P2 x P3P4.
	 */
	private static double cross(Vector2 p1, Vector2 p2,
		Vector2 p3, Vector2 p4) {
		// Example: (1,0) x (0,1) gives 1*1 - 0*0 = 1.
		return (p2.x - p1.x)*(p4.y - p3.y) -
			(p4.x - p3.x)*(p2.y - p1.y);
	}
	
	//!}
}
