/* Stand-in for China Mobile's leaderboard, a game's server that no registry serves:
 * it keeps the keys and the best score committed in this process. */
package cn.cmgame.leaderboard.api;

import android.app.Activity;
import android.util.Log;

public class GameLeaderboard {
	public interface ISimpleCallback {
		void onFailure(String error_info);

		void onSuccess(String result);
	}

	static String[] keys;
	static long best;

	public static void initializeLeaderboard(Activity activity, String pkey, String skey, String cssoid) {
		keys = new String[] {pkey, skey, cssoid};
	}

	public static void commitScore(Activity activity, long score, ISimpleCallback callback) {
		if (keys == null) {
			callback.onFailure("leaderboard not initialized");
			return;
		}
		best = Math.max(best, score);
		callback.onSuccess("best score " + best);
	}

	public static void showLeaderboard(Activity activity) {
		Log.i("GameLeaderboard", "best score " + best);
	}
}
