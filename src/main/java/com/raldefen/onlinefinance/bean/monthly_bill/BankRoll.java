package com.raldefen.onlinefinance.bean.monthly_bill;

import java.io.Serializable;

public class BankRoll implements Serializable {

    private String name;
    private double value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public BankRoll(String name, double value) {
        this.name = name;
        this.value = value;
    }
}
