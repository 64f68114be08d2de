package com.raldefen.onlinefinance.new_im.util;

/**
 * 文本中匹配到的一段(表情名)：起止位置和原文
 */
public class Element {
    public final int start;
    public final int end;
    public final String string;

    public Element(int start, int end, String string) {
        this.start = start;
        this.end = end;
        this.string = string;
    }
}
