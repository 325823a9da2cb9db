/*
 * Maps a level number to a drawable resource id in four variants: big, small, big round and small
 * round. All four methods share the same level order (1 blue, 2 orange, 3 red, 4 yellow), so a
 * caller can change the shape without changing the level it passes.
 */
package unnamed;

import com.wellatro.news.R;

public class BadgeDrawables {

    public static int getBigBadgeRes(int level) {
        switch (level) {
            case 1:
                return R.drawable.v_blue_big;
            case 2:
                return R.drawable.v_orange_big;
            case 3:
                return R.drawable.v_red_big;
            case 4:
                return R.drawable.v_yellow_big;
        }

        // Levels outside 1 to 4, including zero and negatives, fall through to 0, which Android
        // never uses as a resource id, so callers should check for it before using the result as a
        // drawable.
        return 0;
    }

    public static int getSmallBadgeRes(int level) {
        switch (level) {
            case 1:
                return R.drawable.v_blue_small;
            case 2:
                return R.drawable.v_orange_small;
            case 3:
                return R.drawable.v_red_small;
            case 4:
                return R.drawable.v_yellow_small;
        }

        return 0;
    }

    public static int getBigRoundBadgeRes(int level) {
        switch (level) {
            case 1:
                return R.drawable.v_blue_round_big;
            case 2:
                return R.drawable.v_orange_round_big;
            case 3:
                return R.drawable.v_red_round_big;
            case 4:
                return R.drawable.v_yellow_round_big;
        }

        return 0;
    }

    public static int getSmallRoundBadgeRes(int level) {
        switch (level) {
            case 1:
                return R.drawable.v_blue_round_small;
            case 2:
                return R.drawable.v_orange_round_small;
            case 3:
                return R.drawable.v_red_round_small;
            case 4:
                return R.drawable.v_yellow_round_small;
        }

        return 0;
    }

}
