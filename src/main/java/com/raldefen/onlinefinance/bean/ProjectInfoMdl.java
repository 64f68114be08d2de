package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class ProjectInfoMdl implements Serializable {

    public String HeadImg;
    public String Title;
    public double GuaranteeRate;
    public int InterestRate;
    public double Amount;
    public String UserId;
    public int Deadline;
    public int ProjectType;
    public int DeadlineUnit;
    public int DegreeOfCompletion;
    public int RepaymentType;
    public String AssureType;
    public String EndDate;
    public String NickName;
    public String BelvoRiaScore;
    public int Sex;
    public String AddDate;
    public int Distance;
    public String City;
    public String Area;
    public String Description;

    public ProjectInfoMdl() {
    }

    public ProjectInfoMdl(org.json.JSONObject json) {
        if (json == null) {
            return;
        }
        HeadImg = json.optString("HeadImg");
        Title = json.optString("Title");
        GuaranteeRate = json.optDouble("GuaranteeRate", 0);
        InterestRate = json.optInt("InterestRate");
        Amount = json.optDouble("Amount", 0);
        UserId = json.optString("UserId");
        Deadline = json.optInt("Deadline");
        ProjectType = json.optInt("ProjectType");
        DeadlineUnit = json.optInt("DeadlineUnit");
        DegreeOfCompletion = json.optInt("DegreeOfCompletion");
        RepaymentType = json.optInt("RepaymentType");
        AssureType = json.optString("AssureType");
        EndDate = json.optString("EndDate");
        NickName = json.optString("NickName");
        BelvoRiaScore = json.optString("BelvoRiaScore");
        Sex = json.optInt("Sex");
        AddDate = json.optString("AddDate");
        Distance = json.optInt("Distance");
        City = json.optString("City");
        Area = json.optString("Area");
        Description = json.optString("Description");
    }
}
