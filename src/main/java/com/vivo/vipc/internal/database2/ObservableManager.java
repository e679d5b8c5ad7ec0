package com.vivo.vipc.internal.database2;

import java.util.ArrayList;

/**
 * Observers are kept in registration order, and the list itself is the lock for every change, so
 * subclasses that read mObservers should hold the same monitor.
 */
public abstract class ObservableManager<O extends ObservableManager, T> {
    protected final ArrayList<T> mObservers = new ArrayList<T>();

    /**
     * Adds a observer for a type of object to this manager's list of
     * observers. An observer that is already registered is not added again.
     *
     * @param observer the observer object to add
     * @throws IllegalArgumentException if observer is {@code null}
     */
    @SuppressWarnings("unchecked")
    public O registerObserver(T observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (mObservers) {
            // The check and the add share one lock, so two threads registering the same observer
            // cannot both add it; equality is by equals().
            if (mObservers.contains(observer)) {
                return (O) this;
            }
            mObservers.add(observer);
            return (O) this;
        }
    }


    /**
     * Clears the list under the same lock; like the other methods, returns this for chaining.
     */
    @SuppressWarnings("unchecked")
    public O unregisterAllObservers() {
        synchronized (mObservers) {
            mObservers.clear();
            return (O) this;
        }
    }

    /**
     * Removes a previously registered observer. If the given observer is
     * not found, nothing happens.
     *
     * @param observer the observer object to unregister
     * @throws IllegalArgumentException if observer is {@code null}
     */
    @SuppressWarnings("unchecked")
    public O unregisterObserver(T observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (mObservers) {
            // indexOf uses equals(), so an equal but different instance removes the registered
            // one; only the first match is removed.
            int index = mObservers.indexOf(observer);
            if (index == -1) {
                return (O) this;
            }
            mObservers.remove(index);
            return (O) this;
        }
    }


}
