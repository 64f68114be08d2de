package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class ProjectInfoMdl implements Serializable {


    public ProjectInfoMdl() {
    }

    public ProjectInfoMdl(org.json.JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
