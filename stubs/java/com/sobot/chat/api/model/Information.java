// Stand-in for Sobot customer service (com.sobot.chat.api.model.Information): the visitor details handed to a chat.
package com.sobot.chat.api.model;

import java.io.Serializable;

public class Information implements Serializable {
    private String appkey;
    private String uid;
    private String uname;
    private String face;
    private String remark;
    private boolean useVoice = true;
    private boolean showSatisfaction;
    private int titleImgId;

    public String getAppkey() { return appkey; }

    public void setAppkey(String appkey) { this.appkey = appkey; }

    public String getUid() { return uid; }

    public void setUid(String uid) { this.uid = uid; }

    public String getUname() { return uname; }

    public void setUname(String uname) { this.uname = uname; }

    public String getFace() { return face; }

    public void setFace(String face) { this.face = face; }

    public String getRemark() { return remark; }

    public void setRemark(String remark) { this.remark = remark; }

    public boolean isUseVoice() { return useVoice; }

    public void setUseVoice(boolean useVoice) { this.useVoice = useVoice; }

    public boolean isShowSatisfaction() { return showSatisfaction; }

    public void setShowSatisfaction(boolean showSatisfaction) { this.showSatisfaction = showSatisfaction; }

    public int getTitleImgId() { return titleImgId; }

    public void setTitleImgId(int titleImgId) { this.titleImgId = titleImgId; }
}
