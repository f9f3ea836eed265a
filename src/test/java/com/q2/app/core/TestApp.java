package com.q2.app.core;

import android.content.Context;
import android.content.Intent;

import com.app.q2.modules.push.q2_push_service.Q2PushService;
import com.q2.app.core.ui.MainActivity;
import com.q2.stubserver.StubBankServer;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in bank server and the app from its launcher intent, as a user would, and lets
 * the main looper run until what a test waits for has happened (network replies included).
 */
public final class TestApp {
    private TestApp() {
    }

    /** The app on its first screen; close the controller to destroy the activity. */
    public static ActivityController<MainActivity> launch() {
        return launch(MainActivity.class);
    }

    /** The given activity started with the launcher intent, as if it were the launcher. */
    public static <T extends MainActivity> ActivityController<T> launch(Class<T> activity) {
        // Cleared before the server and activity start, so the push module is built again with
        // this launch's application.
        forgetPushModule();
        StubBankServer.start();
        // Reset after start so every launch begins from the server's initial users and deposits,
        // whatever an earlier test changed.
        StubBankServer.reset();
        // The system creates the manifest's providers with the process; Robolectric leaves them out.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.q2.app.core.com.squareup.picasso");
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setClass keeps the launcher intent's action and categories but aims it at the requested
        // MainActivity subclass.
        ActivityController<T> controller = Robolectric.buildActivity(activity, launcher.setClass(context, activity)).setup();
        // Runs what the first screen posted, so callers see it settled.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Each test's app is a new process, but the push module is a process-wide singleton that keeps
     * the context it was made with: it starts again with the app.
     */
    private static void forgetPushModule() {
        try {
            Field instance = Q2PushService.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            // The field is static, so the receiver is null.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void await(BooleanSupplier condition) {
        // A wall-clock deadline, because network replies come on other threads that idling the
        // looper does not drive.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so one met on the last pass still
            // succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                // Gives the network threads time to post their results to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
