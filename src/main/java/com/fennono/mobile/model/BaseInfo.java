/*
 * Empty common supertype of CashInfo, LendInfo, LoginInfo and RegisterInfo, letting
 * BrAgent.uploadInfo accept any of them.
 */
package com.fennono.mobile.model;

public class BaseInfo {
}
