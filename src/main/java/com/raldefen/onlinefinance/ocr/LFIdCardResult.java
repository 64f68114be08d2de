package com.raldefen.onlinefinance.ocr;

/**
 * 身份证识别结果解析后的数据：side 1 正面、2 反面
 */
public class LFIdCardResult {
    private int side;
    private boolean valid;
    private LFIdCardInfo info;

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public LFIdCardInfo getInfo() {
        return info;
    }

    public void setInfo(LFIdCardInfo info) {
        this.info = info;
    }
}
