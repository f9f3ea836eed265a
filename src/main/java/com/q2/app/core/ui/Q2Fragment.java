/*
 * Gives every fragment lifecycle logging, a theming hook and a shared exit step for animated
 * transitions. Subclasses supply a log tag through setFragmentTAG, which onAttach reads, so every
 * later lifecycle callback logs under that tag. setThemeOnView is called after the view is created
 * and again on each configuration change. Each animator built here posts an animation-ended event
 * on the ObserverBus default bus when it finishes. It can then replay a pending sticky
 * WebNavigationEvent once. orientationChange rebinds the ButterKnife views to the current root
 * view and returns the new Unbinder.
 */
package com.q2.app.core.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Unbinder;

import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.AnimationEvent;
import com.q2.app.core.events.network.WebNavigationEvent;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.utils.ButterKnifeRebinder;

public abstract class Q2Fragment extends Fragment {

    /**
     * Holds this instance so the anonymous animator listener can reach it through
     * getFragmentInstance and run an instanceof check on the fragment itself.
     */
    private Fragment fragmentInstance = this;
    private String fragmentTAG;

    static Fragment getFragmentInstance(Q2Fragment q2Fragment) {
        return q2Fragment.fragmentInstance;
    }

    /**
     * Called once per attach, and its result becomes the tag for all lifecycle logging in this
     * class.
     */
    protected abstract String setFragmentTAG();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and the view callbacks, so the tag is set before any of
        // them log.
        this.fragmentTAG = setFragmentTAG();
        Log.d(fragmentTAG,"onAttach called");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setThemeOnView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(fragmentTAG,"onCreate called");
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Zero means no animation resource was given; returning null keeps the framework's default
        // transition.
        if (nextAnim == 0) {
            return null;
        }
        Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // The ended state is posted before any replayed navigation, so subscribers see the
                // transition finish first.
                ObserverBus.getInstance().postToDefault(new AnimationEvent(AnimationEvent.getAnimationStateEnded()));
                final WebNavigationEvent webNavigationEvent = ObserverBus.getInstance().getStickyEventFromDefault(WebNavigationEvent.class);
                // Only a sticky navigation whose path contains "UpdateContainer" is replayed, and
                // never when this fragment is a WebFragment. Reposting it as a normal event and
                // then removing the sticky copy delivers it once.
                if (webNavigationEvent != null && webNavigationEvent.getPath().contains("UpdateContainer") && !(getFragmentInstance(Q2Fragment.this) instanceof WebFragment)) {
                    ObserverBus.getInstance().postToDefault(webNavigationEvent);
                    ObserverBus.getInstance().removeStickEventFromDefault(webNavigationEvent);
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) { }
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        return animator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(fragmentTAG,"onCreateView called");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.d(fragmentTAG,"onDestroy called");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.d(fragmentTAG,"onDestroyView called");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(fragmentTAG,"onDetach called");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d(fragmentTAG,"onPause called");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(fragmentTAG,"onResume called");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d(fragmentTAG,"onStart called");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(fragmentTAG,"onStop called");
        super.onStop();
    }

    /**
     * The returned Unbinder replaces the caller's old one, and the caller must store it so a later
     * unbind releases the current bindings.
     */
    protected Unbinder orientationChange(int layoutResId, Unbinder mUnbinder) {
        return ButterKnifeRebinder.rebind(mUnbinder, Q2Fragment.this, (ViewGroup) getView());
    }

    /**
     * No-op by default; subclasses recolor their views here.
     */
    protected void setThemeOnView() {
        //Do Nothing
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(fragmentTAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the view exists before a subclass themes it.
        setThemeOnView();
    }
}
