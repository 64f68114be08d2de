package com.raldefen.onlinefinance.im.model.circle;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 说说的位置：地址和 "经度,纬度" 形式的坐标
 */
public class CircleLocationInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String address;
    private double longitude;
    private double latitude;

    public CircleLocationInfo(String address, String coordinate) {
        this.address = address;
        if (!TextUtils.isEmpty(coordinate)) {
            String[] parts = coordinate.split(",");
            if (parts.length == 2) {
                try {
                    longitude = Double.parseDouble(parts[0].trim());
                    latitude = Double.parseDouble(parts[1].trim());
                } catch (NumberFormatException e) {
                    longitude = 0;
                    latitude = 0;
                }
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
