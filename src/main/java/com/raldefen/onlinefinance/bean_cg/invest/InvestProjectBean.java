/*
 * Describes an investment project configuration: a rate range, a period, and a type code that
 * getInvestTypeStr turns into a fixed display label. The class is Serializable, so it can be
 * passed as a serialized value.
 */
package com.raldefen.onlinefinance.bean_cg.invest;

import java.io.Serializable;

public class InvestProjectBean implements Serializable {

    public long configId;
    public double rateBegin;
    public double rateEnd;
    public String period;
    public int investType;

    public String getInvestTypeStr() {
        String investTypeStr;
        switch (investType) {
            case 1:
                investTypeStr = "极速借个人";
                break;
            case 2:
                investTypeStr = "极速借机构";
                break;
            case 3:
                investTypeStr = "你我云贷";
                break;
            // Any code other than 1 to 3, including the default 0, gives the label "其他".
            default:
                investTypeStr = "其他";
                break;
        }

        return investTypeStr;
    }

}
