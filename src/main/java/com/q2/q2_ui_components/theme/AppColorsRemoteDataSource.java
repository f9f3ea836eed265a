/*
 * Downloads a theme JSON document over HTTP or HTTPS on a background thread, then turns its color
 * and image entries into an AppColors object and hands it to a callback. downloadTheme packs the
 * URL and callback into DownloadThemeArgs and starts DownloadThemeTask. doInBackground fetches the
 * body and parses it into the shared DownloadThemeResult. onPostExecute, back on the main thread,
 * translates the result and calls onSuccess, or onFailure when no JSON object was obtained.
 * Translation reads the themevars and palettevars sections and passes each CSS-style value through
 * cleanupColor into a string meant for Color.parseColor, substituting white or black when a value
 * is missing or unreadable.
 */
package com.q2.q2_ui_components.theme;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import logging.LogHolder;

/**
 * Package-private and without instance fields; each downloadTheme call starts its own task, so
 * nothing is kept between downloads.
 */
class AppColorsRemoteDataSource  {

    /**
     * Log tag shared by every log call in this file, including those in the static nested task.
     */
    private static final String TAG = "ContentValues";

    /**
     * Carried from downloadTheme through doInBackground to onPostExecute. The callback is fixed at
     * creation. themeData stays null unless the downloaded body parses as a JSON object, and
     * onPostExecute checks that null to choose between success and failure.
     */
    private class DownloadThemeResult {
        ThemeRepository.ThemeDownloadedCallback callback;
        JsonObject themeData;

        DownloadThemeResult(ThemeRepository.ThemeDownloadedCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Single argument object for the task. It creates the result holder up front, so
     * doInBackground only has to fill in themeData.
     */
    private class DownloadThemeArgs {
        DownloadThemeResult result;
        String url;

        DownloadThemeArgs(String url, ThemeRepository.ThemeDownloadedCallback callback) {
            this.url = url;
            this.result = new DownloadThemeResult(callback);
        }
    }

    /**
     * Static nested task, so it holds no reference to an outer instance; everything it needs
     * arrives in DownloadThemeArgs.
     */
    private static class DownloadThemeTask extends AsyncTask<DownloadThemeArgs, Void, DownloadThemeResult> {

        /**
         * Prefixes a two-hex-digit alpha only when the color has 5 to 7 characters, treated as
         * RRGGBB with or without '#'. With "22", "#1a2b3c" and "1a2b3c" both become "#221a2b3c",
         * while "#ff1a2b3c" (9 characters) and "#fff" (4) come back unchanged. Callers pass colors
         * already run through cleanupColor, which expands three-digit forms first.
         */
        private String addAlphaToHexColor(String opacity, String hexColor) {
            if(hexColor.length() < 8 && hexColor.length() > 4) { // no alpha code defined;
                if(hexColor.startsWith("#")) {
                    hexColor = "#" + opacity + hexColor.substring(1);
                } else {
                    hexColor = "#" + opacity + hexColor;
                }
            }

            return hexColor;
        }

        /**
         * Reads key from themeData and rewrites the CSS value into a string for Color.parseColor.
         * A missing key, a null section, or a value that getAsString rejects is logged and leaves
         * the default white. The branches below are tried in order: rgba(...), the word
         * transparent, three-digit hex, and otherwise a parseColor check that replaces anything
         * unparseable with white.
         */
        private String cleanupColor(JsonObject themeData, String key) {
            String value = "#ffffff";
            LogHolder.tag(TAG).log("Parsing color: " + key);
            try {
                JsonElement element = themeData.get(key);
                if (element != null) value = element.getAsString();
                else LogHolder.tag(TAG).log("Can't find color: " + key);

            } catch (Exception e) {
                LogHolder.tag(TAG).log("Exception getting color: " + key +".\n\t Got Exception: " + e.getMessage());
            }

            // Keeps only the first word of a hex value followed by extra text, so "#123456
            // !important" becomes "#123456". Values not starting with '#' are left for the later
            // branches.
            if(value.contains(" ") && value.startsWith("#")) {
                value = value.split(" ")[0];
            }

            if (value.startsWith("rgba")){

                try {
                    value = value.substring(5, value.length() - 1); // removes the rgba and () from the string.
                    value = value.replaceAll("\\s",""); // quick white space cleanup, just in case
                    String[] tokens = value.split(",");

                    int r = Integer.parseInt(tokens[0]);
                    int g = Integer.parseInt(tokens[1]);
                    int b = Integer.parseInt(tokens[2]);
                    double d = Double.parseDouble(tokens[3]);
                    // Scales the alpha fraction to 0..255 and rounds it: 0.5 gives
                    // Math.round(127.5) = 128, which is hex 80.
                    long opacity = Math.round(d * 255);
                    String rgbColor = String.format("#%02x%02x%02x", r, g, b);
                    String opacColor = Long.toHexString(opacity);
                    // Pads a single-digit hex alpha, so an opacity of 0 becomes "00" and 0.02
                    // (rounded to 5) becomes "05", keeping eight hex digits in total.
                    if (opacColor.length() == 1) opacColor = "0" + opacColor;
                    // Inserts the alpha right after '#' to give Android's #AARRGGBB order, so red
                    // at 0.5 becomes "#80ff0000".
                    value = rgbColor.replace("#", "#" + opacColor);
                }
                catch (Exception e){
                    LogHolder.tag(TAG).log("Exception cleaning color: " + value + "\n\tException: " + e.getMessage());
                    // Any malformed rgba string, such as one with fewer than four components or a
                    // non-numeric part, ends up black here rather than white.
                    value = "#000000";
                }

            } else if (value.toLowerCase().equalsIgnoreCase("transparent")) {
                // Matches "transparent" in any letter case and maps it to black with a zero alpha.
                value = "#00000000";
            }
            else if(value.length() == 4 && value.startsWith("#")){
                String one = value.substring(1,2);
                String two = value.substring(2,3);
                String three = value.substring(3);

                // Expands short hex by doubling each digit, so "#abc" becomes "#aabbcc". This
                // result, like the rgba one, is returned without the parseColor check below.
                value = "#" + one + one + two + two + three + three;
            }
            else try{
                // This only validates the value. The parsed int is discarded and the original
                // string is kept, so color names Android accepts, such as "red", pass through
                // unchanged.
                Color.parseColor(value);
            } catch (Exception e){
                LogHolder.tag(TAG).log("Exception parsing color: " + value + "\n\tException: " + e.getMessage());
                value = "#ffffff";
            }

            return value;
        }

        /**
         * Returns the raw string for key, or "" when the key is missing or reading it throws. A
         * value starting with url( loses five characters from the front and two from the end,
         * which suits the quoted form: url("a.png") becomes a.png. Values such as positions pass
         * through untouched.
         */
        private String cleanupUrlString(JsonObject themeData, String key) {

            String value = "";
            try {
                JsonElement element = themeData.get(key);
                if (element != null) {
                    value = element.getAsString();

                    // strips the url("...") wrapper
                    if (value.startsWith("url(")){
                        value = value.substring(5, value.length() - 2);
                    }
                }
                else {
                    LogHolder.tag(TAG).log("Can't find key: " + key);
                }

            } catch (Exception e) {
                LogHolder.tag(TAG).log("Exception while getting or cleaning the value of key : " + key +".\n\t Got Exception: " + e.getMessage());
            }

            return value;
        }

        /**
         * Builds AppColors field by field from the themevars and palettevars sections. Each color
         * lookup handles its own errors inside cleanupColor. An exception outside those calls,
         * such as themevars not being an object, is caught at the end; fields not yet assigned
         * keep whatever AppColors starts with. The partly filled object is still returned, and
         * onPostExecute still reports it as a success.
         */
        private AppColors translateJsonColorsToAppColors(JsonObject jsonColors) {

            AppColors appColors = new AppColors();

            try {
                JsonObject themeData = jsonColors.getAsJsonObject("themevars");
                JsonObject paletteData = jsonColors.getAsJsonObject("palettevars");

                appColors.submitButtonColor = cleanupColor(themeData, "app-authBtnPrimaryBg");
                appColors.submitButtonHighlightColor = cleanupColor(themeData, "app-authBtnPrimaryHoverBg");
                // Must follow the submitButtonColor assignment because it derives from the cleaned
                // value: "#1a2b3c" becomes "#221a2b3c", the same color at alpha 0x22.
                appColors.submitButtonDisabledColor = addAlphaToHexColor("22", appColors.submitButtonColor);
                appColors.submitButtonTextColor = cleanupColor(themeData, "app-btnPrimaryContrast");
                appColors.submitButtonTextHighlightColor = cleanupColor(themeData, "app-btnPrimaryHoverContrast");

                appColors.themePrimary = cleanupColor(themeData, "theme-primary");

                appColors.primaryButtonColor = cleanupColor(themeData, "app-btnPrimaryBg");
                appColors.primaryButtonHighlightColor = cleanupColor(themeData, "app-btnPrimaryHoverBg");
                appColors.primaryButtonTextColor = cleanupColor(themeData, "app-btnPrimaryContrast");

                appColors.buttonColor = cleanupColor(themeData, "app-btnDefaultBg");
                appColors.buttonHighlightColor = cleanupColor(themeData, "app-btnDefaultHoverBg");
                // Same derivation as the submit disabled color, so it also depends on buttonColor
                // being assigned first.
                appColors.buttonDisabledColor = addAlphaToHexColor("22", appColors.buttonColor);
                appColors.buttonTextColor = cleanupColor(themeData, "app-btnDefaultContrast");
                appColors.buttonTextHighlightColor = cleanupColor(themeData, "app-btnDefaultHoverContrast");

                appColors.negativeButtonColor = cleanupColor(themeData, "app-btnNegativeBg");
                appColors.negativeButtonHighlightColor = cleanupColor(themeData, "app-btnNegativeHoverBg");
                appColors.negativeButtonTextColor = cleanupColor(themeData, "app-btnNegativeContrast");
                appColors.negativeButtonTextHighlightColor = cleanupColor(themeData, "app-btnNegativeHoverContrast");

                appColors.buttonBrandingBarColor = cleanupColor(themeData, "phone-brandingBarButtonBg");
                appColors.buttonBrandingBarHighlightColor = cleanupColor(themeData, "phone-brandingBarButtonHoverBg");
                appColors.buttonBrandingBarTextColor = cleanupColor(themeData, "phone-brandingBarButtonContrast");
                appColors.buttonBrandingBarTextHighlightColor = cleanupColor(themeData, "phone-brandingBarButtonHoverContrast");

                appColors.buttonFooterColor = cleanupColor(themeData, "app-loginAdLinkColor");
                appColors.buttonFooterHighlightColor = cleanupColor(themeData, "app-loginAdLinkHover");

                appColors.errorBackgroundColor = cleanupColor(themeData, "theme-danger");
                appColors.errorBorderColor = cleanupColor(themeData, "theme-danger");
                appColors.errorTextColor = cleanupColor(themeData, "theme-dangerContrast");

                appColors.loginInputFieldPlaceholderTextColor = cleanupColor(themeData, "app-authInputPlaceholderText");
                appColors.loginInputFieldTextColor = cleanupColor(themeData, "app-authInputText");
                appColors.loginInputFieldBorderColor = cleanupColor(themeData, "app-authInputBorder");
                appColors.loginInputFieldColor = cleanupColor(themeData, "app-authInputBg");
                appColors.loginLinkColor = cleanupColor(themeData, "app-authLinkColor");
                appColors.loginBackgroundColor = cleanupColor(themeData, "app-bgColor");

                // falls back to app-authHeaderBg when phone-authHeaderBg is absent
                if (themeData.get("phone-authHeaderBg") != null) {
                    appColors.loginHeaderColor = cleanupColor(themeData, "phone-authHeaderBg");
                }
                else {
                    appColors.loginHeaderColor = cleanupColor(themeData, "app-authHeaderBg");
                }
                appColors.loginBodyColor = cleanupColor(themeData, "app-authContentBg");
                appColors.loginFooterColor = cleanupColor(themeData, "app-loginAdLinkContainerBg");

                appColors.quicktipTextColor = cleanupColor(themeData, "app-quickTipsContrast");
                appColors.quicktipBackgroundColor = cleanupColor(themeData, "app-quickTipsBg");

                appColors.menuBackground = cleanupColor(themeData, "app-navBgColor");
                appColors.menuCellColor = cleanupColor(themeData, "app-navBgColor");
                appColors.menuChildColor = cleanupColor(themeData, "app-navChildMenuBgColor");
                appColors.menuCellHighlightColor = cleanupColor(themeData, "app-navHoverBg");
                appColors.menuCellSelectedColor = cleanupColor(themeData, "app-navHighlightBg");
                appColors.menuChildHighlightColor = cleanupColor(themeData,"app-navChildMenuHoverBg");
                appColors.menuChildSelectedColor = cleanupColor(themeData,"app-navChildMenuHighlightBg");
                appColors.menuIconColor = cleanupColor(themeData, "navIconColor");
                appColors.menuCellTextColor = cleanupColor(themeData, "app-navTextColor");
                appColors.menuChildTextColor = cleanupColor(themeData, "app-navChildMenuTextColor");
                appColors.menuCellPressTextColor = cleanupColor(themeData, "app-navHoverTextColor");
                appColors.menuCellTextSelectedColor = cleanupColor(themeData, "app-navHightlightTextColor");
                appColors.menuChildTextSelectedColor = cleanupColor(themeData, "app-navChildMenuHighlightTextColor");
                appColors.menuChildPressTextColor = cleanupColor(themeData, "app-navChildMenuHoverTextColor");
                appColors.menuBadgeBackground = cleanupColor(themeData, "app-navbarBadgeBg");
                appColors.menuBadgeText = cleanupColor(themeData, "app-navbarBadgeContrast");
                appColors.menuDivider = cleanupColor(themeData, "app-navChildMenuBorderColor");
                appColors.menuChildDivider = cleanupColor(themeData, "app-navChildMenuBorderColor");

                appColors.rightrailActiveTabBorderColor = cleanupColor(themeData, "app-sidebarClicked");
                appColors.rightrailBackgroundColor = cleanupColor(themeData, "app-sidebarBg");
                appColors.rightrailDividerColor = cleanupColor(themeData, "app-sidebarBorder");
                appColors.rightrailTextColor = cleanupColor(themeData, "app-sidebarTextColor");
                appColors.rightrailLinkColor = cleanupColor(themeData, "app-sidebarTextColor");
                appColors.rightrailTitleBackgroundColor = cleanupColor(themeData, "app-sidebarWidgetTitleBg");
                appColors.rightrailTitleColor = cleanupColor(themeData, "app-sidebarWidgetContrast");

                appColors.headerBackgroundColor = cleanupColor(themeData, "phone-brandingBarBg");
                appColors.headerTextColor = cleanupColor(themeData, "phone-brandingBarContrast");
                appColors.headerBorderColor = cleanupColor(themeData, "app-contentBorder");

                appColors.contentBackgroundColor = cleanupColor(themeData, "app-contentInnerBg");
                appColors.contentTextColor = cleanupColor(themeData, "app-textColor");

                appColors.inputFieldPlaceholderTextColor = cleanupColor(themeData, "app-inputPlaceholderText");
                appColors.inputFieldTextColor = cleanupColor(themeData, "app-inputText");
                appColors.inputFieldBorderColor = cleanupColor(themeData, "app-inputBorder");
                appColors.inputFieldColor = cleanupColor(themeData, "app-inputBg");

                appColors.menuItemIndicator = cleanupColor(themeData, "app-navTextColor");
                appColors.menuCellPressColor = cleanupColor(themeData, "app-navHoverBg");
                appColors.menuChildPressColor = cleanupColor(themeData, "app-navChildMenuHoverBg");

                // Switch and checkbox colors come from the palettevars section, not themevars.
                appColors.switchButtonColorOn = cleanupColor(paletteData, "uux-color-primary");
                appColors.switchButtonColorOff = cleanupColor(paletteData, "uux-color-gray9");
                appColors.switchButtonTrackColorOff = cleanupColor(paletteData, "uux-color-gray11");
                appColors.switchButtonTrackColorOn = cleanupColor(paletteData, "uux-color-primary-l5");
                appColors.checkboxOff  = cleanupColor(paletteData, "uux-color-gray9");

                // Login background images and position data
                appColors.loginBackgroundLandscapeImg = cleanupUrlString(themeData, "phone-loginBackgroundLandscapeImg");
                appColors.loginBackgroundLandscapePos = cleanupUrlString(themeData, "phone-loginBackgroundLandscapePos");

                appColors.loginBackgroundPortraitImg = cleanupUrlString(themeData, "phone-loginBackgroundPortraitImg");
                appColors.loginBackgroundPortraitPos = cleanupUrlString(themeData, "phone-loginBackgroundPortraitPos");

                // Read through cleanupColor, unlike the image and position entries above, which
                // keep their raw strings apart from the url( unwrapping.
                appColors.loginImgLoadBackgroundColor = cleanupColor(themeData, "phone-loginImgLoadBackgroundColor");

            }

            catch (Exception e) {
                LogHolder.tag(TAG).log("Exception translating theme themeData: " +  jsonColors.toString() + "\n\tException: " + e.getMessage());
            }

            return appColors;
        }

        @Override
        protected DownloadThemeResult doInBackground(DownloadThemeArgs... args) {

            // Only the first argument is used; downloadTheme always passes exactly one.
            DownloadThemeResult result = args[0].result;
            String themeUrl = args[0].url;
            String themeJsonString = "";

            try {

                URL url = new URL(themeUrl);
                StringBuilder builder = new StringBuilder();

                HttpsURLConnection httpsConn = null;
                HttpURLConnection httpConn = null;
                InputStream inputStream = null;
                // The connection class is chosen by whether the URL text contains "https" in any
                // letter case. The same test at the disconnect step picks the matching connection.
                if (themeUrl.toLowerCase().contains("https")) {
                    httpsConn = (HttpsURLConnection) url.openConnection();
                    inputStream = httpsConn.getInputStream();
                } else {
                    httpConn = (HttpURLConnection) url.openConnection();
                    inputStream = httpConn.getInputStream();
                }

                // Decodes the body with the platform default charset.
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

                String inputLine;

                // Lines are joined without their line breaks. JSON tolerates this because breaks
                // between tokens are only whitespace.
                while ((inputLine = in.readLine()) != null)
                    builder.append(inputLine);

                themeJsonString = builder.toString();

                if (themeUrl.toLowerCase().contains("https")) {
                    httpsConn.disconnect();
                } else {
                    httpConn.disconnect();
                }

                inputStream.close();

                builder.delete(0, builder.length());
            } catch (Exception e) {
                // Any failure to connect, read or close lands here. The empty string then skips
                // parsing, so themeData stays null and the callback gets onFailure.
                LogHolder.tag(TAG).log("Exception downloading theme themeData: " + e.getMessage());
                themeJsonString = "";
            }

            if (themeJsonString != null && !themeJsonString.isEmpty()) {
                JsonParser parser = new JsonParser();
                // Malformed JSON or a non-object body leaves themeData null, so the caller gets
                // onFailure.
                try {
                    result.themeData = parser.parse(themeJsonString).getAsJsonObject();
                } catch (Exception e) {
                    LogHolder.tag(TAG).log("Exception parsing theme themeData: " + e.getMessage());
                }
            }

            return result;
        }

        /**
         * Runs on the main thread after doInBackground, so the translation below and both
         * callbacks execute there.
         */
        @Override
        protected void onPostExecute(DownloadThemeResult result) {
            super.onPostExecute(result);

            if(result.themeData != null) {
                AppColors data = translateJsonColorsToAppColors(result.themeData);
                result.callback.onSuccess(data);
            } else {
                // The message is always this fixed text; the underlying download or parse error is
                // only logged.
                result.callback.onFailure("Json object null for theme");
            }
        }
    }

    /**
     * Each call builds a new task, since an AsyncTask can run only once. THREAD_POOL_EXECUTOR lets
     * several downloads run at the same time instead of queuing on the default serial executor, so
     * their callbacks may arrive in any order.
     */
    void downloadTheme(String themeUrl, ThemeRepository.ThemeDownloadedCallback callback) {
        DownloadThemeArgs args = new DownloadThemeArgs(themeUrl, callback);
        DownloadThemeTask task = new DownloadThemeTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }
}
