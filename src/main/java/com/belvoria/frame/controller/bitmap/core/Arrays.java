package com.belvoria.frame.controller.bitmap.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 数组工具
 */
public class Arrays {

    private Arrays() {
    }

    /**
     * 数组转为可修改的 List
     */
    @SafeVarargs
    public static <T> List<T> asList(T... array) {
        List<T> list = new ArrayList<T>();
        if (array != null) {
            java.util.Collections.addAll(list, array);
        }
        return list;
    }
}
