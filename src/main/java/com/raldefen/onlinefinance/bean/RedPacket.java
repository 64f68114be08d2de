package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class RedPacket implements Serializable {

    private String prizeDescription;
    private String prizeName;
    private int prizeType;
    private int deadline;
    private double investRate;
    private String prizeValue;
    private String effectiveStart;
    private String effectiveEnd;
    private String amountRemind;
    private int isUsed;
    private String subjectRemind;

    public String getPrizeDescription() {
        return prizeDescription;
    }

    public void setPrizeDescription(String prizeDescription) {
        this.prizeDescription = prizeDescription;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public int getPrizeType() {
        return prizeType;
    }

    public void setPrizeType(int prizeType) {
        this.prizeType = prizeType;
    }

    public int getDeadline() {
        return deadline;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    public double getInvestRate() {
        return investRate;
    }

    public void setInvestRate(double investRate) {
        this.investRate = investRate;
    }

    public String getPrizeValue() {
        return prizeValue;
    }

    public void setPrizeValue(String prizeValue) {
        this.prizeValue = prizeValue;
    }

    public String getEffectiveStart() {
        return effectiveStart;
    }

    public void setEffectiveStart(String effectiveStart) {
        this.effectiveStart = effectiveStart;
    }

    public String getEffectiveEnd() {
        return effectiveEnd;
    }

    public void setEffectiveEnd(String effectiveEnd) {
        this.effectiveEnd = effectiveEnd;
    }

    public String getAmountRemind() {
        return amountRemind;
    }

    public void setAmountRemind(String amountRemind) {
        this.amountRemind = amountRemind;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    public String getSubjectRemind() {
        return subjectRemind;
    }

    public void setSubjectRemind(String subjectRemind) {
        this.subjectRemind = subjectRemind;
    }
}
