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
    public List<ContactInfo> arrayList;
    public int IsYouJieOrg;
    public String OGIntrodueceTitle;
    public String organizationName;
    public String abbreviation;
    public String description;
    public String charterUrl;

    // 紧急联系人
    public static class ContactInfo implements Serializable {
        public String name;
        public String relationship;
        public String phone;
    }
}
