package com.vivo.vipc.internal.support;

/**
 * Arguments of a handler message, taken from a small pool and given back with recycle().
 */
public final class PooledArgs {
    private static final int MAX_POOL_SIZE = 8;
    private static final Object LOCK = new Object();
    private static PooledArgs sPool;
    private static int sPoolSize;

    private PooledArgs next;
    public Object arg1;
    public Object arg2;
    public Object arg3;
    public Object arg4;

    private PooledArgs() {
    }

    public static PooledArgs obtain() {
        synchronized (LOCK) {
            if (sPool != null) {
                PooledArgs args = sPool;
                sPool = args.next;
                args.next = null;
                sPoolSize--;
                return args;
            }
        }
        return new PooledArgs();
    }

    public void recycle() {
        arg1 = arg2 = arg3 = arg4 = null;
        synchronized (LOCK) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
}
