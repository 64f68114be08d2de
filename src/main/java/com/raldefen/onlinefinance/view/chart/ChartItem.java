/*
 * Holds one chart entry (a name, a numeric value, an optional bitmap icon and a color) that the
 * chart views read when drawing. Each setter returns the same object so calls can be chained, and
 * addIncome adds an amount given as text onto the value.
 */
package com.raldefen.onlinefinance.view.chart;

import android.graphics.Bitmap;

public class ChartItem {
    //项目名称
    private String name;
    //项目数值
    private double value;
    //显示的icon
    private Bitmap bitmap;
    //显示的颜色
    private int color;

    public ChartItem(String name, double value, int color) {
        this.name = name;
        this.value = value;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public ChartItem setName(String name) {
        this.name = name;
        return this;
    }

    public double getValue() {
        return value;
    }

    public ChartItem setValue(double value) {
        this.value = value;
        return this;
    }

    //累加一笔收入，金额为数字文本
    public ChartItem addIncome(String income) {
        // Null or empty text leaves the value unchanged. Other text goes through
        // Double.parseDouble, so non-numeric text throws NumberFormatException. Example: value 10
        // plus "2.5" gives 12.5.
        if (income != null && income.length() > 0) {
            this.value += Double.parseDouble(income);
        }
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ChartItem setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public int getColor() {
        return color;
    }

    public ChartItem setColor(int color) {
        this.color = color;
        return this;
    }
}
