package com.raldefen.onlinefinance.ui.activity.investigate.bean;

import java.io.Serializable;

public class GrabInvest implements Serializable {


}
