/*
 * Dot for a pattern: a fixed point, a type, and a state that starts at 0 and has no setter, so it
 * stays 0.
 */
package unnamed;

import android.graphics.Point;

public class PatternDot
{
    private Point position;
    private int type;
    private int state;

    PatternDot(Point position, int type)
    {
        this.position = position;
        this.type = type;
        state = 0;
    }

    public Point getPosition()
    {
        return position;
    }

    public int getType()
    {
        return type;
    }

    public int getState()
    {
        return state;
    }
}
