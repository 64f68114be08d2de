package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class BorrowRepaymentInfo implements Serializable {


}
