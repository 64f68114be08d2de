package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class ProjectBorrowerInfoMdl implements Serializable {

    public double BorrowedAmount;
    public int SuccessCount;
    public int CompleteCount;
    public int OverdueCount;

    public ProjectBorrowerInfoMdl() {
    }

    public ProjectBorrowerInfoMdl(org.json.JSONObject json) {
        if (json == null) {
            return;
        }
        BorrowedAmount = json.optDouble("BorrowedAmount", 0);
        SuccessCount = json.optInt("SuccessCount");
        CompleteCount = json.optInt("CompleteCount");
        OverdueCount = json.optInt("OverdueCount");
    }
}
