/*
 * Builds a state-dependent background for an Android Button from four XML shape drawables,
 * recoloured from color strings, and installs it on the button. Both public entry points delegate
 * to the private builder. The builder sets stroke and fill for the normal, pressed, focused and
 * disabled shapes, then stacks them into a StateListDrawable. The shadow variant also raises the
 * button's elevation. Any color string that Color.parseColor rejects, including null, is logged
 * and replaced with white for that one stroke or fill, so the rest of the theme still applies.
 */
package com.q2.q2_ui_components.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.q2.q2_ui_components.R;

import logging.LogHolder;

public class ButtonTheme {
    private final static String TAG = "ButtonTheme";
    /**
     * Stroke width in pixels passed to GradientDrawable.setStroke for all four shapes.
     */
    private final static int BUTTON_STROKE = 4;

    /**
     * Color roles map onto states as follows: normal has a buttonColor fill with an outlineColor
     * border, and pressed uses buttonColor for both fill and border, so its border blends into the
     * fill. Focused has a pressedColor fill with an outlineColor border, and disabled uses
     * disabledColor for both.
     */
    private static void _themeButton(final Context context, final Button element, final String buttonColor, final String outlineColor, final String pressedColor, final String disabledColor)
    {
        // mutate() gives each drawable its own state, so recolouring here does not change other
        // users of the same resource. d2 and d3 come from the same resource and need separately
        // mutated copies to hold different colors.
        GradientDrawable d = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.button_normal).mutate();
        GradientDrawable d2 = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.button_pressed).mutate();
        GradientDrawable d3 = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.button_pressed).mutate();
        GradientDrawable d4 = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.button_disabled).mutate();

        // Strokes and fills are parsed in separate try blocks, so one bad string only whitens its
        // own part. For example, an unparseable outlineColor whitens the borders of d and d3 but
        // leaves every fill as given.
        try {
            d.setStroke(BUTTON_STROKE, Color.parseColor(outlineColor));
        } catch (Exception e) {
            LogHolder.withTag(TAG).log("Exception setting d BUTTON_STROKE to color: " + outlineColor + "\n\tException: " + e.getMessage());
            d.setStroke(BUTTON_STROKE, Color.parseColor("#ffffff"));
        }
        try {
            d2.setStroke(BUTTON_STROKE, Color.parseColor(buttonColor));
        } catch (Exception e) {
            LogHolder.withTag(TAG).log("Exception setting d2 BUTTON_STROKE to color: " + buttonColor + "\n\tException: " + e.getMessage());
            d2.setStroke(BUTTON_STROKE, Color.parseColor("#ffffff"));
        }
        try {
            d3.setStroke(BUTTON_STROKE, Color.parseColor(outlineColor));
        } catch (Exception e) {
            LogHolder.withTag(TAG).log("Exception setting d3 BUTTON_STROKE to color: " + outlineColor + "\n\tException: " + e.getMessage());
            d3.setStroke(BUTTON_STROKE, Color.parseColor("#ffffff"));
        }
        try {
            d4.setStroke(BUTTON_STROKE, Color.parseColor(disabledColor));
        } catch (Exception e) {
            LogHolder.withTag(TAG).log("Exception setting d4 BUTTON_STROKE to color: " + disabledColor + "\n\tException: " + e.getMessage());
            d4.setStroke(BUTTON_STROKE, Color.parseColor("#ffffff"));
        }

        try {
            d.setColor(Color.parseColor(buttonColor));
        } catch (Exception e) {
            LogHolder.withTag(TAG).log("Exception setting d color: " + buttonColor + "\n\tException: " + e.getMessage());
            d.setColor(Color.parseColor("#ffffff"));
        }
        try {
            d2.setColor(Color.parseColor(buttonColor));
        } catch (Exception e) {
            LogHolder.withTag(TAG).log("Exception setting d2 color: " + buttonColor + "\n\tException: " + e.getMessage());
            d2.setColor(Color.parseColor("#ffffff"));
        }
        try {
            d3.setColor(Color.parseColor(pressedColor));
        } catch (Exception e) {
            LogHolder.withTag(TAG).log("Exception setting d3 color: " + pressedColor + "\n\tException: " + e.getMessage());
            d3.setColor(Color.parseColor("#ffffff"));
        }
        try {
            d4.setColor(Color.parseColor(disabledColor));
        } catch (Exception e) {
            LogHolder.withTag(TAG).log("Exception setting d4 color: " + disabledColor + "\n\tException: " + e.getMessage());
            d4.setColor(Color.parseColor("#ffffff"));
        }
        // StateListDrawable uses the first entry whose states match the view. The order of these
        // addState calls decides which drawable is shown: every enabled button matches
        // state_enabled, so pressed and focused come before it.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, d2);
        drawable.addState(new int[]{android.R.attr.state_focused}, d3);
        drawable.addState(new int[]{android.R.attr.state_enabled}, d);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, d4);

        element.setBackground(drawable);
    }

    /**
     * Public wrapper with no extra behavior; the background it sets replaces whatever the button
     * had before, including one from its style.
     */
    public static void themeButton(final Context context, final Button element, final String buttonColor, final String outlineColor, final String pressedColor, final String disabledColor)
    {
        _themeButton(context, element, buttonColor, outlineColor, pressedColor, disabledColor);
    }

    /**
     * Same background as themeButton, plus an elevation of 15 pixels so the platform draws a
     * shadow under the button.
     */
    public static void themeButtonWithShadow(final Context context, final Button element, final String buttonColor, final String outlineColor, final String pressedColor, final String disabledColor) {
        _themeButton(context, element, buttonColor, outlineColor, pressedColor, disabledColor);
        element.setElevation(15);
    }
}
