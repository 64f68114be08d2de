package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class PublishLoanResponse implements Serializable {


}
