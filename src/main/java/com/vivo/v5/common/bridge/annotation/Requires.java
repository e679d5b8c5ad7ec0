package com.vivo.v5.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法注解：value为需要的最低内核版本（-1表示不限），packages为允许调用的宿主包名。
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Requires {
    long value() default -1;

    String[] packages() default {};
}
