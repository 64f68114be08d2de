package com.raldefen.onlinefinance.new_im.bean;

import android.text.TextUtils;

/**
 * IM服务器地址
 */
public class CfgBean {
    private String imIp;
    private int imPort;

    public boolean isValid() {
        return !TextUtils.isEmpty(imIp) && imPort > 0;
    }

    public String getImIp() { return imIp; }
    public void setImIp(String imIp) { this.imIp = imIp; }

    public int getImPort() { return imPort; }
    public void setImPort(int imPort) { this.imPort = imPort; }
}
