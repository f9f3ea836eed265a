/*
 * Holds theme values as plain strings, so Gson can write and read the whole object as one JSON
 * value. When AppColorsLocalStorage fills the color fields from resources, they hold text such as
 * "#3366cc" or "#80ff0000". There are no defaults: a field absent from stored JSON, or one that
 * the resource fallback does not set, stays null.
 */
package com.q2.q2_ui_components.theme;

/**
 * Theme colors and login background settings, stored as JSON by AppColorsLocalStorage.
 */
public class AppColors {

    /**
     * Every field from here down to menuIconColor is filled by the resource fallback;
     * menuBackground comes from the resource named menu.
     */
    public String menuBackground;
    public String menuDivider;
    public String menuChildDivider;
    public String menuBadgeBackground;
    public String menuBadgeText;
    public String menuItemIndicator;
    public String menuCellHighlightColor;
    public String menuCellSelectedColor;
    public String menuCellTextColor;
    public String menuCellTextSelectedColor;
    public String menuCellColor;
    public String menuChildColor;
    public String menuChildTextColor;
    public String menuChildHighlightColor;
    public String menuCellPressColor;
    public String menuCellPressTextColor;
    public String menuIconColor;
    public String buttonColor;
    public String buttonHighlightColor;
    public String buttonDisabledColor;
    public String buttonFooterColor;
    public String buttonFooterHighlightColor;
    public String negativeButtonColor;
    public String negativeButtonHighlightColor;
    public String negativeButtonTextColor;
    public String negativeButtonTextHighlightColor;
    public String buttonBrandingBarColor;
    public String buttonBrandingBarHighlightColor;
    public String buttonBrandingBarTextColor;
    public String buttonBrandingBarTextHighlightColor;
    public String errorTextColor;
    public String errorBorderColor;
    public String errorBackgroundColor;
    public String inputFieldColor;
    public String loginInputFieldColor;
    public String inputFieldBorderColor;
    public String loginInputFieldBorderColor;
    public String inputFieldTextColor;
    public String loginInputFieldTextColor;
    public String inputFieldPlaceholderTextColor;
    public String loginInputFieldPlaceholderTextColor;
    public String loginHeaderColor;
    public String loginBodyColor;
    public String loginFooterColor;
    public String loginBackgroundColor;
    public String loginLinkColor;
    public String quicktipBackgroundColor;
    public String quicktipTextColor;
    /**
     * themePrimary is not set by the resource fallback, so it is null unless stored JSON supplies
     * it.
     */
    public String themePrimary;
    public String rightrailActiveTabBorderColor;
    public String rightrailTextColor;
    public String rightrailDividerColor;
    public String rightrailLinkColor;
    public String rightrailBackgroundColor;
    public String rightrailTitleColor;
    public String rightrailTitleBackgroundColor;
    public String headerBackgroundColor;
    public String headerBorderColor;
    public String headerTextColor;
    public String contentBackgroundColor;
    public String contentTextColor;
    public String menuChildTextSelectedColor;
    public String menuChildPressTextColor;
    public String menuChildPressColor;
    /**
     * menuChildSelectedColor is the one menu field the resource fallback leaves null.
     */
    public String menuChildSelectedColor;
    /**
     * The three primary button colors are also left null by the resource fallback, as are
     * buttonTextColor and buttonTextHighlightColor below.
     */
    public String primaryButtonColor;
    public String primaryButtonHighlightColor;
    public String primaryButtonTextColor;
    public String submitButtonColor;
    public String submitButtonHighlightColor;
    public String submitButtonTextColor;
    public String submitButtonDisabledColor;
    public String submitButtonTextHighlightColor;
    public String buttonTextColor;
    public String buttonTextHighlightColor;
    public String switchButtonColorOn;
    public String switchButtonColorOff;
    /**
     * Both track colors are read from the switch highlight color resources, not from resources
     * named for tracks.
     */
    public String switchButtonTrackColorOff;
    public String switchButtonTrackColorOn;
    public String checkboxOff;
    /**
     * The four login background image and position fields are never set from resources; they hold
     * values only when saved JSON contains them.
     */
    public String loginBackgroundLandscapeImg;
    public String loginBackgroundPortraitImg;
    public String loginBackgroundLandscapePos;
    public String loginBackgroundPortraitPos;
    public String loginImgLoadBackgroundColor;
}
