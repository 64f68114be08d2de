package com.belvoria.frame.util.intef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件绑定：字段绑定到布局中 id 的 View；给了 parentId 时在该父 View 中查找
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EWidget {
    int id();

    int parentId() default 0;
}
