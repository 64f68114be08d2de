package com.raldefen.onlinefinance.bean_cg.userbasic;

import java.io.Serializable;

public class QueryAutoRepaymentInfoBean implements Serializable {


}
