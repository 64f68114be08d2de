package com.raldefen.onlinefinance.bean.guarantee_cpy;

import com.alibaba.fastjson.JSON;
import java.io.Serializable;
import java.util.List;
import org.json.JSONArray;

public class CpySearchListItemMdl implements Serializable {


    public static List<CpySearchListItemMdl> getResultList(JSONArray array) {
        return JSON.parseArray(array.toString(), CpySearchListItemMdl.class);
    }
}
