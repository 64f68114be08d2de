package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class SecurityQuestionSet implements Serializable {

    private String id1;
    private String id2;
    private String id3;
    private String sortCode1;
    private String sortName1;
    private String answer1;
    private String sortCode2;
    private String sortName2;
    private String answer2;
    private String sortCode3;
    private String sortName3;
    private String answer3;

    public String getId1() {
        return id1;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public String getId3() {
        return id3;
    }

    public void setId3(String id3) {
        this.id3 = id3;
    }

    public String getSortCode1() {
        return sortCode1;
    }

    public void setSortCode1(String sortCode1) {
        this.sortCode1 = sortCode1;
    }

    public String getSortName1() {
        return sortName1;
    }

    public void setSortName1(String sortName1) {
        this.sortName1 = sortName1;
    }

    public String getAnswer1() {
        return answer1;
    }

    public void setAnswer1(String answer1) {
        this.answer1 = answer1;
    }

    public String getSortCode2() {
        return sortCode2;
    }

    public void setSortCode2(String sortCode2) {
        this.sortCode2 = sortCode2;
    }

    public String getSortName2() {
        return sortName2;
    }

    public void setSortName2(String sortName2) {
        this.sortName2 = sortName2;
    }

    public String getAnswer2() {
        return answer2;
    }

    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    public String getSortCode3() {
        return sortCode3;
    }

    public void setSortCode3(String sortCode3) {
        this.sortCode3 = sortCode3;
    }

    public String getSortName3() {
        return sortName3;
    }

    public void setSortName3(String sortName3) {
        this.sortName3 = sortName3;
    }

    public String getAnswer3() {
        return answer3;
    }

    public void setAnswer3(String answer3) {
        this.answer3 = answer3;
    }
}
