package com.q2.app.core.utils;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Serves the JavaScript bundled under assets/android-plugins, which the web app loads from any
 * path containing "android-plugins".
 */
public class JavascriptFileLoader {
    private static final String TAG = "JavascriptFileLoader";
    private static final String JAVASCRIPT_ASSETS_FOLDER = "android-plugins";

    private final AssetManager assetManager;

    public JavascriptFileLoader(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * @return every .js file of the folder, in name order and separated by new lines, as one stream
     */
    public InputStream getInputStreamForJavascriptAssets() {
        List<InputStream> streams = new ArrayList<>();
        try {
            String[] names = assetManager.list(JAVASCRIPT_ASSETS_FOLDER);
            // Sorting fixes the load order, since list() promises none; file names decide which
            // script runs first.
            Arrays.sort(names);
            for (String name : names) {
                if (name.endsWith(".js")) {
                    streams.add(assetManager.open(JAVASCRIPT_ASSETS_FOLDER + "/" + name));
                    // The newline keeps the last line of one file from running into the first line
                    // of the next.
                    streams.add(new ByteArrayInputStream(new byte[]{'\n'}));
                }
            }
        } catch (IOException e) {
            // On failure the result holds only the files opened so far, maybe none, and is still
            // not null.
            Log.d(TAG, "Exception opening javascript assets: " + e.getMessage());
        }
        // Closing the returned stream also closes every asset opened above.
        return new SequenceInputStream(Collections.enumeration(streams));
    }
}
