/*
 * Drives the mobile game plug-in on a Robolectric Activity with JSON requests and checks the JSON
 * replies it posts back through a main-looper Handler. Each request goes through exec, which runs
 * the looper so the reply is stored before exec returns. Billing, login, leaderboard and sharing
 * go to the billing and leaderboard stubs. Tests steer the stubs' static outcome with
 * GameInterface.setResult and read their output from the log or from dialogs.
 */
package com.elmefen.sdk.mobilegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.cmgame.billing.api.GameInterface;

import com.elmefen.sdk.Sdk;
import com.elmefen.sdk.core.service;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MobileGamePayTest {
	Activity act;
	MobileGamePay plugin;
	JSONObject reply;

	/**
	 * Receives every reply the plug-in posts and keeps the last one in reply, checking that the
	 * message code matches the ret field inside the JSON.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				reply = new JSONObject((String) msg.obj);
				assertEquals(msg.what, reply.getInt("ret"));
			} catch (Exception e) {
				// Rethrows a bad cast or malformed JSON as an assertion failure, so the test that
				// ran the looper fails.
				throw new AssertionError(e);
			}
		}
	};

	@Before
	public void setUp() {
		// Puts the stub's static outcome back to result 2 with no extra data, so a setResult from
		// another test does not carry over.
		GameInterface.setResult(2, null);
		act = Robolectric.buildActivity(Activity.class).setup().get();
		new Sdk(act);
		// The service must exist before the plug-in is built: a later new service() would replace
		// pthis with an empty config and hide whatever the plug-in published.
		new service();
		plugin = new MobileGamePay();
	}

	JSONObject exec(String request) {
		// Cleared first, so a request that posts no reply leaves null, which the exit test relies
		// on.
		reply = null;
		plugin.exec(request, handler);
		shadowOf(Looper.getMainLooper()).idle();
		return reply;
	}

	/**
	 * For example, pay(1, "001") sends
	 * {'method':'pay','data':{'mobile_game_payapi_type':1,'mobile_game_payid':'001','order_id':'o1'}};
	 * org.json accepts the single quotes.
	 */
	JSONObject pay(int type, String payid) {
		return exec("{'method':'pay','data':{'mobile_game_payapi_type':" + type + ",'mobile_game_payid':'" + payid
				+ "','order_id':'o1'}}");
	}

	/**
	 * Throws when nothing has been logged under the GameInterface tag.
	 */
	String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameInterface");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void describes() throws Exception {
		JSONObject info = new JSONObject(plugin.getInfo());
		assertEquals("MOBILE_GAME", info.getString("name"));
		assertEquals("mobile_game.jar", info.getString("file"));
		assertEquals("pay", info.getJSONArray("support").getString(0));
		assertEquals(11, info.getJSONArray("support").length());
	}

	@Test
	public void startsRegistersLoginAndPublishes() throws Exception {
		assertTrue(plugin.init);
		assertEquals(1, service.pthis.config.getInt("pay_mobile_game"));
	}

	@Test
	public void appStartedBillingItselfIsNotStartedAgain() throws Exception {
		Sdk.mobilegame_start = true;
		try {
			assertFalse(new MobileGamePay().init);
		} finally {
			// Reset in finally because the flag is static and would otherwise change how later
			// plug-ins start.
			Sdk.mobilegame_start = false;
		}
	}

	@Test
	public void destroyStopsAndResumeStartsAgain() throws Exception {
		plugin.onDestroy("", handler);
		assertFalse(plugin.init);
		assertEquals(0, service.pthis.config.getInt("pay_mobile_game"));
		plugin.onResume("", handler);
		assertTrue(plugin.init);
		assertEquals(1, service.pthis.config.getInt("pay_mobile_game"));
	}

	@Test
	public void paysThroughBothApiTypes() throws Exception {
		// With the default stub result of 2, both API types 0 and 1 must produce a pay_result
		// reply with ret -2.
		for (int type = 0; type < 2; type++) {
			JSONObject result = pay(type, "001");
			assertEquals("pay_result", result.getString("method"));
			assertEquals(-2, result.getInt("ret"));
		}
	}

	@Test
	public void payResultCodesAndActivation() throws Exception {
		// The stub marks an index as paid only when the result is 1, so "paid" reads as activated
		// and "unpaid" does not.
		GameInterface.setResult(1, "10");
		assertEquals(-1, pay(0, "timeout").getInt("ret"));
		GameInterface.setResult(1, "ok");
		assertEquals(0, pay(0, "paid").getInt("ret"));
		assertTrue(exec("{'method':'getActiviteFlag','mobile_game_payid':'paid'}").getBoolean("activite"));
		assertFalse(exec("{'method':'getActiviteFlag','mobile_game_payid':'unpaid'}").getBoolean("activite"));
	}

	@Test
	public void answersSoundMoreGamesAndAuthState() throws Exception {
		assertTrue(exec("{'method':'sound_enable'}").getBoolean("sound"));
		assertEquals(0, exec("{'method':'more_game'}").getInt("ret"));
		assertEquals("more games", lastLog());
		assertEquals(0, exec("{'method':'getGamePlayerAuthState'}").getInt("authstate"));
	}

	@Test
	public void leaderboardCommitsAfterInitializing() throws Exception {
		// No initializeLeaderboard has run yet, so the stub's keys are null and it reports
		// failure.
		JSONObject early = exec("{'method':'commitScore','score':5}");
		assertEquals(-2, early.getInt("ret"));
		assertTrue(early.has("error"));
		assertEquals(0, exec("{'method':'initializeLeaderboard','mobile_game_key':'k','mobile_game_secret':'s',"
				+ "'mobile_game_appid':'a'}").getInt("ret"));
		// The stub keeps the best score committed so far; starting from 0, max(0, 120) gives "best
		// score 120".
		assertEquals("best score 120", exec("{'method':'commitScore','score':120}").getString("message"));
		assertEquals(0, exec("{'method':'showLeaderboard'}").getInt("ret"));
	}

	@Test
	public void sharesTheFileOrTheWholeScreen() throws Exception {
		assertEquals(0, exec("{'method':'doScreenShotShare','uri':'/sdcard/shot.png'}").getInt("ret"));
		assertEquals("share /sdcard/shot.png", lastLog());
		// The expected log line means an empty uri reaches the stub as a null Uri.
		exec("{'method':'doScreenShotShare','uri':''}");
		assertEquals("share whole screen", lastLog());
	}

	@Test
	public void exitConfirmedFinishesTheActivity() throws Exception {
		exec("{'method':'exit_game'}");
		// The OK button triggers onConfirmExit, and idling the looper delivers the resulting
		// reply.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, reply.getInt("ret"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void exitCancelledOrEndedBySdk() throws Exception {
		exec("{'method':'exit_game'}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-2, reply.getInt("ret"));
		assertFalse(act.isFinishing());
		// With mobile_game_exitapp set, no reply is expected, and the Activity finishes through
		// the stub's exitApp.
		assertNull(exec("{'method':'exit_game','mobile_game_exitapp':true}"));
		assertTrue(act.isFinishing());
	}
}
