/*
 * Classifies an interface for ExtensionInvocationHandler by its @TypeBinding annotation. A bound
 * class adds its binding target to a static set shared by all instances and demands @Requires. A
 * class found in that set is exempt, and any other class also demands @Requires. A target is
 * exempt only if its binding class was classified first.
 */
package com.vivo.v5.common.bridge;

import com.vivo.v5.common.annotation.TypeBinding;

import java.util.HashSet;

final class MirrorPolicy {
    private static HashSet<Class> mirrorSources = new HashSet<>();
    private boolean mirrorOnly;
    boolean requiresCheck;

    MirrorPolicy(Class mirrorClazz) {
        TypeBinding typeBinding = (TypeBinding) mirrorClazz.getAnnotation(TypeBinding.class);
        if (typeBinding != null) {
            if (typeBinding.value() == null) {
                throw new RuntimeException("@MirrorSource value can't null!");
            }
            mirrorSources.add(typeBinding.value());
            this.requiresCheck = true;
            this.mirrorOnly = false;
            return;
        } else if (mirrorSources.contains(mirrorClazz)) {
            this.requiresCheck = false;
            this.mirrorOnly = true;
            return;
        }

        this.mirrorOnly = true;
        this.requiresCheck = true;
    }
}
