/*
 * Holds a vector as two points plus a derived angle and length, so a caller can measure it, change
 * the length or angle, and rebuild the end point. calculateAngle and calculateLength need start
 * and end set first. calculateEndPoint reads only start, angle and length.
 */
package unnamed;

import android.graphics.PointF;

/**
 * A vector from start to end, kept as angle and length so it can be stretched and its end point
 * worked out again.
 */
public class PointVector {
    public PointF start;
    public PointF end;
    public float angle;
    public float length;

    public void setStart(PointF start) {
        this.start = start;
    }

    public void setEnd(PointF end) {
        this.end = end;
    }

    /**
     * The angle is in radians from atan2, in the range -π to π; for example, start (0,0) and end
     * (3,4) give about 0.927.
     */
    public float calculateAngle() {
        angle = (float) Math.atan2(end.y - start.y, end.x - start.x);
        return angle;
    }

    /**
     * Euclidean distance; the same two points give 5.
     */
    public float calculateLength() {
        length = (float) Math.hypot(end.x - start.x, end.y - start.y);
        return length;
    }

    /** Moves end to where angle and length from start point. */
    public void calculateEndPoint() {
        // With angle 0.927 and length changed to 10 from (0,0), end becomes about (6,8). A new
        // PointF replaces end, so the object passed to setEnd is not changed. With angle and
        // length still at their initial 0, end lands on start.
        end = new PointF(start.x + (float) Math.cos(angle) * length, start.y + (float) Math.sin(angle) * length);
    }
}
