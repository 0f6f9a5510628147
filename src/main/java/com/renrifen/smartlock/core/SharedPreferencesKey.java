/*
 * String keys naming the "DOOR-LOCK" preferences file and its stored login name and password
 * entries.
 */
package com.renrifen.smartlock.core;

public class SharedPreferencesKey {
	public static final String SHAREDPREFERENCES_NAME = "DOOR-LOCK";
	public static final String LOGIN_USER_NAME = "login_user_name";
	public static final String LOGIN_USER_PWD = "login_user_password";
}
