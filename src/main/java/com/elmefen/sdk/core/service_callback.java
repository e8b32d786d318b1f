/*
 * Posts data as a message with code ret to reply, which must be a Handler.
 */
package com.elmefen.sdk.core;

import android.os.Handler;

public class service_callback {
	public static void callback(Object reply, String data, int ret) {
		Handler handler = (Handler) reply;
		handler.sendMessage(handler.obtainMessage(ret, data));
	}
}
