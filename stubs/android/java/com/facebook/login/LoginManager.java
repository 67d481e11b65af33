/*
 * Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK (see FacebookSdk).
 * No-op: the app never signs in through it and only logs out at sign-out.
 */
package com.facebook.login;

public class LoginManager {

	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
	}
}
