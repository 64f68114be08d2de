/*
 * Callback interface signalling that data changed, with the type string constants COMMON, PROJECT
 * and FEW_GUARANTEE.
 */
package com.raldefen.onlinefinance.im.controller.listener;

/**
 * 数据变化监听
 */
public interface DataListener {

    public final static String TYPE_COMMON = "COMMON";

    public final static String TYPE_PROJECT="PROJECT";
    public final static String TYPE_FEW_GUARANTEE="FEW_GUARANTEE";

    void dataChanged();
}
