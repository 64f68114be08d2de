package com.raldefen.onlinefinance.bean_cg.notification;

import java.io.Serializable;

public class NewNotificationResponseBean implements Serializable {


}
