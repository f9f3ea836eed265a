/*
 * Checks how the module store turns its configs into SDK modules. A module with a public
 * constructor taking SdkUtils is built anew on each lookup with utilities tied to its own config.
 * One with a private constructor is reached through its static getInstance, so every lookup
 * returns the same object. A lifecycle module is built once during init and then receives process
 * lifecycle and logout events. setUp clears the shared call log and re-runs init with the same
 * three configs before each test.
 */
package com.q2.app.q2_modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.JsonObject;
import com.q2.app.core.modules.sdk.Q2SdkUtilsFactory;
import com.q2.sdk_interfaces.LifecycleModule;
import com.q2.sdk_interfaces.UIModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkModuleStoreTest {

    /**
     * Keeps the SdkUtils it was given so a test can read back which config it was built for.
     */
    public static class PublicModule implements UIModule {
        final com.q2.sdk_interfaces.SdkUtils sdkUtils;
        public PublicModule(com.q2.sdk_interfaces.SdkUtils sdkUtils) { this.sdkUtils = sdkUtils; }
        @Override public void start(Activity activity, JSONObject data, int requestCode) { }
        @Override public void stop() { }
    }

    public static class SingletonModule implements UIModule {
        /**
         * The test compares the store's result with this field to prove the store went through
         * getInstance rather than constructing the module itself.
         */
        static SingletonModule instance;
        private SingletonModule() { }
        /**
         * The sdkUtils argument is ignored; only the first call creates the object, and later
         * calls return it.
         */
        public static SingletonModule getInstance(com.q2.sdk_interfaces.SdkUtils sdkUtils) {
            if (instance == null) instance = new SingletonModule();
            return instance;
        }
        @Override public void start(Activity activity, JSONObject data, int requestCode) { }
        @Override public void stop() { }
    }

    public static class TrackedModule implements LifecycleModule {
        /**
         * Static and shared by every TrackedModule and every test, which is why setUp clears it
         * before init.
         */
        static final List<String> calls = new ArrayList<>();
        public TrackedModule(com.q2.sdk_interfaces.SdkUtils sdkUtils) { calls.add("created"); }
        @Override public void onCreate() { calls.add("onCreate"); }
        @Override public void onStart() { calls.add("onStart"); }
        @Override public void onResume() { }
        @Override public void onPause() { }
        @Override public void onStop() { calls.add("onStop"); }
        @Override public void onDestroy() { }
        @Override public void onLandingPageReached() { }
        @Override public void onUserAuthSuccess() { }
        @Override public void onUserAuthFailed(String message) { }
        @Override public void onUUXLoaded() { }
        @Override public void onLogout() { calls.add("onLogout"); }
        @Override public boolean willHandleNewIntent(Intent intent) { return false; }
    }

    /**
     * Example: config("tracked", TrackedModule.class) gives the name "tracked name", the
     * identifier "tracked", the fully qualified class name and an empty JSON object, with the
     * remaining arguments fixed at true, null, null.
     */
    private static SdkModuleConfig config(String identifier, Class<?> moduleClass) {
        return new SdkModuleConfig(identifier + " name", identifier, moduleClass.getName(), new JsonObject(), true, null, null);
    }

    @Before
    public void setUp() {
        // Cleared before init, so the "created" entries seen later come only from this init.
        TrackedModule.calls.clear();
        Map<String, SdkModuleConfig> configs = new HashMap<>();
        configs.put("public", config("public", PublicModule.class));
        configs.put("singleton", config("singleton", SingletonModule.class));
        configs.put("tracked", config("tracked", TrackedModule.class));
        SdkModuleStore.INSTANCE.init(configs, Q2SdkUtilsFactory.INSTANCE);
    }

    @Test
    public void publicConstructorGetsANewModuleWithItsOwnSdkUtils() throws Exception {
        PublicModule module = (PublicModule) SdkModuleStore.INSTANCE.getUIModule("public");
        assertEquals("public", module.sdkUtils.getSdkModuleConfig().getIdentifier());
        // A second lookup yields a different object, so the store constructs public-constructor
        // modules on every call.
        assertNotSame(module, SdkModuleStore.INSTANCE.getUIModule("public"));
    }

    @Test
    public void privateConstructorGoesThroughGetInstance() throws Exception {
        UIModule module = SdkModuleStore.INSTANCE.getUIModule("singleton");
        assertSame(SingletonModule.instance, module);
        assertSame(module, SdkModuleStore.INSTANCE.getUIModule("singleton"));
    }

    @Test
    public void lifecycleModulesAreMadeOnceAtInitAndHearTheAppsEvents() {
        // Exactly one "created" means the module was built during init and not again later.
        assertEquals(1, TrackedModule.calls.stream().filter("created"::equals).count());
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Raising the state to CREATED first and then clearing keeps onCreate out of the log. The
        // move from STARTED back to CREATED then dispatches exactly ON_START and ON_STOP.
        process.setCurrentState(Lifecycle.State.CREATED);
        TrackedModule.calls.clear();
        process.setCurrentState(Lifecycle.State.STARTED);
        process.setCurrentState(Lifecycle.State.CREATED);
        SdkModuleStore.INSTANCE.lifeCycleModuleOnLogout();
        assertEquals(List.of("onStart", "onStop", "onLogout"), TrackedModule.calls);
        // None of the three configs names a push receiver, so the list stays empty.
        assertTrue(SdkModuleStore.INSTANCE.getPushReceiverModuleList().isEmpty());
    }
}
