package com.raldefen.onlinefinance.ocr;

/**
 * 身份证识别结果的一个字段：文字及其位置
 */
public class LFIdCardRegionInfo {
    private String text;
    private LFRegion textRegion;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public LFRegion getTextRegion() {
        return textRegion;
    }

    public void setTextRegion(LFRegion textRegion) {
        this.textRegion = textRegion;
    }
}
