/*
 * Keeps a single AppColors object as one JSON string in a private SharedPreferences file and
 * returns it on request. getAppColors reads that string and parses it with Gson. When nothing has
 * been saved, it builds a fresh AppColors from the bundled color resources instead, turning each
 * ARGB int into a hex string with convertColor. saveAppColors serializes the whole object and
 * replaces the stored string, so the next read returns what was last saved. Both paths share the
 * preferences handle opened in the constructor.
 */
package com.q2.q2_ui_components.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.q2.q2_ui_components.R;

import logging.Logger;

/**
 * Responsible for storing and retrieving app colors within local storage
 */
@SuppressWarnings({"UnusedParameters", "unused", "WeakerAccess"})
class AppColorsLocalStorage {

    // Tag for the Logger messages written when a color conversion fails.
    private static final String TAG = "AppColorsLocalStorage";
    // Name of the SharedPreferences file. Changing it or FIELD_COLORS points reads at an empty
    // store, so saved colors would fall back to resources.
    private static final String TABLE_NAME = "com.q2.q2_ui_components.theme.datasource.AppColorStorage";
    private static final String FIELD_COLORS = "com.q2.q2_ui_components.them.datasource.FieldColors";

    // Opened in MODE_PRIVATE, so the stored JSON is readable only by the calling app.
    private SharedPreferences mPreferences;

    // The context is used here only to open the preferences; getAppColors takes its own context
    // for resource reads.
    public AppColorsLocalStorage(Context context) {
        mPreferences = context.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE);
    }

    // Turns an ARGB int into "#" plus hex. Opaque colors drop the alpha byte: 0xFF3366CC gives
    // "ff3366cc", then "#3366cc". Other 8-digit values keep alpha, e.g. 0x80FF0000 gives
    // "#80ff0000", and zero gives "#00000000".
    private static String convertColor(int androidColor){
        String q2Color = null;
        try {
            // %08x prints the int as unsigned lowercase hex, zero-padded to eight digits. Negative
            // ints, such as opaque colors, therefore come out as ffRRGGBB rather than with a minus
            // sign.
            q2Color = String.format("%08x", androidColor);
            // An ff alpha prefix marks a fully opaque color, which is kept in six-digit form; any
            // other alpha keeps all eight digits.
            if(q2Color.length() == 8 &&
                    (q2Color.substring(0, 2).equals("0x") || q2Color.substring(0, 2).equals("ff"))){
                q2Color = q2Color.substring(2);
            }
        } catch (Exception e) {
            Logger.withTag(TAG).error("Exception initializing app color: " + e.getMessage());
        }
        return "#" + q2Color;
    }

    // Reads each color resource as an ARGB int through Resources.getColor and stores its
    // convertColor text in the matching AppColors field. The result is not saved, so each read
    // with nothing stored repeats this work.
    private AppColors getColorsFromResources(Context context){
        AppColors appColors = new AppColors();
        // Each field maps to one resource, and resource names do not always follow field names, so
        // check the R.color name when adding or renaming a color.
        appColors.menuBackground = convertColor(context.getResources().getColor(R.color.menu));
        appColors.menuDivider = convertColor(context.getResources().getColor(R.color.menu_divider));
        appColors.menuChildDivider = convertColor(context.getResources().getColor(R.color.menu_child_divider));
        appColors.menuItemIndicator = convertColor(context.getResources().getColor(R.color.menu_item_indicator));
        appColors.menuBadgeBackground = convertColor(context.getResources().getColor(R.color.menu_cell_badge_color));
        appColors.menuBadgeText = convertColor(context.getResources().getColor(R.color.menu_cell_badge_text_color));
        appColors.menuCellTextColor = convertColor(context.getResources().getColor(R.color.menu_cell_text_color));
        appColors.menuCellTextSelectedColor = convertColor(context.getResources().getColor(R.color.menu_cell_selected_text_color));
        appColors.menuCellHighlightColor = convertColor(context.getResources().getColor(R.color.menu_cell_highlight_color));
        appColors.menuCellSelectedColor = convertColor(context.getResources().getColor(R.color.menu_cell_selected_color));
        appColors.menuCellColor = convertColor(context.getResources().getColor(R.color.menu_cell_color));
        appColors.menuChildColor =  convertColor(context.getResources().getColor(R.color.menu_child_color));
        appColors.menuChildHighlightColor = convertColor(context.getResources().getColor(R.color.menu_child_highlight_color));
        appColors.menuChildTextColor = convertColor(context.getResources().getColor(R.color.menu_child_text_color));
        appColors.menuCellPressColor = convertColor(context.getResources().getColor(R.color.menu_cell_press_color));
        appColors.menuChildPressColor = convertColor(context.getResources().getColor(R.color.menu_child_press_color));
        appColors.menuCellPressTextColor = convertColor(context.getResources().getColor(R.color.menu_cell_press_text_color));
        appColors.menuChildPressTextColor = convertColor(context.getResources().getColor(R.color.menu_child_press_text_color));
        appColors.menuChildTextSelectedColor = convertColor(context.getResources().getColor(R.color.menu_child_selected_text_color));
        appColors.menuIconColor = convertColor(context.getResources().getColor(R.color.menu_icon_color));
        appColors.buttonColor = convertColor(context.getResources().getColor(R.color.button_color));
        appColors.buttonHighlightColor = convertColor(context.getResources().getColor(R.color.button_highlight_color));
        appColors.buttonFooterColor = convertColor(context.getResources().getColor(R.color.button_footer_color));
        appColors.buttonFooterHighlightColor = convertColor(context.getResources().getColor(R.color.button_footer_highlight_color));
        appColors.buttonDisabledColor = convertColor(context.getResources().getColor(R.color.button_disabled_color));
        appColors.submitButtonColor = convertColor(context.getResources().getColor(R.color.submit_button_color));
        appColors.submitButtonHighlightColor = convertColor(context.getResources().getColor(R.color.submit_button_highlight_color));
        appColors.submitButtonTextColor = convertColor(context.getResources().getColor(R.color.submit_button_text_color));
        appColors.submitButtonDisabledColor = convertColor(context.getResources().getColor(R.color.submit_button_disabled_color));
        appColors.submitButtonTextHighlightColor = convertColor(context.getResources().getColor(R.color.submit_button_text_highlight_color));
        appColors.negativeButtonColor = convertColor(context.getResources().getColor(R.color.negative_button_color));
        appColors.negativeButtonHighlightColor = convertColor(context.getResources().getColor(R.color.negative_button_highlight_color));
        appColors.negativeButtonTextColor = convertColor(context.getResources().getColor(R.color.negative_button_text_color));
        appColors.negativeButtonTextHighlightColor = convertColor(context.getResources().getColor(R.color.negative_button_text_highlight_color));
        appColors.switchButtonColorOn = convertColor(context.getResources().getColor(R.color.switch_button_color));
        appColors.switchButtonColorOff = convertColor(context.getResources().getColor(R.color.switch_button_color_off));
        appColors.switchButtonTrackColorOff = convertColor(context.getResources().getColor(R.color.switch_button_highlight_color_off));
        appColors.switchButtonTrackColorOn = convertColor(context.getResources().getColor(R.color.switch_button_highlight_color));
        appColors.checkboxOff = convertColor(context.getResources().getColor(R.color.checkbox_off));
        appColors.buttonBrandingBarColor = convertColor(context.getResources().getColor(R.color.button_brandingbar_color));
        // These branding bar resources use mixed-case names such as
        // button_brandingBar_highlightcolor, which must match the resource file exactly.
        appColors.buttonBrandingBarHighlightColor = convertColor(context.getResources().getColor(R.color.button_brandingBar_highlightcolor));
        appColors.buttonBrandingBarTextColor = convertColor(context.getResources().getColor(R.color.button_brandingBar_textcolor));
        appColors.buttonBrandingBarTextHighlightColor = convertColor(context.getResources().getColor(R.color.button_brandingBar_texthighlightcolor));
        appColors.errorTextColor = convertColor(context.getResources().getColor(R.color.error_text_color));
        appColors.errorBorderColor = convertColor(context.getResources().getColor(R.color.error_border_color));
        appColors.errorBackgroundColor = convertColor(context.getResources().getColor(R.color.error_background_color));
        appColors.inputFieldColor = convertColor(context.getResources().getColor(R.color.input_field_color));
        appColors.inputFieldBorderColor = convertColor(context.getResources().getColor(R.color.input_field_border_color));
        appColors.inputFieldPlaceholderTextColor = convertColor(context.getResources().getColor(R.color.input_field_placeholder_text_color));
        appColors.inputFieldTextColor = convertColor(context.getResources().getColor(R.color.input_field_text_color));
        appColors.loginInputFieldColor = convertColor(context.getResources().getColor(R.color.login_input_field_color));
        appColors.loginInputFieldBorderColor = convertColor(context.getResources().getColor(R.color.login_input_field_border_color));
        appColors.loginInputFieldPlaceholderTextColor = convertColor(context.getResources().getColor(R.color.login_input_field_placeholder_text_color));
        appColors.loginInputFieldTextColor = convertColor(context.getResources().getColor(R.color.login_input_field_text_color));
        appColors.loginHeaderColor = convertColor(context.getResources().getColor(R.color.login_header_color));
        appColors.loginFooterColor = convertColor(context.getResources().getColor(R.color.login_footer_color));
        appColors.loginBodyColor = convertColor(context.getResources().getColor(R.color.login_body_color));
        appColors.loginBackgroundColor = convertColor(context.getResources().getColor(R.color.login_bg_color));
        appColors.loginLinkColor = convertColor(context.getResources().getColor(R.color.login_link_color));
        appColors.quicktipBackgroundColor = convertColor(context.getResources().getColor(R.color.quicktip_background_color));
        appColors.quicktipTextColor = convertColor(context.getResources().getColor(R.color.quicktip_text_color));
        appColors.rightrailTextColor = convertColor(context.getResources().getColor(R.color.rightrail_text_color));
        appColors.rightrailDividerColor = convertColor(context.getResources().getColor(R.color.rightrail_divider_color));
        appColors.rightrailActiveTabBorderColor = convertColor(context.getResources().getColor(R.color.rightrail_active_tab_border_color));
        appColors.rightrailLinkColor = convertColor(context.getResources().getColor(R.color.rightrail_link_color));
        appColors.rightrailBackgroundColor = convertColor(context.getResources().getColor(R.color.rightrail_background_color));
        appColors.rightrailTitleColor = convertColor(context.getResources().getColor(R.color.rightrail_title_color));
        appColors.rightrailTitleBackgroundColor = convertColor(context.getResources().getColor(R.color.rightrail_title_background_color));
        appColors.headerBackgroundColor = convertColor(context.getResources().getColor(R.color.header_background_color));
        appColors.headerBorderColor = convertColor(context.getResources().getColor(R.color.header_border_color));
        appColors.headerTextColor = convertColor(context.getResources().getColor(R.color.header_text_color));
        appColors.contentBackgroundColor = convertColor(context.getResources().getColor(R.color.content_background_color));
        appColors.contentTextColor = convertColor(context.getResources().getColor(R.color.content_text_color));
        appColors.loginImgLoadBackgroundColor = convertColor(context.getResources().getColor(R.color.login_img_load_background_color));

        return appColors;
    }

    // Returns the parsed stored colors, or resource colors when none are stored; the context is
    // used only for that fallback.
    AppColors getAppColors(Context context) {
        // The empty default stands for no saved value. Gson.fromJson returns null for empty input,
        // which selects the resource fallback below.
        String appColorsJson = mPreferences.getString(FIELD_COLORS, "");
        Gson gson = new Gson();
        // Fields missing from the stored JSON stay null rather than taking resource values,
        // because the fallback replaces the whole object only when parsing gives null. Malformed
        // JSON makes Gson throw JsonSyntaxException, which this method does not catch.
        AppColors appColors = gson.fromJson(appColorsJson, AppColors.class);

        if(appColors == null){
            // nothing stored yet, fall back to the colors bundled as resources
            appColors = getColorsFromResources(context);
        }

        // The fallback object is returned without being saved, so stored data changes only through
        // saveAppColors.
        return appColors;
    }

    // Replaces the whole stored object, with no per-field merge. Gson leaves null fields out of
    // the JSON by default, so any field null here reads back as null.
    void saveAppColors(AppColors appColors) {
        Gson gson = new Gson();
        String appColorsJson = gson.toJson(appColors);

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(FIELD_COLORS, appColorsJson);
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // getAppColors call right after sees the new value, but write errors are not reported.
        editor.apply();
    }
}
