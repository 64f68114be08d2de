package com.raldefen.onlinefinance.new_im.util.imgGet;

/**
 * 获取图片的配置：裁剪、确认界面、压缩尺寸和大小、保存格式
 */
public class ImgConfig implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private boolean isCrop = false;
    private int cropWidth = 600;
    private int cropHeight = 600;
    private boolean needConfim = false;
    private boolean needRestart = false;     // 确认界面取消后重新打开图库
    private boolean compress = true;
    private int maxWidth = 1280;             // -100 表示不缩放
    private int maxHeight = 1280;            // -100 表示不缩放
    private long maxLength = 200 * 1024;     // 压缩后的最大字节数
    private int inSampleSize = 1;
    private FromatType saveFormatType = FromatType.JPEG;
    private int currentRequestCode;

    /**
     * 默认配置
     */
    public static ImgConfig initImgCfg() {
        return new ImgConfig();
    }

    public boolean isIsCrop() { return isCrop; }
    public ImgConfig IsCrop(boolean isCrop) { this.isCrop = isCrop; return this; }

    public int getCropWidth() { return cropWidth; }
    public int getCropHeight() { return cropHeight; }
    public ImgConfig setCropSize(int cropWidth, int cropHeight) {
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        return this;
    }

    public boolean isNeedConfim() { return needConfim; }
    public ImgConfig setNeedConfim(boolean needConfim) { this.needConfim = needConfim; return this; }

    public boolean isNeedRestart() { return needRestart; }

    public boolean isCompress() { return compress; }
    public ImgConfig setCompress(boolean compress) { this.compress = compress; return this; }

    public int getMaxWidth() { return maxWidth; }
    public ImgConfig setMaxWidth(int maxWidth) { this.maxWidth = maxWidth; return this; }

    public int getMaxHeight() { return maxHeight; }
    public ImgConfig setMaxHeight(int maxHeight) { this.maxHeight = maxHeight; return this; }

    public long getMaxLength() { return maxLength; }
    public ImgConfig setMaxLength(long maxLength) { this.maxLength = maxLength; return this; }

    public int getInSampleSize() { return inSampleSize; }
    public void setInSampleSize(int inSampleSize) { this.inSampleSize = inSampleSize; }

    public FromatType getSaveFormatType() { return saveFormatType; }

    public int getCurrentRequestCode() { return currentRequestCode; }
    public void setCurrentRequestCode(int currentRequestCode) { this.currentRequestCode = currentRequestCode; }
}
