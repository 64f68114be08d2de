package com.raldefen.onlinefinance.bean_cg.invest;

import java.io.Serializable;

public class InvestingProjectByProjectIdBean implements Serializable {


}
