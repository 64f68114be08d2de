package com.raldefen.onlinefinance.util.autoupdate;

/**
 * 安装包下载进度（命令 5034 的内容）：state 0 为下载中/完成，其他为失败；gress 为百分比；allSize 为总大小文字。
 */
public class UpdateCont {

    public static final int STATE_DOWNLOADING = 0;
    public static final int STATE_FAILED = 1;

    private final int state;
    private final int gress;
    private final String allSize;

    public UpdateCont(int state, int gress, String allSize) {
        this.state = state;
        this.gress = gress;
        this.allSize = allSize;
    }

    public int getState() {
        return state;
    }

    public int getGress() {
        return gress;
    }

    public String getAllSize() {
        return allSize;
    }
}
