/*
 * The container's plugin base, which the app serves for any request path containing
 * "android-plugins": it tells the app that the page has loaded it and, once the page has loaded,
 * that the page is fully in place.
 */
(function () {
    var container = window.__container__;
    if (!container) {
        return;
    }
    container.containerPluginBaseLoaded();
    window.addEventListener('load', function () {
        container.containerLoadedFully();
    });
})();
