package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class ProjectBorrowerInfoMdl implements Serializable {


    public ProjectBorrowerInfoMdl() {
    }

    public ProjectBorrowerInfoMdl(org.json.JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
