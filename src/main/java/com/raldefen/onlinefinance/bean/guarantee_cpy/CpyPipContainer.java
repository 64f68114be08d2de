package com.raldefen.onlinefinance.bean.guarantee_cpy;

import java.io.Serializable;

public class CpyPipContainer implements Serializable {

    public int actionType;
    public String creatorId;
    public Object pipData;
}
