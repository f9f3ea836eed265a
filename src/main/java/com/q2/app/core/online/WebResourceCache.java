/*
 * Serves a web view's static resources from app-private storage, fetching each one over HTTP the
 * first time it is needed. fetchResource admits only GET requests whose URL has no query string,
 * ends in a listed extension and falls under the stored base or CDN URL. Admitted requests go to
 * handleCache, which serves the stored file when one exists and otherwise downloads it through a
 * temporary file and records its metadata. The metadata map is Java-serialized to a private file,
 * and the base and CDN URLs are kept in SecureStorage. All paths come from MainActivity's
 * application context, so it must exist before getInstance is first called.
 */
package com.q2.app.core.online;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.SecureStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WebResourceCache {

    /**
     * SecureStorage keys for the two URL prefixes; the no-argument constructor reads them and the
     * setters write them.
     */
    private static final String BASE_URL_KEY = "com.q2.app.core.online.webResourceCache.baseUrlKey";
    private static final String CDN_URL_KEY = "com.q2.app.core.online.webResourceCache.cdnUrlKey";
    private static final String TAG = "WebResourceCache";

    private static WebResourceCache INSTANCE;

    /**
     * Keys are flattened URL paths from getFileNameForResource. getInstance fills this right after
     * construction, so it is null until then.
     */
    private HashMap<String, WebResourceMetaData> cachedResourcesMetaData;
    private String baseURL;
    private String cdnURL;
    /**
     * Matched exactly with List.contains against the extension that
     * MimeTypeMap.getFileExtensionFromUrl returns.
     */
    private List<String> cacheableExtensions = new ArrayList<>(Arrays.asList("js", "css", "png", "jpg", "woff", "woff2", "ttf", "eot", "ico", "json"));

    /**
     * Either stored URL may be null, and fetchResource then skips that prefix.
     */
    private WebResourceCache() {
        this(getStoredBaseURL(), getStoredCDNURL());
    }

    private WebResourceCache(String baseURL, String cdnURL) {
        this.baseURL = baseURL;
        this.cdnURL = cdnURL;
    }

    /**
     * Every insertion rewrites the whole map to disk, so each write costs more as the map grows.
     */
    private synchronized void cacheMetaData(String cacheFileName, WebResourceMetaData webResourceMetaData) {
        this.cachedResourcesMetaData.put(cacheFileName, webResourceMetaData);
        writeMetaDataCacheToDisk();
    }

    /**
     * Changes only the in-memory map; the metadata file drops this entry the next time
     * cacheMetaData writes the map.
     */
    private synchronized void deleteCachedFile(String cacheFileName) {
        this.cachedResourcesMetaData.remove(cacheFileName);
        File webResourceFile = new File(MainActivity.getInstance().getApplicationContext().getFilesDir().getPath() + File.separator + cacheFileName);
        try {
            webResourceFile.delete();
        } catch (SecurityException se) {
            Log.d(TAG, "Security exception deleting cached file: " + se.getMessage());
        }
    }

    /**
     * A failed download leaves no file under cacheFileName, so reading back through
     * getStoredWebResource returns null and the web view loads the resource itself.
     */
    private WebResourceResponse downloadAndStoreWebResource(WebResourceRequest webResourceRequest) {
        String cacheFileName = getFileNameForResource(webResourceRequest);
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(webResourceRequest.getUrl().toString());
        URLConnection connection = tryOpenUrlConnection(webResourceRequest.getUrl().toString());
        writeFileToSystem(connection, cacheFileName);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        // Covers platforms whose MimeTypeMap has no mapping for "js"; other unknown extensions
        // keep a null type.
        if (mimeType == null && fileExtension.equalsIgnoreCase("js")) {
            mimeType = "application/javascript";
        }
        // The encoding is recorded as UTF-8 for every type, binary fonts and images included.
        cacheMetaData(cacheFileName, new WebResourceMetaData(cacheFileName, webResourceRequest.getUrl().toString(),
                mimeType, "UTF-8"));
        return getStoredWebResource(cacheFileName);
    }

    /**
     * Drops host and query, so "/static/js/app.js" becomes "_static_js_app.js", and the same path
     * under the base and CDN URLs shares one file.
     */
    private String getFileNameForResource(WebResourceRequest webResourceRequest) {
        return webResourceRequest.getUrl().getPath().toString().replace("/", "_");
    }

    /**
     * Lazy singleton; the metadata is loaded after construction because
     * loadCachedResourcesMetaData is an instance method.
     */
    public static WebResourceCache getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WebResourceCache();
            INSTANCE.cachedResourcesMetaData = INSTANCE.loadCachedResourcesMetaData();
        }
        return INSTANCE;
    }

    private static String getStoredBaseURL() {
        return new SecureStorage(MainActivity.getInstance().getApplicationContext()).get(BASE_URL_KEY);
    }

    private static String getStoredCDNURL() {
        return new SecureStorage(MainActivity.getInstance().getApplicationContext()).get(CDN_URL_KEY);
    }

    /**
     * Returns null when the name has no metadata or its file is missing. Otherwise it builds a 200
     * response with a wildcard CORS header around a fresh stream on the file.
     */
    private WebResourceResponse getStoredWebResource(String cacheFileName) {
        WebResourceMetaData webResourceMetaData = this.cachedResourcesMetaData.get(cacheFileName);
        if (webResourceMetaData == null) {
            return null;
        }

        File cachedFile = new File(MainActivity.getInstance().getApplicationContext().getFilesDir().getPath() + File.separator + cacheFileName);
        if (cachedFile.exists()) {
            WebResourceResponse webResourceResponse;
            try {
                Map<String, String> headers = new HashMap<>();
                headers.put("Access-Control-Allow-Origin", "*");
                webResourceResponse = new WebResourceResponse(webResourceMetaData.mimeType, webResourceMetaData.encoding, 200, "OK", headers, new FileInputStream(cachedFile));
            } catch (IOException ioe) {
                Log.d(TAG, "Exception creating file input stream for webResourceResponse: " + ioe);
                // drop this cached file if we can't do anything with it
                deleteCachedFile(cacheFileName);
                return null;
            }
            return webResourceResponse;
        }
        return null;
    }

    /**
     * Cache-first: a stored hit is returned without any network access.
     */
    private WebResourceResponse handleCache(WebResourceRequest webResourceRequest) {
        String cacheFileName = getFileNameForResource(webResourceRequest);
        WebResourceResponse webResourceResponse = getStoredWebResource(cacheFileName);
        if (webResourceResponse != null) {
            return webResourceResponse;
        }
        return downloadAndStoreWebResource(webResourceRequest);
    }

    /**
     * Every failure, including the missing file on first run, falls through to an empty map, so
     * callers never get null.
     */
    private HashMap<String, WebResourceMetaData> loadCachedResourcesMetaData() {
        HashMap<String, WebResourceMetaData> cachedResourcesMetaData = null;
        try (FileInputStream metaData = MainActivity.getInstance().getApplicationContext().openFileInput("WebResourceCache");
             ObjectInputStream cacheMetaDataReader = new ObjectInputStream(metaData);) {
            cachedResourcesMetaData = (HashMap<String, WebResourceMetaData>) cacheMetaDataReader.readObject();
        } catch (FileNotFoundException fnfe) {
            Log.d(TAG, "FileNotFoundException opening cache file: " + fnfe.getMessage());
        } catch (IOException ioe) {
            Log.d(TAG, "IOException creating ObjectInputStream: " + ioe.getMessage());
        } catch (ClassNotFoundException cnfe) {
            Log.d(TAG, "ClassNotFoundException reading cached object: " + cnfe.getMessage());
        } catch (ClassCastException cce) {
            Log.d(TAG, "ClassCastException casting cached Object to HashMap<String, CachedResource>: " + cce.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Unexpected Exception casting cached Object to HashMap<String, CachedResource>: " + e.getMessage());
        }

        return cachedResourcesMetaData == null ? new HashMap<String, WebResourceMetaData>() : cachedResourcesMetaData;
    }

    private static void setStoredBaseURL(String baseURL) {
        new SecureStorage(MainActivity.getInstance().getApplicationContext()).save(BASE_URL_KEY, baseURL);
    }

    private static void setStoredCDNURL(String cdnURL) {
        new SecureStorage(MainActivity.getInstance().getApplicationContext()).save(CDN_URL_KEY, cdnURL);
    }

    /**
     * Returns null when the URL cannot be parsed or opened. writeFileToSystem then hits a
     * NullPointerException on getInputStream, catches it and cleans up.
     */
    private URLConnection tryOpenUrlConnection(String urlString) {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) (new URL(urlString)).openConnection();
        } catch (MalformedURLException mue) {
            Log.d(TAG, "Exception parsing request URL for download: " + mue.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Exception opening connect to download resource: " + e.getMessage());
        }
        return httpURLConnection;
    }

    private void writeFileToSystem(URLConnection connection, String fileName) {
        File filesDir = MainActivity.getInstance().getApplicationContext().getFilesDir();
        // A UUID-named temporary file keeps a partial download from ever appearing under the final
        // name and keeps two concurrent downloads of one resource from sharing a file.
        File tempFile = new File(filesDir, fileName + "." + UUID.randomUUID() + ".tmp");
        try (InputStream inputStream = connection.getInputStream();
             FileOutputStream outputFileStream = new FileOutputStream(tempFile);
             BufferedInputStream fileStreamFromServer = new BufferedInputStream(inputStream);
             BufferedOutputStream cachedResourceWriter = new BufferedOutputStream(outputFileStream);
        ) {
            byte[] dataBuffer = new byte[1024];
            int readSize = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((readSize = fileStreamFromServer.read(dataBuffer)) > 0) {
                cachedResourceWriter.write(dataBuffer, 0, readSize);
            }
            // Pushes the buffered bytes into the file before it is renamed, while the streams are
            // still open.
            cachedResourceWriter.flush();
            // Success returns here and skips the cleanup below.
            if (tempFile.renameTo(new File(filesDir, fileName))) {
                return;
            }
            Log.d(TAG, "Could not move downloaded file into place (" + fileName + ")");
        } catch (FileNotFoundException fnfe) {
            Log.d(TAG, "FileNotFoundException attempting to open cached file (" + fileName + ") for writing: " + fnfe.getMessage());
        } catch (IOException ioe) {
            Log.d(TAG, "IOException reading data or writing cached file (" + fileName + "): " + ioe.getMessage());
        } catch (NullPointerException npe) {
            Log.d(TAG, "NullPointerException reading data or writing cached file (" + fileName + "): " + npe.getMessage());
        } catch (IllegalStateException ise) {
            Log.d(TAG, "IllegalStateException reading data or writing cached file (" + fileName + "): " + ise.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Unexpected Exception reading data or writing cached file (" + fileName + "): " + e.getMessage());
        }
        // delete if we fell through due to an exception
        tempFile.delete();
        deleteCachedFile(fileName);
    }

    /**
     * Replaces the whole private file "WebResourceCache", the same name
     * loadCachedResourcesMetaData reads.
     */
    private synchronized void writeMetaDataCacheToDisk() {
        try (FileOutputStream outputFileStream = MainActivity.getInstance().getApplicationContext().openFileOutput("WebResourceCache", Context.MODE_PRIVATE);
             ObjectOutputStream cacheMetaDataWriter = new ObjectOutputStream(outputFileStream);) {
            cacheMetaDataWriter.writeObject(this.cachedResourcesMetaData);
        } catch (FileNotFoundException fnfe) {
            Log.d(TAG, "Exception opening file output stream: " + fnfe.getMessage());
        } catch (IOException ioe) {
            Log.d(TAG, "Exception creating object output stream: " + ioe.getMessage());
        }
    }

    /**
     * Deletes each recorded file, then empties the map; the metadata file on disk is rewritten
     * only by the next cacheMetaData call.
     */
    public synchronized void clearCache() {
        // remove all associated cached files first
        for (WebResourceMetaData webResourceMetaData : this.cachedResourcesMetaData.values()) {
            File cachedFile = new File(MainActivity.getInstance().getApplicationContext().getFilesDir().getPath() + File.separator + webResourceMetaData.fileName);
            try {
                cachedFile.delete();
            } catch (SecurityException se) {
                Log.d(TAG, "Security exception deleting cached file: " + se.getMessage());
            }
        }
        this.cachedResourcesMetaData.clear();
    }

    // Serves cacheable GET resources from the base or CDN URL through the local cache; null lets the web view load normally
    public WebResourceResponse fetchResource(WebResourceRequest webResourceRequest) {
        String method = webResourceRequest.getMethod();

        String url = webResourceRequest.getUrl().toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(webResourceRequest.getUrl().toString());

        // requests with query string parameters are not cached
        if (!webResourceRequest.getUrl().toString().contains("?")
                && cacheableExtensions.contains(extension)
                && method.equalsIgnoreCase("get")) {

            // The base URL is checked before the CDN URL; both lead to the same handleCache path.
            if (this.baseURL != null && isUnderURL(url, this.baseURL)) {
                return handleCache(webResourceRequest);
            } else if (this.cdnURL != null && isUnderURL(url, this.cdnURL)) {
                return handleCache(webResourceRequest);
            } else {
                return null;
            }
        }
        return null;
    }

    private static boolean isUnderURL(String url, String prefix) {
        if (prefix.isEmpty() || !url.startsWith(prefix)) {
            return false;
        }
        if (prefix.endsWith("/") || url.length() == prefix.length()) {
            return true;
        }
        char next = url.charAt(prefix.length());
        return next == '/' || next == '?' || next == '#';
    }

    /**
     * Saving to SecureStorage lets the no-argument constructor restore this value after the
     * process restarts.
     */
    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
        setStoredBaseURL(baseURL);
    }

    public void setCdnURL(String cdnURL) {
        this.cdnURL = cdnURL;
        setStoredCDNURL(cdnURL);
    }

}
