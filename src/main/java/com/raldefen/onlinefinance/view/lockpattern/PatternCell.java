package com.raldefen.onlinefinance.view.lockpattern;

/**
 * 手势密码九宫格中的一个点
 */
public class PatternCell {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_CHECK = 1;
    public static final int STATE_CHECK_ERROR = 2;

    public float x;
    public float y;
    public int index;
    public int state = STATE_NORMAL;

    public PatternCell(float x, float y, int index) {
        this.x = x;
        this.y = y;
        this.index = index;
    }
}
