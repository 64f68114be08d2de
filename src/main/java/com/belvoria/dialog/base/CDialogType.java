package com.belvoria.dialog.base;

/**
 * 对话框类型：文本、列表、输入框
 */
public enum CDialogType {
    C_TYPE_TEXT(0),
    C_TYPE_LIST(1),
    C_TYPE_EDIT(2);

    private final int value;

    CDialogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
