/*
 * Pages, theme and pictures of the stand-in for the bank's mobile web service (see
 * StubBankServer), in the forms the app reads them.
 */
package com.q2.stubserver;

import java.util.Base64;
import java.util.List;

final class BankContent {

    /** A 1x1 PNG, for the login backgrounds and the ad pictures. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** Every colour and picture key AppColorsRemoteDataSource reads. */
    static final String DEFAULT_THEME = """
            {"themevars": {
              "theme-primary": "#1f6fb2", "theme-danger": "#c62828", "theme-dangerContrast": "#ffffff",
              "app-authBtnPrimaryBg": "#1f6fb2", "app-authBtnPrimaryHoverBg": "#185a91",
              "app-btnPrimaryBg": "#1f6fb2", "app-btnPrimaryHoverBg": "#185a91",
              "app-btnPrimaryContrast": "#ffffff", "app-btnPrimaryHoverContrast": "#ffffff",
              "app-btnDefaultBg": "#e8edf2", "app-btnDefaultHoverBg": "#d5dde6",
              "app-btnDefaultContrast": "#1d2731", "app-btnDefaultHoverContrast": "#1d2731",
              "app-btnNegativeBg": "#c62828", "app-btnNegativeHoverBg": "#a31f1f",
              "app-btnNegativeContrast": "#ffffff", "app-btnNegativeHoverContrast": "#ffffff",
              "phone-brandingBarBg": "#1f6fb2", "phone-brandingBarContrast": "#ffffff",
              "phone-brandingBarButtonBg": "#1f6fb2", "phone-brandingBarButtonHoverBg": "#185a91",
              "phone-brandingBarButtonContrast": "#ffffff", "phone-brandingBarButtonHoverContrast": "#ffffff",
              "app-loginAdLinkColor": "#1f6fb2", "app-loginAdLinkHover": "#185a91", "app-loginAdLinkContainerBg": "#f4f6f8",
              "app-authInputPlaceholderText": "#7a8793", "app-authInputText": "#1d2731",
              "app-authInputBorder": "#b8c2cc", "app-authInputBg": "#ffffff", "app-authLinkColor": "#1f6fb2",
              "app-bgColor": "#f4f6f8", "phone-authHeaderBg": "#1f6fb2", "app-authHeaderBg": "#1f6fb2",
              "app-authContentBg": "#ffffff", "app-quickTipsContrast": "#1d2731", "app-quickTipsBg": "#fff4c2",
              "app-navBgColor": "#1d2731", "app-navChildMenuBgColor": "#27333f", "app-navHoverBg": "#33414f",
              "app-navHighlightBg": "#1f6fb2", "app-navChildMenuHoverBg": "#33414f",
              "app-navChildMenuHighlightBg": "#1f6fb2", "navIconColor": "#ffffff", "app-navTextColor": "#ffffff",
              "app-navChildMenuTextColor": "#e8edf2", "app-navHoverTextColor": "#ffffff",
              "app-navHightlightTextColor": "#ffffff", "app-navChildMenuHighlightTextColor": "#ffffff",
              "app-navChildMenuHoverTextColor": "#ffffff", "app-navbarBadgeBg": "#c62828",
              "app-navbarBadgeContrast": "#ffffff", "app-navChildMenuBorderColor": "#3d4b59",
              "app-sidebarClicked": "#1f6fb2", "app-sidebarBg": "#ffffff", "app-sidebarBorder": "#d5dde6",
              "app-sidebarTextColor": "#1d2731", "app-sidebarWidgetTitleBg": "#e8edf2",
              "app-sidebarWidgetContrast": "#1d2731", "app-contentBorder": "#d5dde6",
              "app-contentInnerBg": "#ffffff", "app-textColor": "#1d2731",
              "app-inputPlaceholderText": "#7a8793", "app-inputText": "#1d2731",
              "app-inputBorder": "#b8c2cc", "app-inputBg": "#ffffff",
              "phone-loginBackgroundPortraitImg": "url(\\"login-portrait.png\\")", "phone-loginBackgroundPortraitPos": "center",
              "phone-loginBackgroundLandscapeImg": "url(\\"login-landscape.png\\")", "phone-loginBackgroundLandscapePos": "center",
              "phone-loginImgLoadBackgroundColor": "#1f6fb2"
            },
            "palettevars": {
              "uux-color-primary": "#1f6fb2", "uux-color-primary-l5": "#9cc3e4",
              "uux-color-gray9": "#8a96a3", "uux-color-gray11": "#c3cbd3"
            }}
            """;

    private BankContent() {
    }

    /**
     * The web app's page: it carries the globals the app probes for and the config it reads, opens
     * on #/login and goes to #/landingpage when the app hands it a native login.
     */
    static String page(String baseUrl, boolean maintenance) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Online Banking</title><script>\n"
                + "window.Q2_CONFIG = {version: '1.0', cdnBaseUrl: '" + baseUrl + "/cdn/', maintenance: {SYSTEM_MAINTENANCE: " + maintenance + "}};\n"
                + "window.Ngam = {}; window.wedgeIntegrationController = {};\n"
                + "window.uuxIntegrationController = {refreshMfaTargetsModel: function () {}, initializeNativeMenu: function () {}};\n"
                + "window.loginFromNative = function () { location.hash = '#/landingpage'; };\n"
                + "if (!location.hash) { location.hash = '#/login'; }\n"
                + "</script></head><body><h1>Online Banking</h1></body></html>";
    }

    static String blockPage() {
        return "<!DOCTYPE html><html><head><title>Access blocked</title></head><body><h1>Access blocked</h1>"
                + "<p>For your security, signing in has been blocked. Please call us.</p></body></html>";
    }

    static String messagePage(String message) {
        return "<!DOCTYPE html><html><body><p>" + message + "</p></body></html>";
    }

    /** Posts the one-time SSO token to the vendor as soon as it loads. */
    static String ssoPage(String vendorUrl, String ssoToken, int userId) {
        return "<!DOCTYPE html><html><body onload=\"document.forms[0].submit()\">"
                + "<form method=\"post\" action=\"" + vendorUrl + "\">"
                + "<input type=\"hidden\" name=\"ssoToken\" value=\"" + ssoToken + "\">"
                + "<input type=\"hidden\" name=\"userId\" value=\"" + userId + "\">"
                + "</form></body></html>";
    }

    /**
     * An ad rotator as SmartAdResponseExtension reads it: the "images" array of imageSrc,
     * targetUrl and the impression and click-through tracking (URL and body, the body quoted with
     * single quotes, which Q2AdCallAPI turns into double quotes), and the interval as the last
     * argument of window.setInterval before "else".
     */
    static String adHtml(String baseUrl, List<BankState.Ad> ads, long intervalMillis) {
        StringBuilder images = new StringBuilder();
        for (BankState.Ad ad : ads) {
            images.append(images.length() == 0 ? "" : ",")
                    .append("{\"imageSrc\":\"").append(baseUrl).append("/ads/").append(ad.imageName)
                    .append("\",\"targetUrl\":\"").append(ad.targetUrl)
                    .append("\",\"impressionUrl\":\"").append(baseUrl).append("/ads/track")
                    .append("\",\"impressionData\":\"{'ad':'").append(ad.imageName).append("','event':'impression'}")
                    .append("\",\"clickThroughUrl\":\"").append(baseUrl).append("/ads/track")
                    .append("\",\"clickThroughData\":\"{'ad':'").append(ad.imageName).append("','event':'click'}\"}");
        }
        return "<div class=\"smart-ad\"><a id=\"ad-link\"><img id=\"ad-image\"></a><script>\n"
                + "var images = [" + images + "];\n"
                + "var current = 0;\n"
                + "function show() { document.getElementById('ad-image').src = images[current].imageSrc;"
                + " document.getElementById('ad-link').href = images[current].targetUrl; }\n"
                + "function rotate() { current = (current + 1) % images.length; show(); }\n"
                + "if (images.length > 1) { show(); window.setInterval(rotate, " + intervalMillis + "); } else { show(); }\n"
                + "</script></div>";
    }
}
