package com.raldefen.onlinefinance.bean_cg.bankcard;

import java.io.Serializable;

public class RebindCardCheckBean implements Serializable {

    public boolean forbidRebind;
}
