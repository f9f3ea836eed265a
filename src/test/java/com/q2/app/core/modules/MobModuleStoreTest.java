/*
 * Checks MobModuleStore, the singleton registry of enabled modules. Settings reads mob_modules and
 * sdk_modules from JSON and keeps only enabled entries, and the store takes that list.
 * getModuleByType builds a module from its class path: the push module through its getInstance,
 * and the camera as a new object on each call. It gives null when the class is missing or cannot
 * be built. The after-method refills the shared store from the app's own settings, so later tests
 * see the registry as it was at start.
 */
package com.q2.app.core.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.app.q2.modules.push.q2_push_service.Q2PushService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.q2.app.core.utils.Settings;
import com.q2.module_interfaces.EventLogger;
import com.q2.module_interfaces.ImageCapture;
import com.q2.module_interfaces.PushManager;
import com.q2.q2_mrdc_camera.EntryPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;

/** The app-level module registry that CoreApplication fills from settings at start. */
@RunWith(RobolectricTestRunner.class)
public class MobModuleStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared with the app and every test, hence the restore after each test.
     */
    private final MobModuleStore store = MobModuleStore.getInstance();

    @After
    public void restoreTheRegistryOfTheStart() {
        new Settings();
        // Cleared first so the refill replaces the test's entries instead of adding to them.
        store.clearEnabledModules();
        store.setEnabledModules(Settings.getInstance().getEnabledModules(context));
    }

    @Test
    public void disabledModulesAndUnknownTypesAreLeftOut() {
        // Overrides readSettingsToJson so that getEnabledModules and getSdkModuleConfigs parse
        // this JSON instead of the app's settings.
        Settings settings = new Settings() {
            @Override
            protected JsonObject readSettingsToJson(Context context) {
                return JsonParser.parseString("{\"mob_modules\":["
                        + "{\"name\":\"camera\",\"moduleType\":\"mrdcCamera\",\"classPath\":\"com.q2.q2_mrdc_camera.EntryPoint\",\"enabled\":true},"
                        + "{\"name\":\"tracker\",\"moduleType\":\"analytics\",\"classPath\":\"com.q2.pendo.PendoEntryPoint\",\"enabled\":false},"
                        + "{\"name\":\"scanner\",\"moduleType\":\"fingerprintScanner\",\"classPath\":\"com.q2.pendo.PendoEntryPoint\",\"enabled\":true}],"
                        + "\"sdk_modules\":["
                        + "{\"name\":\"Zelle\",\"identifier\":\"zelle\",\"classPath\":\"com.q2.app.modules.zelle.FISZelleEntryPoint\",\"data\":{},\"enabled\":true},"
                        + "{\"name\":\"Deposit\",\"identifier\":\"mrdc\",\"classPath\":\"com.q2.app.core.mrdc.RdcUiModule\",\"data\":{},\"enabled\":false}]}")
                        .getAsJsonObject();
            }
        };

        // Clearing first leaves only this JSON's modules in the store.
        store.clearEnabledModules();
        store.setEnabledModules(settings.getEnabledModules(context));

        // Of the three mob modules only camera remains: tracker is disabled, and scanner, though
        // enabled, has moduleType fingerprintScanner.
        assertEquals("[camera]", store.getEnabledModuleNames());
        // With the disabled tracker left out, an analytics lookup finds nothing and returns null.
        assertNull(store.getModuleByType(EventLogger.class, ModuleTypes.ANALYTICS));
        // SDK configs are keyed by identifier; the disabled mrdc entry is dropped, leaving only
        // zelle.
        assertEquals(Set.of("zelle"), settings.getSdkModuleConfigs(context).keySet());
    }

    @Test
    public void pushModuleComesFromItsGetInstanceAndTheCameraFromItsPublicConstructor() {
        // Uses the registry restored from the app's settings, where a push module is enabled.
        PushManager push = store.getModuleByType(PushManager.class, ModuleTypes.PUSH);
        assertTrue(push instanceof Q2PushService);
        // The same object twice, because the push module comes from its getInstance.
        assertSame(push, store.getModuleByType(PushManager.class, ModuleTypes.PUSH));

        ImageCapture camera = store.getModuleByType(ImageCapture.class, ModuleTypes.MRDC_CAMERA);
        assertTrue(camera instanceof EntryPoint);
        // A new camera object on each call, because it is built with its public constructor.
        assertNotSame(camera, store.getModuleByType(ImageCapture.class, ModuleTypes.MRDC_CAMERA));
    }

    @Test
    public void aModuleWhoseClassIsMissingOrCannotBeBuiltGivesNothing() {
        store.clearEnabledModules();
        store.setEnabledModules(Collections.singletonList(
                new MobModule("tracker", "analytics", null, null, "com.example.MissingTracker", true)));

        // A class path that cannot be loaded gives null instead of an exception.
        assertNull(store.getModuleByType(EventLogger.class, ModuleTypes.ANALYTICS));

        // A class with no constructor for the arguments, with or without the module's SdkUtils.
        store.clearEnabledModules();
        store.setEnabledModules(Collections.singletonList(
                new MobModule("tracker", "analytics", null, null, "java.lang.Integer", true)));
        // Integer loads, but no constructor fits the module arguments, so the lookup still gives
        // null.
        assertNull(store.getModuleByType(EventLogger.class, ModuleTypes.ANALYTICS));
    }
}
