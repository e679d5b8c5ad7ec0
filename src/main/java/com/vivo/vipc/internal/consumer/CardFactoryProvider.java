/*
 * Lazily creates one provider per process and, on the first getFactory call, one NuwaCardFactory
 * that every later call returns. Both use double-checked locking on the class lock over volatile
 * fields.
 */
package com.vivo.vipc.internal.consumer;

import android.content.Context;

import com.vivo.vipc.internal.consumer.nuwa.NuwaCardFactory;

public class CardFactoryProvider {

    private Context context;
    private static volatile CardFactoryProvider instance;
    private volatile CardFactory factory;

    private CardFactoryProvider(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static CardFactoryProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (CardFactoryProvider.class) {
                if (instance == null) {
                    instance = new CardFactoryProvider(context);
                }
            }
        }
        return instance;
    }

    public CardFactory getFactory() {
        // Reading the volatile field once into a local keeps the fast path to a single volatile
        // read.
        CardFactory result = factory;
        if (result == null) {
            synchronized (CardFactoryProvider.class) {
                if (factory == null) {
                    factory = new NuwaCardFactory(context);
                }
                result = factory;
            }
        }
        return result;
    }
}
