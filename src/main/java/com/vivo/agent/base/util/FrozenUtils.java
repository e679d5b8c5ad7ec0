/*
 * Queries and clears a package's frozen state by calling methods named isFrozenPackage and
 * forceUnfreezePackage on the ActivityManager service through ReflectionUnit.
 */
package com.vivo.agent.base.util;

import android.app.ActivityManager;
import android.content.Context;

public class FrozenUtils {
    public static boolean isPackageFrozen(Context context, String packageName){
        boolean frozen = false;
        try {
            // Any failure, including a missing method or a null result that cannot unbox to
            // boolean, is logged as a warning and reported as not frozen.
            frozen = (boolean) ReflectionUnit.invokeMethod((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), "isFrozenPackage",
                    new Class[] {String.class}, packageName);
        } catch (Exception e) {
            LogUtils.warn("FrozenUtil", "isFrozenPackage", e);
        }
        return frozen;
    }
    public static int forceUnfreezePackage(Context context,String packageName){
        int isUnfreeze = 0 ;
        try {
            // Returns 0 when the call fails or its result is null; any other value comes straight
            // from the invoked method.
            isUnfreeze = (int) ReflectionUnit.invokeMethod((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), "forceUnfreezePackage",
                    new Class[] {String.class}, packageName);
        } catch (Exception e) {
            LogUtils.warn("FrozenUtil", "forceUnfreezePackage", e);
        }
        return isUnfreeze;
    }
}
