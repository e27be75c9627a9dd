/*
 * Computes contact points between a line body (ba) and a box body (bb) by projecting onto two
 * axes: the line's unit perpendicular and its direction. Each box corner gets a perpendicular
 * offset and a fraction along the line. The side of the box centre picks one of two mirrored
 * branches. Corners that cross the line yield contacts, either on the line itself or, past an end,
 * through addContact. Pooled vectors are released before the count is returned.
 */
package unnamed;

public final class LineBoxCollision implements ContactSolver {
	static {
		new LineBoxCollision();
	}

	/**
	 * Safe division between two vectors.
	 */
	private static strictfp float ratio( Vector2 n, Vector2 d ) {
		// A zero divisor yields 0. Otherwise the division uses x, or y when x is zero. When n is a
		// projection onto d it is a multiple of d, so n=(3,6), d=(1,2) gives 3.
		if( (d.x==0 && d.y==0) ) return 0;
		return (d.x!=0) ? n.x/d.x : n.y/d.y;
	}
	@Override
	public final strictfp int solve(ContactPoint[] contacts, Body ba, Body bb) {
		int cCount=0;
		LineShape line= (LineShape)ba.shape;
		BoxShape box= (BoxShape)bb.shape;

		Vector2 dir= VectorPool.obtain(line.dirX(), line.dirY());
		dir.normalize();
		// Rotating the direction 90 degrees gives the perpendicular axis. Since it is normalized,
		// ratio against it gives a signed distance along that axis.
		Vector2 perp= VectorPool.obtain(-line.dirY(), line.dirX());
		perp.normalize();
		Vector2 temp=VectorPool.obtain(null);

		// 测量两条线
		line.normal.projectOnto(perp, temp);
		// lineA is the line's offset along perp, measured from ba.position. lineB below is the box
		// centre's offset, and comparing them tells which side the box is on.
		float lineA=ratio(temp, perp);

		Vector2 d=VecMath.differenceCopy(bb.position, ba.position);
		d.projectOnto(perp, temp);
		float lineB=ratio(temp, perp);

		// 计算方框的角点
		Vector2[] boxp=box.computeCorners(bb.position, bb.angle);

		// proj holds each corner's perpendicular offset. proj2 holds its fraction along the line,
		// where 0 and 1 are the ends.
		float proj[]=new float[4];
		float proj2[]=new float[4];
		int count=0;// 完全在线外的角计数

		for(int i=0;i<4;i++) {
			// 沿着垂直轴投影
			boxp[i].subtract(ba.position);
			boxp[i].projectOnto(perp,temp);
			proj[i]=ratio(temp, perp);
			// 现在沿着平行线投影
			VecMath.differenceCopy(boxp[i], line.normal).projectOnto(dir,temp);

			Vector2 end=VectorPool.obtain(line.dirX(), line.dirY());
			// Dividing by the unnormalized line vector gives a fraction: with direction (10,0) and
			// a corner 4 units along, proj2 is 0.4.
			proj2[i]=ratio(temp, end);
			// A corner exactly at an end counts as outside.
			if(proj2[i]>=1 || proj2[i]<=0)
				count++;

			VectorPool.release(end);
		}

		// If every corner lies outside the line's span, there is no contact.
		if (count==4) return 0;

		Vector2 normal=VectorPool.obtain(perp);
		Vector2 pos=null;

		if (lineB<lineA) {// 盒子从侧面或前面击中
			if(!line.allowFront)
				return 0;// 线不接受Front
			normal.scale(-1);

			for(int i=0;i<4;i++) {
				// This corner has crossed the line, away from the box centre's side.
				if(proj[i]>lineA) {
					if (proj2[i]<0) {
						// 位于线的后面——左端
						Vector2 t=VectorPool.obtain(null);
						// corners wraps i-1 and i+1, so these are the two box edges meeting at
						// corner i.
						LineShape temp1=new LineShape(corners(boxp, i-1), boxp[i]);
						LineShape temp2=new LineShape(corners(boxp, i+1), boxp[i]);
						temp1.offsetAlong(line.normal, temp);
						temp.projectOnto(perp, t);
						float da=ratio(t, perp);
						temp2.offsetAlong(line.normal, temp);
						temp.projectOnto(perp, t);
						float db=ratio(t, perp);
						// A contact at this end is added only when both edge offsets are positive.
						// The back branch requires both to be negative.
						if(da>0 && db>0) {
							pos=VectorPool.obtain(ba.position);
							pos.add(line.normal);
							addContact(pos, ba, normal, temp1, temp2, contacts[cCount], i);
							cCount++;
							VectorPool.release(pos);
						}
						VectorPool.release(t);
					} else if (proj2[i]>1) {
						Vector2 t=VectorPool.obtain(null);
						LineShape temp1=new LineShape(corners(boxp, i-1), boxp[i]);
						LineShape temp2=new LineShape(corners(boxp, i+1), boxp[i]);
						temp1.offsetAlong(line.back, temp);
						temp.projectOnto(perp, t);
						float da=ratio(t, perp);
						temp2.offsetAlong(line.back, temp);
						temp.projectOnto(perp, t);
						float db=ratio(t, perp);

						if(da>0 && db>0) {
							pos=VectorPool.obtain(ba.position);
							pos.add(line.back);
							addContact(pos, ba, normal, temp1, temp2, contacts[cCount], i);
							cCount++;
							VectorPool.release(pos);
						}
						VectorPool.release(t);
					} else {
						// Inside the span, the contact sits at the corner's foot on the line in
						// world space. Its separation is the negative depth: lineA 0 and proj 0.3
						// give -0.3.
						VecMath.differenceCopy(boxp[i], line.normal).projectOnto(dir, temp);
						temp.add(ba.position);
						temp.add(line.normal);
						contacts[cCount].separation=-(proj[i]-lineA);
						Vector2 t=VectorPool.obtain(temp);
						contacts[cCount].setPosition(t);
						contacts[cCount].setNormal(normal);
						// The feature records which corner made the contact.
						contacts[cCount].feature= new IntQuad(i);
						cCount++;
						VectorPool.release(t);
					}
				}
			}
		} else {// 击中线的背面
			if(line.allowBack==false)
				return 0;// 线不接受Back

			for(int i=0;i<4;i++) {
				if(proj[i]<lineA) {
					if (proj2[i]<0) {
						Vector2 t=VectorPool.obtain(null);
						LineShape temp1=new LineShape(corners(boxp, i-1), boxp[i]);
						LineShape temp2=new LineShape(corners(boxp, i+1), boxp[i]);
						temp1.offsetAlong(line.normal, temp);
						temp.projectOnto(perp, t);
						float da=ratio(t, perp);
						temp2.offsetAlong(line.normal, temp);
						temp.projectOnto(perp, t);
						float db=ratio(t, perp);

						if(da<0 && db<0) {
							pos=VectorPool.obtain(ba.position);
							pos.add(line.normal);
							addContact(pos, ba, normal, temp1, temp2, contacts[cCount], i);
							cCount++;
							VectorPool.release(pos);
						}
						VectorPool.release(t);
					} else if (proj2[i]>1) {
						Vector2 t=VectorPool.obtain(null);
						LineShape temp1=new LineShape(corners(boxp, i-1), boxp[i]);
						LineShape temp2=new LineShape(corners(boxp, i+1), boxp[i]);
						temp1.offsetAlong(line.back, temp);
						temp.projectOnto(perp, t);
						float da=ratio(t, perp);
						temp2.offsetAlong(line.back, temp);
						temp.projectOnto(perp, t);
						float db=ratio(t, perp);

						if(da<0 && db<0) {
							pos=VectorPool.obtain(ba.position);
							pos.add(line.back);
							addContact(pos, ba, normal, temp1, temp2, contacts[cCount], i);
							cCount++;
							VectorPool.release(pos);
						}
						VectorPool.release(t);
					} else {
						VecMath.differenceCopy(boxp[i], line.normal).projectOnto(dir, temp);
						temp.add(ba.position);
						temp.add(line.normal);
						contacts[cCount].separation=-(lineA-proj[i]);
						Vector2 t=VectorPool.obtain(temp);
						contacts[cCount].setPosition(t);
						contacts[cCount].setNormal(normal);
						contacts[cCount].feature= new IntQuad(i);
						cCount++;
						VectorPool.release(t);
					}
				}
			}
		}
		// The contacts array is indexed up to cCount, so it needs as many entries as contacts are
		// produced.
		if (cCount>2) throw new RuntimeException("LineBoxCollision: > 2 contacts");

		VectorPool.release(dir);
		VectorPool.release(perp);
		VectorPool.release(temp);
		VectorPool.release(normal);
		return cCount;
	}
	/**
	 * 计算并添加冲突的信息。
	 */
	private static strictfp void addContact( Vector2 p,Body b,Vector2 normal,
		LineShape dw,LineShape dm,ContactPoint d,int f) {
		Vector2 from=VectorPool.obtain(p);
		Vector2 to=VectorPool.obtain(from);
		// The probe segment runs from p along the normal. Its length is 1, since normal comes from
		// the normalized perp.
		to.add(normal);
		dm.translate(b.position);
		dw.translate(b.position);
		LineShape temp=new LineShape(from, to);
		Vector2 intersect = temp.intersect(dm);
		// A missing intersection leaves that distance at Float.MAX_VALUE, so min picks the other
		// edge. An intersection 1.25 away gives dist 0.25 and separation -0.25.
		Vector2 intersect2=temp.intersect(dw);
		float dist=Float.MAX_VALUE;
		if (intersect!=null)
			dist=intersect.distance(from)-normal.length();
		float dist2=Float.MAX_VALUE;
		if (intersect2 != null)
			dist2 = intersect2.distance(from) - normal.length();
		normal.normalize();
		d.separation = - Math.min(dist,dist2) ;
		d.setPosition(p);
		d.setNormal(normal);
		d.feature=new IntQuad(f);
	}
	private static strictfp Vector2 corners ( Vector2 p[],int i ) {
		// Wraps by one step only: for four corners, -1 becomes 3 and 4 becomes 0.
		if(i<0)i+=p.length;
		if(i>=p.length)i-=p.length;
		return p[i];
	}
}
