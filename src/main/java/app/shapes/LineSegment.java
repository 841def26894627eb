/*
 * A straight line between two points, in the pixel coordinates of the view that draws it.
 */
package app.shapes;

public class LineSegment {
    public final int x1;
    public final int y1;
    public final int x2;
    public final int y2;

    public LineSegment(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
