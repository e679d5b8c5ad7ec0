package com.vivo.agent.fullscreeninteraction;

/**
 * Entry to the state of the full-screen interaction page; the state is kept by
 * FullScreenStateHolder.
 */
public class FullScreenInteractionManager {
    private static volatile FullScreenInteractionManager sInstance;

    public static FullScreenInteractionManager getInstance() {
        if (sInstance == null) {
            synchronized (FullScreenInteractionManager.class) {
                if (sInstance == null) {
                    sInstance = new FullScreenInteractionManager();
                }
            }
        }
        return sInstance;
    }

    public void setAnimating(boolean animating) {
        FullScreenStateHolder.getInstance().setAnimating(animating);
    }
}
