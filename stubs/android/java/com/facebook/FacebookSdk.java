/*
 * Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK (a sign-in service's SDK that
 * the registries here serve only as .aar with unresolvable dependencies). No-op: the app only
 * initialises it and clears its logging at sign-out.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	public static void sdkInitialize(Context applicationContext) {
	}

	public static void clearLoggingBehaviors() {
	}
}
