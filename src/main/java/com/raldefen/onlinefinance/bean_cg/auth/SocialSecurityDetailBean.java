package com.raldefen.onlinefinance.bean_cg.auth;

import java.io.Serializable;

public class SocialSecurityDetailBean implements Serializable {


}
