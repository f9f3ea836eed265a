package com.q2.app.core;

import android.content.Context;
import android.content.Intent;

import com.q2.app.core.ui.MainActivity;
import com.q2.stubserver.StubBankServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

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
        StubBankServer.start();
        StubBankServer.reset();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
