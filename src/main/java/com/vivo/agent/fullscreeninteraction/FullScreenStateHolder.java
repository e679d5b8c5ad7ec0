package com.vivo.agent.fullscreeninteraction;

/**
 * The state of the full-screen interaction page, shared by the page, its cards and the float
 * window: whether it lives (keepAlive) and shows (visible), its window style, edit mode,
 * animation, and so on.
 */
public class FullScreenStateHolder {
    private static volatile FullScreenStateHolder sInstance;

    private volatile boolean animating;
    private volatile boolean enabled;
    private volatile boolean keepAlive;
    private volatile boolean inEditMode;
    private volatile boolean pendingRefresh;
    private volatile boolean transparent;
    private volatile boolean hasNewCard;
    private volatile boolean visible;
    private volatile boolean splitScreen;
    private volatile boolean recommendShown;
    private volatile boolean dimmed;
    private volatile boolean showingCard;
    private volatile boolean paused;
    private volatile boolean landscape;
    private volatile boolean floating;
    private volatile boolean blurred;
    private volatile boolean autoDismiss;
    private volatile boolean navigable;
    private volatile boolean locked;
    private volatile boolean forceFinish;
    private volatile int windowStyle;
    private volatile boolean nightMode;

    public static FullScreenStateHolder getInstance() {
        if (sInstance == null) {
            synchronized (FullScreenStateHolder.class) {
                if (sInstance == null) {
                    sInstance = new FullScreenStateHolder();
                }
            }
        }
        return sInstance;
    }

    public boolean getAnimating() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean getInEditMode() {
        return inEditMode;
    }

    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
    }

    public boolean getPendingRefresh() {
        return pendingRefresh;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public boolean getTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean getHasNewCard() {
        return hasNewCard;
    }

    public void setHasNewCard(boolean hasNewCard) {
        this.hasNewCard = hasNewCard;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getSplitScreen() {
        return splitScreen;
    }

    public void setSplitScreen(boolean splitScreen) {
        this.splitScreen = splitScreen;
    }

    public boolean getRecommendShown() {
        return recommendShown;
    }

    public void setRecommendShown(boolean recommendShown) {
        this.recommendShown = recommendShown;
    }

    public boolean getDimmed() {
        return dimmed;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    public boolean getShowingCard() {
        return showingCard;
    }

    public void setShowingCard(boolean showingCard) {
        this.showingCard = showingCard;
    }

    public boolean getPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean getLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean getFloating() {
        return floating;
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    public boolean getBlurred() {
        return blurred;
    }

    public void setBlurred(boolean blurred) {
        this.blurred = blurred;
    }

    public boolean getAutoDismiss() {
        return autoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public boolean getNavigable() {
        return navigable;
    }

    public void setNavigable(boolean navigable) {
        this.navigable = navigable;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean getForceFinish() {
        return forceFinish;
    }

    public void setForceFinish(boolean forceFinish) {
        this.forceFinish = forceFinish;
    }

    public int getWindowStyle() {
        return windowStyle;
    }

    public void setWindowStyle(int windowStyle) {
        this.windowStyle = windowStyle;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * The page comes up (from its intent): it shows. This is keepAlive, which the page's resume
     * and pause keep; visible is the page's other state, whether it has only its hot commands to
     * show (set when it finishes, cleared when a card arrives).
     */
    public void setVisibleCardList(boolean visible) {
        setKeepAlive(visible);
    }

    public void setFullScreenShow(boolean show) {
        setKeepAlive(show);
    }

    public boolean isFullScreenShow() {
        return keepAlive;
    }

    public boolean isFullScreenVisible() {
        return keepAlive;
    }

    public boolean isFullScreen() {
        return keepAlive;
    }

    public void notifyNightModeChanged(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isNightMode() {
        return nightMode;
    }
}
