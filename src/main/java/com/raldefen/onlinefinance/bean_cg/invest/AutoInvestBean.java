package com.raldefen.onlinefinance.bean_cg.invest;

import java.io.Serializable;
import java.util.List;

public class AutoInvestBean implements Serializable {

    public UserConfigBean userConfig;
    public List<InvestProjectBean> sysConfigList;
    public UserConfigBean defaultConfig;
    public ContractInfoBean contractInfo;
}
