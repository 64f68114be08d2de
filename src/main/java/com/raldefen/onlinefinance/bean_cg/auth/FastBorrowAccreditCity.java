package com.raldefen.onlinefinance.bean_cg.auth;

import java.io.Serializable;
import java.util.List;

public class FastBorrowAccreditCity implements Serializable {

    public String provinceName;
    public List<City> citys;

    public static class City implements Serializable {
        public boolean isProvince;
        public String city;
    }
}
