/*
 * Gives, for a category number, the per-group loop counts that size the speech animation. The
 * category indexes a fixed list of string-array resources, in the same position order as the
 * categories in PhraseActivity.phrases. Each string is then parsed into an int.
 */
package se.ixralix.thai;

import android.content.Context;

public class StringArrayRetriever {

    private static final int[] ARRAY_CATEGORIES_RESOURCES = new int[] {
            R.array.loop_count_conversation,
            R.array.loop_count_counting,
            R.array.loop_count_travelling,
            R.array.loop_count_dating,
            R.array.loop_count_dining,
            R.array.loop_count_time1,
            R.array.loop_count_time2,
            R.array.loop_count_colors,
            R.array.loop_count_weather,
            R.array.loop_count_directions,
            R.array.loop_count_emergency,
            R.array.loop_count_zoo,
            R.array.loop_count_shopping,
            R.array.loop_count_bank,
            R.array.loop_count_hotel,
            R.array.loop_count_countries,
            R.array.loop_count_cities,
            R.array.loop_count_features,
            R.array.loop_count_dishes,
    };

    public static int[] getLoopCount(Context context, int category) {
        // A category outside 0 to 18 throws ArrayIndexOutOfBoundsException, and a non-numeric
        // entry throws NumberFormatException.
        String[] loopCountStrings = context.getResources().getStringArray(ARRAY_CATEGORIES_RESOURCES[category]);
        int[] loopCount = new int[loopCountStrings.length];

        for (int i=0; i<loopCountStrings.length; i++) {
            loopCount[i]=Integer.parseInt(loopCountStrings[i]);
        }
        return loopCount;
    }

}
