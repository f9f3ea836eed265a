/*
 * Builds and holds the Retrofit instances that send web-service calls, with all connection state
 * kept in static fields. initMainService stores the host endpoint and an APIGuard, and
 * getMainService lazily builds one OkHttp-backed Retrofit from them. Each request through that
 * instance passes shapeInterceptor first, which adds APIGuard headers on the pre-logon and logon
 * URLs. It then passes a second interceptor that adds fixed headers, the device id, both tokens
 * and the cookies gathered by setCookie. getGenericService builds a fresh instance for any base
 * URL with only the fixed headers, and both post their callbacks to the main thread.
 */
package com.q2.app.ws;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talradex.APIGuard;
import com.bugsnag.android.Bugsnag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import plugin.OkHttpEventPlugin;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This code sets up the OkHttpClients that retrofit uses for making calls to the service.
 * All state is static; resetStaticFields() clears it.
 */
public class ServiceBuilder{
    /**
     * Matched by shapeInterceptor with endsWith against the full request URL; they equal the
     * pre-logon and logon paths in ServiceCalls and must stay equal for the APIGuard headers to be
     * added.
     */
    static private final String URL_PRELOGIN = "preLogonUser";
    static private final String URL_LOGIN = "logonUser";

    /**
     * Set only by initMainService; while it is null, shapeInterceptor passes every request on
     * unchanged.
     */
    private static APIGuard apiGuard;

    static APIGuard getApiGuard() {
        return apiGuard;
    }

    /**
     * Base URL for the main service, set by initMainService as host plus "/mobilews/"; while it is
     * empty, getMainService fails, because Retrofit rejects an empty base URL.
     */
    private static String webserviceEndpoint = "";
    /**
     * Cookie name to value, filled by setCookie and sent as one Cookie header on each main-service
     * request; the map is read at request time, so changes apply without a rebuild.
     */
    private static HashMap<String, String> webserviceCookies = new HashMap<>();
    /**
     * Both tokens are read on each request and sent as the x-csrf and q2token headers, even when
     * empty.
     */
    private static String mToken = "";
    private static String mQ2Token = "";

    final private static String TAG = "ServiceBuilder";
    /**
     * Built lazily by getMainService and set back to null by initMainService and
     * resetStaticFields, so the next call rebuilds it.
     */
    private static Retrofit webService = null;
    private static Retrofit genericService = null;
    // Callbacks run on the main thread, as Retrofit does on a device, whatever the host.
    private static final Executor MAIN_THREAD = new Handler(Looper.getMainLooper())::post;
    /**
     * One listener instance shared by every client built here, so the call events of all of them
     * reach the same plugin.
     */
    private static final OkHttpEventPlugin BUGSNAG_OK_HTTP_PLUGIN = new OkHttpEventPlugin();

    private static String ANDROID_ID = "";

    public static void setAndroidId(String androidId){
        ANDROID_ID = androidId;
    }

    public static String getAndroidId(){
        return ANDROID_ID;
    }

    public static OkHttpEventPlugin getBugsnagOkHttpPlugin(){
        return BUGSNAG_OK_HTTP_PLUGIN;
    }

    /**
     * Added ahead of the header interceptor in the main client, so the request it sees lacks the
     * fixed headers; its proceed hands on to that interceptor, and the headers it parses come from
     * the response that returns.
     */
    private static class shapeInterceptor implements Interceptor{
        /**
         * Joins each header's values with commas, e.g. h ["a=1", "b=2"] becomes h "a=1,b=2"; a
         * null source yields an empty map.
         */
        static public Map<String, String> multiMapToFlatMap(final Map<String, List<String>> source){
            final Map<String, String> flatMap = new HashMap<>();
            if (source != null) {
                for (final Map.Entry<String, List<String>> entry : source.entrySet())
                    flatMap.put(entry.getKey(), android.text.TextUtils.join(",", entry.getValue()));
            }

            return flatMap;
        }

        @Override
        public Response intercept(Chain chain) throws IOException{
            final Request request = chain.request();

            final String url = request.url().toString();
            // The match is on the end of the whole URL, so a URL carrying a query string after
            // these paths does not match.
            if (url.endsWith(ServiceBuilder.URL_PRELOGIN) || url.endsWith(ServiceBuilder.URL_LOGIN)){
                if (getApiGuard() != null){
                    Response response = null;
                    try{
                        // The headers APIGuard returns for this URL are added, plus "Mob: a";
                        // addHeader appends, so a name already on the request ends up sent twice.
                        final Map<String, String> newHeaders = getApiGuard().getRequestHeaders(request.url().toString(), null);

                        newHeaders.put("Mob", "a");

                        final Request.Builder build = request.newBuilder();

                        newHeaders.forEach(build::addHeader);
                        response = chain.proceed(build.build());

                        // After the call, the response headers go back to APIGuard, each name
                        // joined to a single string.
                        getApiGuard().parseResponseHeaders(multiMapToFlatMap(response.headers().toMultimap()));

                        return response;
                    } catch (final Exception e){
                        Log.d(TAG, "Exception trying to get ApiGuard request: " + e.getMessage());
                        Bugsnag.notify(e);
                        // The request has gone out once already: hand back its response, or the
                        // failure of sending it, rather than sending it a second time.
                        if (response != null)
                            return response;
                        // A failure before the request was sent that is not an IOException falls
                        // through to the plain proceed below, so the request still goes out,
                        // without the APIGuard headers.
                        if (e instanceof IOException)
                            throw (IOException) e;
                    }
                }
            }

            return chain.proceed(request);
        }
    }

    /**
     * Construct a new retrofit object using the custom okHttpClient allowing to include custom
     * headers like the User-Agent to the HTTP Requests.
     *
     * @param baseUrl the domain endpoint for web services calls
     *                this is reconstructed each time instead of using the static value
     *                as the webViewEndPoint
     *
     * @return initiated Retrofit object
     */
    public static Retrofit getGenericService(String baseUrl) {
        // A new client and Retrofit are built on every call and stored in genericService,
        // replacing the previous one.
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .eventListener(BUGSNAG_OK_HTTP_PLUGIN)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Request.Builder requestBuilder = request.newBuilder();
                    requestBuilder.addHeader("User-Agent", Constants.USER_AGENT);
                    requestBuilder.addHeader("Content-Type", Constants.CONTENT_TYPE);
                    requestBuilder.addHeader("Accept", Constants.ACCEPT_HEADER);
                    return chain.proceed(requestBuilder.build());
                }).build();


        // Retrofit requires a base URL ending in "/", so one is appended here; no converter
        // factory is added, so only Retrofit's built-in body types are available on this instance.
        genericService = new Retrofit.Builder().baseUrl(baseUrl + "/")
                .client(okHttpClient)
                .callbackExecutor(MAIN_THREAD)
                .build();

        return genericService;
    }

    public static Retrofit getMainService(){
        // Once built, the instance is reused until initMainService or resetStaticFields clears it;
        // the endpoint is read only here, at build time.
        if (webService == null) {
            final OkHttpClient okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .eventListener(BUGSNAG_OK_HTTP_PLUGIN)
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .addInterceptor(new shapeInterceptor())
                    .addInterceptor(chain -> {
                                final Request request = chain.request();
                                final Request.Builder requestBuilder = request.newBuilder();
                                requestBuilder.addHeader("User-Agent", Constants.USER_AGENT);
                                requestBuilder.addHeader("Content-Type", Constants.CONTENT_TYPE);
                                requestBuilder.addHeader("Accept", Constants.ACCEPT_HEADER);
                                // The device id, tokens and cookies are read from the static
                                // fields on each request, not captured when the client is built.
                                requestBuilder.addHeader("Device-Id", ServiceBuilder.getAndroidId());
                                String headerCookies = "";
                                // Joins cookies as "name=value" pairs separated by "; ", e.g.
                                // {a=1, b=2} gives "a=1; b=2" in HashMap order; with no cookies,
                                // the header is sent with an empty value.
                                for (final Map.Entry<String, String> entry : webserviceCookies.entrySet()) {
                                    if (!headerCookies.isEmpty())
                                        headerCookies = headerCookies + "; ";
                                    headerCookies = headerCookies + entry.getKey() + "=" + entry.getValue();
                                }
                                requestBuilder.addHeader("q2token", mQ2Token);
                                requestBuilder.addHeader("x-csrf", mToken);
                                requestBuilder.addHeader("Cookie", headerCookies);
                                return chain.proceed(requestBuilder.build());
                            }
                    ).build();

            webService = new Retrofit.Builder().baseUrl(webserviceEndpoint)
                    .client(okHttpClient)
                    .callbackExecutor(MAIN_THREAD)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return webService;
    }

    /**
     * An empty host keeps the previous endpoint; the APIGuard is replaced even by null, and the
     * cached main service is dropped so that the next getMainService uses the new values.
     */
    public static void initMainService(String hostEndpoint, APIGuard newApiGuard) {
        if (!hostEndpoint.isEmpty())
            webserviceEndpoint = hostEndpoint + "/mobilews/";
        apiGuard = newApiGuard;
        webService = null;
    }

    /**
     * Leaves apiGuard and genericService as they are. The cookie map is replaced rather than
     * cleared, so a map obtained earlier from getWebserviceCookies keeps its entries.
     */
    public static void resetStaticFields(){
        webserviceEndpoint = "";
        webserviceCookies = new HashMap<>();
        mToken = "";
        mQ2Token = "";
        webService = null;
        ANDROID_ID = "";
    }

    public static void setQ2Token(String q2Token){
        mQ2Token = q2Token;
    }
    public static String getQ2Token(){
        return mQ2Token;
    }

    public static void setToken(String token){
        mToken = token;
    }

    /**
     * Splits on ";" and keeps the last part whose name is not a known attribute, e.g. "sid=abc;
     * Path=/; HttpOnly" gives "sid=abc"; parts are not trimmed, and input made only of attributes
     * gives "".
     */
    public static String removeAttributesFromCookie(String fullCookie){
        String bareCookie = "";
        String[] splittedCookie = fullCookie.split(";");
        for(String cookieToken:splittedCookie) {
            if ( ! stringIsCookieAttribute(cookieToken))
                bareCookie = cookieToken;
        }
        return bareCookie;
    }

    /**
     * Stores one name/value pair from a Set-Cookie style string; input whose kept part has no "="
     * is ignored.
     */
    public static void setCookie(String cookies){
        String cookie = removeAttributesFromCookie(cookies);

        if (cookie != "" && cookie.contains("=")) {
            // A limit of 2 splits on the first "=" only, so "sid=a=b" stores key "sid" with value
            // "a=b"; a repeated name overwrites the earlier value.
            final String[] split = cookie.split("=", 2);

            try {
                webserviceCookies.put(split[0], split[1]);
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.d(TAG, "Exception parsing cookie\n\tException: " + e.getMessage());
            }
        }
    }

    /**
     * Returns the live map that the main-service interceptor reads, so changes made to it alter
     * the Cookie header.
     */
    public static HashMap<String, String> getWebserviceCookies(){
        return webserviceCookies;
    }

    /**
     * Lowercase names of cookie attributes; a new list is built on every call.
     */
    private static List<String> getCookieAttributes(){
        List<String> attributes = new ArrayList<>();
        attributes.add("comment");
        attributes.add("commenturl");
        attributes.add("discard");
        attributes.add("domain");
        attributes.add("expires");
        attributes.add("httponly");
        attributes.add("max-age");
        attributes.add("path");
        attributes.add("port");
        attributes.add("secure");
        attributes.add("version");
        return attributes;
    }
    /**
     * Compares the part before the first "=", trimmed and lowercased, so " Max-Age=60" and
     * "secure" both match.
     */
    private static boolean stringIsCookieAttribute(String s){
        String fs = s.split("=")[0].trim();
        for(String attribute:getCookieAttributes()){
            if (fs.toLowerCase().equals(attribute))
                return true;
        }
        return false;
    }

    /**
     * Empties the map in place, so a reference obtained from getWebserviceCookies sees it empty
     * too.
     */
    public static void clearCookies() {
        webserviceCookies.clear();
    }

}
