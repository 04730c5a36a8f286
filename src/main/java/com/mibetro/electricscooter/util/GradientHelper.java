/*
 * Hands out one opaque colour per nextColor call. It sweeps from endColor to startColor in steps
 * equal integer increments and caches each colour, then replays the cache backwards and resets.
 * The public position counter and colors list carry this state between calls, so changing them
 * elsewhere breaks the cycle.
 */
package com.mibetro.electricscooter.util;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class GradientHelper {

    private static final String TAG = "GradientHelper";

    public int position = -1;
    int steps;
    int startColor;
    int endColor;
    public List<RgbColor> colors = new ArrayList<RgbColor>();

    class RgbColor {
        int red;
        int green;
        int blue;

        public RgbColor(int red, int green, int blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }

    public GradientHelper(int steps, int startColor, int endColor) {
        this.steps = steps;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public int nextColor() {
        position++;
        int red, green, blue;
        int redSub = Color.red(startColor) - Color.red(endColor);
        int greenSub = Color.green(startColor) - Color.green(endColor);
        int blueSub = Color.blue(startColor) - Color.blue(endColor);
        // With steps = 2, positions 0 to 2 give end, midpoint and start, positions 3 to 5 read
        // cache indices 2, 1 and 0 (2*steps+1-position), and position 6 returns end again and
        // resets; steps = 0 throws ArithmeticException on the first call.
        if (position <= steps) {
            red = Color.red(endColor) + redSub * position / steps;
            green = Color.green(endColor) + greenSub * position / steps;
            blue = Color.blue(endColor) + blueSub * position / steps;
            colors.add(new RgbColor(red, green, blue));
        } else if (position <= steps * 2 + 1) {
            // Walk back through the stored colors
            RgbColor color = colors.get(colors.size() - position % (steps + 1) - 1);
            red = color.red;
            green = color.green;
            blue = color.blue;
        } else {
            red = colors.get(0).red;
            green = colors.get(0).green;
            blue = colors.get(0).blue;
            colors.clear();
            position = -1;
        }
        return Color.argb(255, red, green, blue);
    }
}
