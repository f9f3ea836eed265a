package com.q2.app.core.events.nav;

/**
 * Asks the host activity to close the sub view shown with ShowSubViewEvent; animated and
 * animationType choose the transition (3 closes).
 */
public class CloseSubViewEvent {
    private final boolean animated;
    private final int animationType;

    /**
     * Closes at once: not animated, animation type 0.
     */
    public CloseSubViewEvent() {
        this(false, 0);
    }

    public CloseSubViewEvent(boolean animated) {
        this(animated, 0);
    }

    /**
     * animationType is handed to the host as given; 3 picks the closing transition.
     */
    public CloseSubViewEvent(boolean animated, int animationType) {
        this.animated = animated;
        this.animationType = animationType;
    }

    public boolean isAnimated() {
        return animated;
    }

    public int getAnimationType() {
        return animationType;
    }
}
