/*
 * Plug-in contract: an info string, a request entry point and lifecycle hooks, each taking source
 * text and a reply object.
 */
package com.elmefen.sdk.core;

public interface IPlugin {
	String getInfo();

	void exec(String src, Object reply);

	void onResume(String src, Object reply);

	void onPause(String src, Object reply);

	void onDestroy(String src, Object reply);

	void onNewIntent(String src, Object reply);

	void onActivityResult(String src, Object reply);
}
