/*
 * Runtime annotation for types holding a string value, empty by default, and an int resId
 * defaulting to -1.
 */
package com.belvalor.xiangla;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface NavigationConfig {

    String value() default "";

    int resId() default -1;
}
