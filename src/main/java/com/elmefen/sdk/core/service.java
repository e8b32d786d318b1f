/*
 * Shares one JSON config through pthis, the most recently constructed instance.
 */
package com.elmefen.sdk.core;

import org.json.JSONObject;

public class service {
	public static service pthis;
	public JSONObject config = new JSONObject();

	public service() {
		pthis = this;
	}
}
