package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import java.util.List;

public class MarkBorrowerOrganInfo implements Serializable {

    public String RealName;
    public int Sex;
    public String MaritalStatus;
    public String GraduationLevel;
    public String MobileNo;
    public String IdentityCard;
    public String LivingAddress;
    public List<Object> arrayList;
    public int IsYouJieOrg;
    public String OGIntrodueceTitle;
    public String organizationName;
    public String abbreviation;
    public String description;
    public String charterUrl;
}
