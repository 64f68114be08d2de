package com.raldefen.onlinefinance.im.model.redpkg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看/抢红包的结果：红包信息和抢到的人
 */
public class LookRedPkgMdl implements Serializable {
    private static final long serialVersionUID = 1L;

    public IMRedPkgMdl mRedPkgInfo;
    public ArrayList<GrabPeopleMdl> grabPeopleList;

    public LookRedPkgMdl(JSONObject json) {
        mRedPkgInfo = new IMRedPkgMdl(json == null ? null : json.optJSONObject("RedBagInfo"));
        grabPeopleList = new ArrayList<GrabPeopleMdl>();
        JSONArray array = json == null ? null : json.optJSONArray("ReceivedList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                grabPeopleList.add(new GrabPeopleMdl(array.optJSONObject(i)));
            }
        }
    }
}
