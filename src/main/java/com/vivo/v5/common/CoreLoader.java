/*
 * Creates a ChildFirstClassLoader for the dex at dexName + kernel, with the context's loader as
 * parent and its optimized output in a dirName folder beside the app's files directory. Below
 * Lollipop it also loads that file as a DexFile by reflection and puts a new element at the front
 * of the loader's pathList.dexElements. Any failure, including being unable to create the folder,
 * yields null.
 */
package com.vivo.v5.common;

import android.content.Context;
import android.os.Build;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import vivo.util.VLog;

public final class CoreLoader {
    @SuppressWarnings("unchecked")
    public static ClassLoader load(Context context, String kernel, String dirName,
			String dexName, String libPath) {
        Context appContext = context.getApplicationContext();
        // getFilesDir().getParent() is the app's data directory, so the folder sits next to files
        // rather than inside it.
        String optPath = appContext.getFilesDir().getParent() + File.separator + dirName;
        File optFile = new File(optPath);
        if(!optFile.exists()) {
            if(!optFile.mkdirs()) {
                return null;
            }
        }
        try {
            ChildFirstClassLoader loader;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // dexName and kernel are joined without a separator, so "a/b/" and "c" name
                // "a/b/c".
                File soFile = new File(dexName + kernel);
                loader = new ChildFirstClassLoader(dexName + kernel, optPath,
                            libPath, context.getClassLoader());
                try {
                    Object pathList = ReflectionHelper.findField(loader, "pathList").get(loader);
                    Class<?> elementType = ReflectionHelper.findField(pathList, "dexElements").getType()
                                .getComponentType();
                    Method m = ReflectionHelper.findMethod(pathList, "loadDexFile", File.class, File.class);
                    m.setAccessible(true);
                    // A null receiver makes this a static call, passing the dex file and the
                    // optimized folder.
                    Object dexFile = m.invoke(null, soFile, optFile);
                    Constructor<?> constructor = elementType.getConstructor(File.class,
                                boolean.class, File.class, DexFile.class);
                    constructor.setAccessible(true);
                    Object[] newElements = new Object[1];
                    Object cpe = constructor.newInstance(soFile, false, soFile, dexFile);
                    newElements[0] = cpe;
                    Field dexElementsField = ReflectionHelper.findField(pathList, "dexElements");
                    Object[] oldElements = (Object[]) dexElementsField.get(pathList);
                    // The new array is one longer, with the new element at index 0 and the old
                    // ones shifted up. With two old elements, total holds three and the injected
                    // dex is searched first.
                    Object[] total = (Object[]) Array.newInstance(oldElements.getClass()
                                .getComponentType(), oldElements.length + 1);
                    System.arraycopy(newElements, 0, total, 0, 1);
                    System.arraycopy(oldElements, 0, total, 1, oldElements.length);
                    dexElementsField.set(pathList, total);
                } catch (Exception e) {
                    VLog.w("CoreLoader", "Could not load class from " + dexName
                            + " at android 4.4");
                    e.printStackTrace();
                    // Any reflection failure drops the half-built loader and returns null.
                    return null;
                }
            } else {
                loader = new ChildFirstClassLoader(dexName + kernel, optPath, libPath,
                        context.getClassLoader());
            }
            return loader;
        } catch (Exception e) {
            VLog.w("CoreLoader", "Could not load class from " + dexName + kernel
                    + " with opt directory " + optFile.getAbsolutePath());
            e.printStackTrace();
        }
        return null;
    }
}
