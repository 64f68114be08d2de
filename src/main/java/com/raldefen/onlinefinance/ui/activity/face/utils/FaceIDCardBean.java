package com.raldefen.onlinefinance.ui.activity.face.utils;

import java.io.Serializable;

/**
 * 身份证识别结果：正面、反面各一份，未识别的一面为 null
 */
public class FaceIDCardBean implements Serializable {

    public FaceFrontBean faceFrontBean;

    public FaceBackBean faceBackBean;

    /**
     * 正面（人像面）
     */
    public static class FaceFrontBean implements Serializable {
        public String name;
        public String idNumber;
        public String idCardNumber;
        public String gender;
        public String nation;
        public String address;
        public Birthday birthday;
        public Quality quality;

        @Override
        public String toString() {
            return "FaceFrontBean{name='" + name + "', idNumber='" + idNumber + "', idCardNumber='" + idCardNumber
                    + "', gender='" + gender + "', nation='" + nation + "', address='" + address
                    + "', birthday=" + birthday + ", quality=" + quality + "}";
        }
    }

    /**
     * 反面（国徽面）
     */
    public static class FaceBackBean implements Serializable {
        /** 签发机关 */
        public String authority;
        /** 有效期限 */
        public String validity;
        public Quality quality;

        @Override
        public String toString() {
            return "FaceBackBean{authority='" + authority + "', validity='" + validity + "', quality=" + quality + "}";
        }
    }

    public static class Birthday implements Serializable {
        public String year;
        public String month;
        public String day;

        @Override
        public String toString() {
            return year + "-" + month + "-" + day;
        }
    }

    /**
     * 识别质量，confidence 为 0~1 的置信度
     */
    public static class Quality implements Serializable {
        public double confidence;

        @Override
        public String toString() {
            return String.valueOf(confidence);
        }
    }

    @Override
    public String toString() {
        return "FaceIDCardBean{faceFrontBean=" + faceFrontBean + ", faceBackBean=" + faceBackBean + "}";
    }
}
