/*
 * Builds GradientDrawable rectangles that the login dialogs use as view backgrounds. One kind has
 * a white fill with a colored outline; the others take a fill from one or more colors, with either
 * one radius for all corners or a separate radius for each corner.
 */
package app.sdk;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded rectangle backgrounds.
 */
public class DrawableFactory {

    /**
     * The stroke is 4 pixels wide and the fill is always white, so only the outline takes
     * strokeColor.
     */
    public static Drawable createStrokedRect(int strokeColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(4, strokeColor);
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable createGradientRect(int[] colors, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // A single color becomes a solid fill; two or more run as a linear gradient in the
        // drawable's default top-to-bottom orientation.
        if (colors.length == 1) {
            drawable.setColor(colors[0]);
        } else {
            drawable.setColors(colors);
        }

        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable createGradientCorners(int[] colors, float[] cornerRadii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        if (colors.length == 1) {
            drawable.setColor(colors[0]);
        } else {
            drawable.setColors(colors);
        }

        // cornerRadii holds eight values, an x and a y radius for each corner, as built by
        // ViewUtils.buildCornerRadii.
        drawable.setCornerRadii(cornerRadii);
        return drawable;
    }
    
}
