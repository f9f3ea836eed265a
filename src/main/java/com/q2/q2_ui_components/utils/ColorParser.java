/*
 * Turns color strings into an int color, a flat ColorDrawable or a bordered GradientDrawable,
 * logging and falling back to white whenever Color.parseColor rejects the input.
 */
package com.q2.q2_ui_components.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;

import logging.LogHolder;

public class ColorParser {
    private final static String TAG = "ColorParser";

    /**
     * Accepts what Color.parseColor accepts, such as "#RRGGBB", "#AARRGGBB" or a named color;
     * anything else, including null, yields opaque white instead of an exception.
     */
    public static int getColorFromColorString(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            LogHolder.withTag(TAG).log("Exception trying to getColorFromColorString with String: " + color + "\n\t:" + "Exception: " + e.getMessage());
            return Color.parseColor("#FFFFFF");
        }
    }

    public static ColorDrawable getDrawableFromColorString(String color) {
        try {
            return new ColorDrawable(Color.parseColor(color));
        } catch (Exception e) {
            LogHolder.withTag(TAG).log("Exception trying to getDrawableFromColorString with String: " + color + "\n\t:" + "Exception: " + e.getMessage());
            return new ColorDrawable(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * The border goes through getColorFromColorString, so a bad borderColor alone gives a white
     * border around the requested fill. Only a bad fill color reaches the catch, which returns a
     * plain white drawable with no border at all. borderSize is a width in pixels.
     */
    public static GradientDrawable getDrawableWithBorderFromColorString(String color, String borderColor, int borderSize) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(color));
            drawable.setStroke (borderSize,getColorFromColorString(borderColor));
            return drawable;
        } catch (Exception e) {
            LogHolder.withTag(TAG).log("Exception trying to getDrawableWithBorderFromColorString with Color: " + color + " and border: " + borderColor  + " and width: " + Integer.toString(borderSize)+"\n\t:" + "Exception: " + e.getMessage());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#FFFFFF"));
            return drawable;
        }
    }

}
