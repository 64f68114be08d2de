package com.raldefen.onlinefinance.bean_cg.loan;

import java.io.Serializable;

public class FastLoanConfirmSubmitCheckBean implements Serializable {


}
