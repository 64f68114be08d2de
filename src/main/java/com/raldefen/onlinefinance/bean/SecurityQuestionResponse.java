package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class SecurityQuestionResponse implements Serializable {

    private int result1;
    private int result2;
    private int result3;
    private int lockFault;
    private int fault;

    public int getResult1() {
        return result1;
    }

    public void setResult1(int result1) {
        this.result1 = result1;
    }

    public int getResult2() {
        return result2;
    }

    public void setResult2(int result2) {
        this.result2 = result2;
    }

    public int getResult3() {
        return result3;
    }

    public void setResult3(int result3) {
        this.result3 = result3;
    }

    public int getLockFault() {
        return lockFault;
    }

    public void setLockFault(int lockFault) {
        this.lockFault = lockFault;
    }

    public int getFault() {
        return fault;
    }

    public void setFault(int fault) {
        this.fault = fault;
    }
}
