package com.raldefen.onlinefinance.view.wheelView;

/**
 * 滚轮上的一项：值（id）加单位文字，如 2018 和"年"
 */
public interface WheelItem {

    int getId();

    String getText();

    /**
     * 滚轮上显示的文字，默认为值加单位（"2018年"）
     */
    default String getShowText() {
        String text = getText();
        return getId() + (text == null ? "" : text);
    }
}
