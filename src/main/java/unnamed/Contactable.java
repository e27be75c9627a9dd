/*
 * Marker interface that adds no members to Collidable, only a distinct type.
 */
package unnamed;

public interface Contactable extends Collidable {
}
