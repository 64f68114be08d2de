package com.raldefen.onlinefinance.bean_cg.invest;

import com.raldefen.onlinefinance.bean_cg.auth.AuthInfoBean;
import java.io.Serializable;
import java.util.List;

public class AuthHistoryListBean implements Serializable {

    public int totalPage;
    public List<AuthInfoBean> items;
}
