/*
 * Holds shared constants for the auth package: three string keys and one integer request code.
 */
package com.raldefen.onlinefinance.ui.activity.auth;

public class AuthKeys {
    public static final String AUTH_ID_KEY = "authId";
    public static final String IDENTITY = "identity";//身份类型key
    public static final String ROLE_KEY = "role";//角色key
    public static final int AUTH_REQUEST_CODE = 8002;
}
