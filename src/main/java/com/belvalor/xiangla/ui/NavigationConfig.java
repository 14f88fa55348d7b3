/*
 * Annotation kept at runtime on activity classes, holding a navigation title such as "商城" and
 * optional icon and resource ids.
 */
package com.belvalor.xiangla.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 导航栏配置注解
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface NavigationConfig {
    public String value() default "";
    /**
     * -1 marks an id as not given; the three ids default to it and value defaults to an empty
     * string.
     */
    public int leftIconId() default -1;
    public int rightIconId() default -1;
    public int resId() default -1;
}
