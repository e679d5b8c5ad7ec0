/*
 * Declares a method annotation, kept at runtime, with a required long value and an optional tags
 * array that defaults to empty.
 */
package com.vivo.v5.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法注解：timeout为超时时间，tags为可选的标签。
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Scheduled {

    long value();

    String[] tags() default {};
}
