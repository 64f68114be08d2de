package com.raldefen.onlinefinance.bean_cg.bankcard;

import java.io.Serializable;
import java.util.List;

public class SupportBankListBean implements Serializable {

    public List<BankTypeBean> bankTypeList;
}
