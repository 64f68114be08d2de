/*
 * Holds a user's personal profile: education and marital codes with their text labels, residence
 * fields, an email and a list of contacts, plus three enums that map each integer code to its
 * label and back. Unset values use the sentinels DEFAULT_EDUCATION 0, DEFAULT_MARRY -1 and
 * DEFAULT_RELATION 0. These are also what Education.getKey, Marry.getKey and Relation.getKey
 * return for an unknown label. uiParseString skips fields that hold these values while it builds
 * one string from the profile.
 */
package com.raldefen.onlinefinance.bean_cg.userdata;

import android.text.TextUtils;

import com.raldefen.onlinefinance.bean.BaseBean;

import java.util.List;

public class UserPersonalInfoBean extends BaseBean {

    private String maritalStatusDesc; //婚姻状态描述
    private String educationLevelDesc;//学历描述
    /**
     * Months of residence as a plain int; it is 0 when unset and has no range check.
     */
    private int limitMonth;//居住时长(个月)
    // 学历（0 空 1 中专及以下  2 大专 3 本科 4 硕士 5 博士及以上）
    public static final int DEFAULT_EDUCATION = 0;
    /**
     * Starts at DEFAULT_EDUCATION (0), a code that no Education constant uses, so
     * Education.getValue(0) returns null for an unset level.
     */
    private int educationLevel = DEFAULT_EDUCATION;
    private String email;                 // 电子邮箱
    private String livingAddress;         // 居住地址
    private String livingArea;            // 居住区域
    private String livingCity;            // 居住城市
    private String livingProvince;        // 居住省
    /**
     * The initial relation of each LinkManInfoListBean; 0 lies outside the Relation keys 1 to 7.
     */
    public static final int DEFAULT_RELATION = 0;

    // 婚姻状态 (-1 空 0 其他 1 未婚 2 已婚 3 离异)
    public static final int DEFAULT_MARRY = -1;
    /**
     * Starts at -1 so that an unset status stays distinct from 0, which Marry maps to other.
     */
    private int maritalStatus = DEFAULT_MARRY;
    
    private int educationAuthStatus; //0未认证1已认证

    public int getEducationAuthStatus() {
		return educationAuthStatus;
	}

	public void setEducationAuthStatus(int educationAuthStatus) {
		this.educationAuthStatus = educationAuthStatus;
	}

	public String getEducationLevelDesc() {
		return educationLevelDesc;
	}

	public void setEducationLevelDesc(String educationLevelDesc) {
		this.educationLevelDesc = educationLevelDesc;
	}

	public String getMaritalStatusDesc() {
		return maritalStatusDesc;
	}

	public void setMaritalStatusDesc(String maritalStatusDesc) {
		this.maritalStatusDesc = maritalStatusDesc;
	}

    public int getLimitMonth() {
		return limitMonth;
	}

	public void setLimitMonth(int limitMonth) {
		this.limitMonth = limitMonth;
	}

	/**
	 * Null until set; uiParseString checks for null and for an empty list before reading it.
	 */
	private List<LinkManInfoListBean> linkManInfoList; //联系人列表

    /**
     * 婚姻状况
     */
    public enum Marry {
        other(0,"其他"),
        unmarried(1,"未婚"),
        married(2,"已婚"),
        divorce(3,"离异");
        public final int key;
        public final String value;
        Marry(int key,String value){
            this.key = key;
            this.value = value;
        }
        /**
         * Matches by exact label text and returns the first hit. Unknown or null text returns -1,
         * the same as DEFAULT_MARRY; for example getKey("已婚") gives 2.
         */
        public static int  getKey(String value){
            for(Marry marry:Marry.values()){
                if(marry.value.equals(value)){
                    return marry.key;
                }
            }
            return -1;
        }
        /**
         * Reverse lookup by code; a code with no constant, such as the unset -1, returns null.
         */
        public static String getValue(int key){
            for(Marry marry:Marry.values()){
                if(marry.key == key){
                    return marry.value;
                }
            }
            return null;
        }
    }

    public enum Education{
        secondary(1,"中专及以下"),
        junior(2, "大专"),
        undergraduate(3,"本科"),
        master(4,"硕士"),
        dr(5, "博士及以上");
        public final int key;
        public final String value;
        Education(int key,String value){
            this.key = key;
            this.value = value;
        }
        /**
         * Unlike Marry.getKey, a missing label yields 0, which equals DEFAULT_EDUCATION. The break
         * keeps the first match; for example "本科" gives 3.
         */
        public static int getKey(String value){
            int key = 0;
            for(Education education:Education.values()){
                if(education.value.equals(value)){
                    key = education.key;
                    break;
                }
            }
            return key;
        }
        public static String getValue(int key){
            for(Education education:Education.values()){
                if(education.key == key){
                    return education.value;
                }
            }
            return null;
        }
    }

    public enum Relation{
        spouse(1,"配偶"),
        parent(2,"父亲"),
        monther(3,"母亲"),
        brother(4,"兄弟"),
        sister(5,"姐妹"),
        child(6,"子女"),
        other(7, "其他");
        public final int key;
        public final String value;
        Relation(int key,String value){
            this.key = key;
            this.value = value;
        }
        /**
         * Returns 0 on no match, which equals DEFAULT_RELATION, so an unknown label maps to the
         * unset relation value.
         */
        public static int  getKey(String value){
            int key = 0;
            for(Relation relation:Relation.values()){
                if(relation.value.equals(value)){
                     key = relation.key;
                     break;
                }
            }
            return key;
        }
        /**
         * getValue(0) returns null, since the keys start at 1.
         */
        public static String getValue(int key){
            for(Relation relation:Relation.values()){
                if(relation.key ==key){
                    return relation.value;
                }
            }
            return null;
        }
    }

    public int getEducationLevel() {
        return educationLevel;
    }

    public void setEducationLevel(int educationLevel) {
        this.educationLevel = educationLevel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLivingAddress() {
        return livingAddress;
    }

    public void setLivingAddress(String livingAddress) {
        this.livingAddress = livingAddress;
    }

    public String getLivingArea() {
        return livingArea;
    }

    public void setLivingArea(String livingArea) {
        this.livingArea = livingArea;
    }

    public String getLivingCity() {
        return livingCity;
    }

    public void setLivingCity(String livingCity) {
        this.livingCity = livingCity;
    }

    public String getLivingProvince() {
        return livingProvince;
    }

    public void setLivingProvince(String livingProvince) {
        this.livingProvince = livingProvince;
    }

    public int getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(int maritalStatus) {
        this.maritalStatus = maritalStatus;
    }
    public List<LinkManInfoListBean> getLinkManInfoList() {
        return linkManInfoList;
    }

    public void setLinkManInfoList(List<LinkManInfoListBean> linkManInfoList) {
        this.linkManInfoList = linkManInfoList;
    }

    /**
     * One contact entry; relation starts at DEFAULT_RELATION and linkManId at 0 until they are
     * set.
     */
    public static class LinkManInfoListBean{
        private String mobileNo;    //手机号码
        private String name;      //姓名
        private int relation = DEFAULT_RELATION;     //关系
        /**
         * Stored and returned as given; uiParseString picks contacts by list position, not by this
         * value.
         */
        private int orderNo;
        public String getMobileNo() {
            return mobileNo;
        }
        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public int getRelation() {
            return relation;
        }
        public void setRelation(int relation) {
            this.relation = relation;
        }
        public int getOrderNo() {
            return orderNo;
        }
        public void setOrderNo(int orderNo) {
            this.orderNo = orderNo;
        }

        public long getLinkManId() {
            return linkManId;
        }

        public void setLinkManId(long linkManId) {
            this.linkManId = linkManId;
        }

        private long linkManId;     //联系人id
    }

    /**
     * Appends each filled field, with no separators, in a fixed order: education code, marital
     * code, province, city, area, address, the first two contacts, then email. For example,
     * educationLevel 3, maritalStatus 2, province "A", no city or area, address "B", no contacts
     * and no email give "32AB".
     */
    public String uiParseString(){
        StringBuilder sb = new StringBuilder();
        // These checks compare with the literals 0 and -1, which equal DEFAULT_EDUCATION and
        // DEFAULT_MARRY; changing those constants would not change the checks.
        if(educationLevel !=0){
            sb.append(educationLevel);
        }
        if(maritalStatus !=-1){
            sb.append(maritalStatus);
        }
        // TextUtils.isEmpty is true for null and for "", so both are skipped.
        if(!TextUtils.isEmpty(livingProvince)){
           sb.append(livingProvince);
        }
        if(!TextUtils.isEmpty(livingCity)){
           sb.append(livingCity);
        }
        if(!TextUtils.isEmpty(livingArea)){
           sb.append(livingArea);
        }
        if(!TextUtils.isEmpty(livingAddress)){
            sb.append(livingAddress);
        }
        if(linkManInfoList!=null&&linkManInfoList.size()>0){
            for(int i=0;i<linkManInfoList.size();i++){
                // Only indexes 0 and 1 contribute; a third contact and any later ones are looped
                // over but ignored.
                if(i<2){
                    LinkManInfoListBean bean = linkManInfoList.get(i);
                    // Relation 0 is DEFAULT_RELATION, so an unset relation adds nothing, while a
                    // set one appends its number, such as 1.
                    if(bean.getRelation()!=0){
                        sb.append(bean.getRelation());
                    }
                    if(!TextUtils.isEmpty(bean.getName())){
                        sb.append(bean.getName());
                    }
                    if(!TextUtils.isEmpty(bean.getMobileNo())){
                        sb.append(bean.getMobileNo());
                    }
                }

            }
        }
        if(!TextUtils.isEmpty(email)){
            sb.append(email);
        }
        return sb.toString();
    }
}
