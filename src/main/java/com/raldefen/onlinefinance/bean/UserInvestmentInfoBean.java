package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class UserInvestmentInfoBean implements Serializable {


}
