/*
 * Supplies constant layout data for a pattern screen drawn on a 1080 by 1350 design canvas: two
 * sets of dots placed in that space, five drawables, a pattern height and an aspect ratio. The
 * getters return the internal arrays themselves, so a change made by one caller is seen by every
 * later caller of the same instance.
 */
package unnamed;

import android.graphics.Point;

import com.wellatro.news.R;

public class PatternLayout
{
    /**
     * Ten dots, five of type 0 followed by five of type 1. Every coordinate lies within the 1080
     * by 1350 design size.
     */
    private PatternDot[] primaryDots =
    {
            new PatternDot(new Point(123, 138), 0),
            new PatternDot(new Point(39, 495), 0),
            new PatternDot(new Point(101, 819), 0),
            new PatternDot(new Point(366, 366), 0),
            new PatternDot(new Point(387, 1005), 0),

            new PatternDot(new Point(327, 48), 1),
            new PatternDot(new Point(57, 267), 1),
            new PatternDot(new Point(45, 600), 1),
            new PatternDot(new Point(78, 951), 1),
            new PatternDot(new Point(378, 684), 1),
    };

    private PatternDot[] secondaryDots =
    {
            new PatternDot(new Point(365, 54), 0),
            new PatternDot(new Point(54, 390), 0),
            new PatternDot(new Point(195, 1170), 0),
            new PatternDot(new Point(111, 99), 1),
            new PatternDot(new Point(48, 882), 1),
    };

    private int[] patternDrawables =
            {
                    R.drawable.pattern_1,
                    R.drawable.pattern_3,
                    R.drawable.pattern_5,
                    R.drawable.pattern_2,
                    R.drawable.pattern_4,
            };

    public PatternDot[] getPrimaryDots()
    {
        return primaryDots;
    }

    public PatternDot[] getSecondaryDots() {
        return secondaryDots;
    }

    public int[] getPatternDrawables()
    {
        return patternDrawables;
    }

    public int getPatternHeight()
    {
        return 264;
    }

    public float getAspectRatio()
    {
        // 171 / 132 gives about 1.295. Multiplying by 1.0f forces float division, which integer
        // division would truncate to 1.
        return 171 * 1.0f / 132;
    }

    public int getDesignHeight()
    {
        return 1350;
    }

    public int getDesignWidth()
    {
        return 1080;
    }
}
