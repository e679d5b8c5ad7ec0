/*
 * Declares a parameter annotation, kept at runtime, whose single required element is a Class.
 */
package com.vivo.v5.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在方法参数前，携带注入对象的类型。
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Injected {
    Class value();
}
