package com.raldefen.onlinefinance.bean_cg.third;

import java.io.Serializable;

public class BindThridOpenIdRequestBean implements Serializable {


}
