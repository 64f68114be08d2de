package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import java.util.List;

public class MarkBorrowerPerInfo implements Serializable {

    public String RealName;
    public String Gender;
    public String Age;
    public String IsNative;
    public String Degree;
    public String Marriage;
    public String MobileNo;
    public String OriginAddress;
    public String LivingAddress;
    public String CompanyName;
    public String CompanyTel;
    public String Deparment;
    public String Position;
    public String CompanyAddress;
    public String Photo1;
    public String Photo2;
    public String Photo3;
    public String ZhimaLever;
    public List<ContactInfo> arrayList;

    // 紧急联系人
    public static class ContactInfo implements Serializable {
        public String RealName;
        public String Relationship;
        public String PhoneNo;
    }
}
