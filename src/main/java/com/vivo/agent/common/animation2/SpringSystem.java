/*
 * Runs a frame loop through a Looper2 for registered listeners and active springs. Each onFrame
 * calls onAdvanceStart on every listener, steps the springs, judges idleness, calls onAdvanceEnd,
 * and stops the looper when idle; register restarts it. Copy-on-write sets let listeners
 * unregister from inside their own callbacks.
 */
package com.vivo.agent.common.animation2;

import com.base.common.utils.Spring;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SpringSystem {
    private final Set<Spring> activeSprings = new CopyOnWriteArraySet();
    private boolean idle = true;
    private final Looper2 looper;
    private final CopyOnWriteArraySet<SpringSystemListener> listeners = new CopyOnWriteArraySet<>();
    private final Map<String, Spring> springsByName = new HashMap();

    public SpringSystem(Looper2 springLooper) {
        if (springLooper == null) {
            throw new IllegalArgumentException("springLooper is required");
        }
        this.looper = springLooper;
        springLooper.setSystem(this);
    }

    public boolean isIdle() {
        return this.idle;
    }

    void advanceSprings(double time) {
        for (Spring spring : this.activeSprings) {
            if (spring.systemShouldAdvance()) {
                // The looper reports milliseconds and springs are stepped in seconds. Dropping
                // finished springs mid-loop works because the iterator reads a snapshot.
                spring.advance(time / 1000.0d);
            } else {
                this.activeSprings.remove(spring);
            }
        }
    }

    public void onFrame(double deltaTime) {
        Iterator<SpringSystemListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onAdvanceStart(this);
        }
        advanceSprings(deltaTime);
        // Idleness is judged before onAdvanceEnd. A listener that unregisters in that callback, as
        // FlingScroller.detach does, keeps the looper going one more frame, which then finds the
        // system empty and stops.
        if (this.activeSprings.isEmpty() && this.listeners.isEmpty()) {
            this.idle = true;
        }
        Iterator<SpringSystemListener> it2 = this.listeners.iterator();
        while (it2.hasNext()) {
            it2.next().onAdvanceEnd(this);
        }
        if (this.idle) {
            this.looper.stop();
        }
    }

    public void addListener(SpringSystemListener newListener) {
        if (newListener == null) {
            throw new IllegalArgumentException("newListener is required");
        }
        this.listeners.add(newListener);
    }

    public void removeListener(SpringSystemListener listenerToRemove) {
        if (listenerToRemove == null) {
            throw new IllegalArgumentException("listenerToRemove is required");
        }
        this.listeners.remove(listenerToRemove);
    }

    public void register(SpringSystemListener listener) {
        addListener(listener);
        if (isIdle()) {
            this.idle = false;
            this.looper.start();
        }
    }

    /**
     * Only removes the listener; the looper stops in a later onFrame.
     */
    public void unregister(SpringSystemListener listener) {
        removeListener(listener);
    }
}
