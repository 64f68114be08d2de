package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

/**
 * 接口数据 bean 的基类，可放入 Intent
 */
public class BaseBean implements Serializable {
}
