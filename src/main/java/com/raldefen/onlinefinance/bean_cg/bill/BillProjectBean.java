package com.raldefen.onlinefinance.bean_cg.bill;

import java.io.Serializable;
import java.util.List;

public class BillProjectBean implements Serializable {

    public int totalPage;
    public List<BillProject> items;
}
