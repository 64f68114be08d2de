package com.raldefen.onlinefinance.bean_cg.userdata;

import java.io.Serializable;

public class IdentityPicBean implements Serializable {

    public String frontPhotoId;
    public String backPhotoId;
    public String handPhotoId;
    public String frontPhotoByte;
    public String backPhotoByte;
    public String handPhotoByte;
}
