/*
 * Empty abstract class with no members, so it declares no state or behavior.
 */
package ads;

public abstract class AbstractMarker {
}
