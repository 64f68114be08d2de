package com.raldefen.onlinefinance.bean_cg.operate;

import java.io.Serializable;

public class HomeItemAndBannerInfoBean implements Serializable {


}
