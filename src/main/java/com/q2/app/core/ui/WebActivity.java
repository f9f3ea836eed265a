/*
 * Hosts the app in a web-first layout. On setup it adds a Splash fragment tagged "initial" to the
 * container and passes the launching intent through onNewIntent. moveToLogin later swaps that
 * splash for webFrag in a single synchronous transaction. A BiometricsLoginEvent from the bus
 * triggers the fingerprint prompt when it is authorized. transitionToWeb only calls showLoading
 * with false.
 */
package com.q2.app.core.ui;

import android.content.Intent;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.q2.app.core.R;
import com.q2.app.core.events.login.BiometricsLoginEvent;

import org.greenrobot.eventbus.Subscribe;

public class WebActivity extends MainActivity {

    @SuppressWarnings("NullableProblems")
    @Override
    protected void setupFragments() {
        mOverBrowserNav = findViewById(R.id.bnv);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setFocusableInTouchMode(false);

        // Setting initial fragment and handle intent
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The "initial" tag is the key moveToLogin uses to find and remove this splash.
        transaction.add(R.id.container, Splash.newInstance(), "initial").commit();

        Intent intent = getIntent();
        if (intent != null) {
            // Sends the launch intent down the same path as intents that arrive later.
            onNewIntent(intent);
        }
    }

    @Subscribe
    public void onNonNativeTouchLogin(BiometricsLoginEvent event) {
        // after getting login event, show biometric authentication if authorized
        showFingerAuthenticationIfAuthorized();
    }

    @Override
    protected void transitionToWeb() {
        super.showLoading(false);
    }

    @Override
    protected void moveToLogin() {
        Fragment initialFrag = getSupportFragmentManager().findFragmentByTag("initial");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // webFrag may already be attached, and adding a fragment that is already added throws
        // IllegalStateException.
        if (!webFrag.isAdded()) {
            transaction.add(R.id.container, webFrag);
        }

        if (initialFrag != null) {
            transaction.remove(initialFrag);
        }

        transaction.show(webFrag);
        // commitNow applies the add, remove and show before returning, so webFrag is visible as
        // soon as this method ends.
        transaction.commitNow();
    }
}
