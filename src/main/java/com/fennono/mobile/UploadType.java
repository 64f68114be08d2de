/*
 * Three distinct int codes, 1 to 3, for one-time, daily and real-time upload.
 */
package com.fennono.mobile;

/**
 * 上报类型.
 *
 */
public class UploadType {

  public static final int ONCE = 1;

  public static final int DAILY = 2;

  public static final int REALTIME = 3;
}
