/*
 * Keeps one shared string through a lazily created instance; it starts empty, and getText returns
 * whatever setText last stored, null included.
 */
package com.raldefen.onlinefinance.im.ui.activity.util;

public class StringHolder {
    private static StringHolder instance = null;

    private  String text = "";

    public static StringHolder getInstance(){
        if(instance == null){
            instance  = new StringHolder();
        }
        return instance;
    }

    public void setText(String text){
        this.text = text;
    }

    public String getText(){
        return this.text;
    }
}
