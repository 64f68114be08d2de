package com.raldefen.onlinefinance.bean.guarantee_cpy;

import java.io.Serializable;
import java.util.List;

public class InvestigateStatisticsBean implements Serializable {

    private int type;
    private String circleData;
    private String circleTipsText;
    private int grandleNumberTextColor;
    private int tvPercentUnitTextColor;
    private String tvPercentUnit;
    private String tvUnit;
    private String grandleText;
    private String investigateText;
    private String grandleNumber;
    private String grandlePercent;
    private List<InvestigateStatisticsBean.InvestigateItemBean> investigateItemBeans;
    private boolean show;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCircleData() {
        return circleData;
    }

    public void setCircleData(String circleData) {
        this.circleData = circleData;
    }

    public String getCircleTipsText() {
        return circleTipsText;
    }

    public void setCircleTipsText(String circleTipsText) {
        this.circleTipsText = circleTipsText;
    }

    public int getGrandleNumberTextColor() {
        return grandleNumberTextColor;
    }

    public void setGrandleNumberTextColor(int grandleNumberTextColor) {
        this.grandleNumberTextColor = grandleNumberTextColor;
    }

    public int getTvPercentUnitTextColor() {
        return tvPercentUnitTextColor;
    }

    public void setTvPercentUnitTextColor(int tvPercentUnitTextColor) {
        this.tvPercentUnitTextColor = tvPercentUnitTextColor;
    }

    public String getTvPercentUnit() {
        return tvPercentUnit;
    }

    public void setTvPercentUnit(String tvPercentUnit) {
        this.tvPercentUnit = tvPercentUnit;
    }

    public String getTvUnit() {
        return tvUnit;
    }

    public void setTvUnit(String tvUnit) {
        this.tvUnit = tvUnit;
    }

    public String getGrandleText() {
        return grandleText;
    }

    public void setGrandleText(String grandleText) {
        this.grandleText = grandleText;
    }

    public String getInvestigateText() {
        return investigateText;
    }

    public void setInvestigateText(String investigateText) {
        this.investigateText = investigateText;
    }

    public String getGrandleNumber() {
        return grandleNumber;
    }

    public void setGrandleNumber(String grandleNumber) {
        this.grandleNumber = grandleNumber;
    }

    public String getGrandlePercent() {
        return grandlePercent;
    }

    public void setGrandlePercent(String grandlePercent) {
        this.grandlePercent = grandlePercent;
    }

    public List<InvestigateStatisticsBean.InvestigateItemBean> getInvestigateItemBeans() {
        return investigateItemBeans;
    }

    public void setInvestigateItemBeans(List<InvestigateStatisticsBean.InvestigateItemBean> investigateItemBeans) {
        this.investigateItemBeans = investigateItemBeans;
    }

    public boolean isShow() {
        return show;
    }

    public void setIsShow(boolean show) {
        this.show = show;
    }

    public static class InvestigateItemBean implements Serializable {
        private int color;
        private float fillPercent;
        private float startAngle;
        private int value;
        private String description;

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public float getFillPercent() {
            return fillPercent;
        }

        public void setFillPercent(float fillPercent) {
            this.fillPercent = fillPercent;
        }

        public float getStartAngle() {
            return startAngle;
        }

        public void setStartAngle(float startAngle) {
            this.startAngle = startAngle;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
