/*
 * Event carrying an int animation state. The only named state is ended, read through
 * getAnimationStateEnded.
 */
package com.q2.app.core.events.core;

/**
 * Posted when a fragment transition animation changes state.
 */
public class AnimationEvent {
    private static final int ANIMATION_STATE_ENDED = 1;

    private final int animationState;

    /**
     * Any int is accepted, with no check against the named state.
     */
    public AnimationEvent(int animationState) {
        this.animationState = animationState;
    }

    public static int getAnimationStateEnded() {
        return ANIMATION_STATE_ENDED;
    }

    public int getAnimationState() {
        return animationState;
    }
}
