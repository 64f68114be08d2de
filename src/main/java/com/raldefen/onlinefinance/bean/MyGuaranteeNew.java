package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class MyGuaranteeNew implements Serializable {


}
