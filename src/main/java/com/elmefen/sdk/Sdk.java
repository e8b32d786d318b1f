/*
 * Keeps the host Activity and the last constructed Sdk, plus a shared start flag.
 */
package com.elmefen.sdk;

import android.app.Activity;

public class Sdk {
	public static boolean mobilegame_start = false;
	static Sdk sdk;
	public Activity act;

	public Sdk(Activity act) {
		this.act = act;
		sdk = this;
	}

	public static Sdk getSdk() {
		return sdk;
	}
}
