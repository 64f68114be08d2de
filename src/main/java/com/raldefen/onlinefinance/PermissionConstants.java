/*
 * Holds the app's custom push-message permission name, built from the application ID.
 */
package com.raldefen.onlinefinance;

/**
 * 应用自定义权限
 */
public final class PermissionConstants {

	public static final class Permission {
		public static final String jpushMessage  = BuildConfig.APPLICATION_ID + ".permission.JPUSH_MESSAGE";
	}

}
