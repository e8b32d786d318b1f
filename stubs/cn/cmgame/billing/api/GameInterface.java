/* Stand-in for China Mobile's game billing SDK, which no registry serves: it bills nothing.
 * Every payment answers failed (2, unpaid) unless a test's own call to setResult says otherwise. */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class GameInterface {
	public interface IPayCallback {
		void onResult(int result_code, String billing_index, Object obj);
	}

	public interface ILoginCallback {
		void onResult(int result_code, String user_id, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static boolean music = true;
	static int result = 2;
	static Object extra;
	static Activity act;
	static final Set<String> paid = new HashSet<>();

	public static void setResult(int result_code, Object obj) {
		result = result_code;
		extra = obj;
	}

	public static void initializeApp(Activity activity) {
		act = activity;
	}

	public static void setLoginListener(Activity activity, ILoginCallback callback) {
		callback.onResult(2, null, null);
	}

	public static void exitApp() {
		act.finish();
	}

	public static void doBilling(Activity activity, boolean sms, boolean repeat, String index, String order, IPayCallback callback) {
		bill(index, callback);
	}

	public static void doBilling(Activity activity, int ui_type, int props_type, String index, String order, IPayCallback callback) {
		bill(index, callback);
	}

	static void bill(String index, IPayCallback callback) {
		if (result == 1)
			paid.add(index);
		callback.onResult(result, index, extra);
	}

	public static boolean getActivateFlag(String index) {
		return paid.contains(index);
	}

	public static int getGamePlayerAuthState() {
		return 0; // not signed in
	}

	public static boolean isMusicEnabled() {
		return music;
	}

	public static void viewMoreGames(Activity activity) {
		Log.i("GameInterface", "more games");
	}

	public static void doScreenShotShare(Activity activity, Uri uri) {
		Log.i("GameInterface", "share " + (uri == null ? "whole screen" : uri.getPath()));
	}

	public static void exit(Activity activity, final GameExitCallback callback) {
		new AlertDialog.Builder(activity).setMessage("Exit?")
				.setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onConfirmExit())
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancelExit())
				.show();
	}
}
