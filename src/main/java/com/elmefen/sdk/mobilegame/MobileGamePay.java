/*
 * Connects the host SDK's JSON command service to a billing and leaderboard library. The
 * constructor calls init, which runs on the activity's UI thread. Unless a static Sdk flag says
 * the library is already started, init initializes it and registers a login callback, then writes
 * "pay_mobile_game" into the service config. exec parses a request, dispatches on its "method" on
 * the UI thread and replies through service_callback with the same JSON plus "ret" (0 success, -1
 * or -2 otherwise). The init field is set by the login callback and cleared by onDestroy, and
 * while it is false onResume and onPause retry init.
 */
package com.elmefen.sdk.mobilegame;

import android.net.Uri;

import cn.cmgame.billing.api.GameInterface;
import cn.cmgame.leaderboard.api.GameLeaderboard;

import com.elmefen.sdk.Sdk;
import com.elmefen.sdk.core.IPlugin;
import com.elmefen.sdk.core.service;
import com.elmefen.sdk.core.service_callback;
import com.elmefen.sdk.debug.debug;
import com.elmefen.sdk.utils.Ref;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileGamePay implements IPlugin {
	/**
	 * Set true only by the login callback and cleared by onDestroy; while false, onResume and
	 * onPause re-run init.
	 */
	boolean init = false;
	/**
	 * Holds the last built descriptor; stays null if building it throws before the first
	 * assignment.
	 */
	String info;

	public MobileGamePay() {
		this.init();
	}
	
	/**
	 * The "support" array lists the method names that exec dispatches on.
	 */
	public String getInfo() {
		try {
			JSONObject info = new JSONObject();
			info.put("name", "MOBILE_GAME");
			info.put("version", "0.0.1");
			info.put("url", "http://123456");
			info.put("file", "mobile_game.jar");
			JSONArray support = new JSONArray();
			support.put("pay");
			support.put("more_game");
			support.put("exit_game");
			support.put("sound_enable");
			support.put("start_app");
			support.put("getActiviteFlag");
			support.put("getGamePlayerAuthState");
			support.put("initializeLeaderboard");
			support.put("showLeaderboard");
			support.put("commitScore");
			support.put("doScreenShotShare");
			info.put("support", support);
			this.info = info.toString();
			debug.out("MobielGamePay paygetinfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.info;
	}

	/**
	 * Work is posted to the UI thread, so exec returns before any reply. Each reply reuses the
	 * parsed request object, so callers get their own fields back with "ret" and results added. A
	 * parse error or an unmatched method sends no reply.
	 */
	public void exec(final String src, final Object reply) {
		Sdk.getSdk().act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject json = new JSONObject(src);
					// A missing method becomes "unknow", which matches no branch.
					String method = json.optString("method", "unknow");
					if ("sound_enable".equals(method)) {
						json.put("ret", 0);
						json.put("sound", GameInterface.isMusicEnabled());
						service_callback.callback(reply, json.toString(), 0);
					} else if ("more_game".equals(method)) {
						json.put("ret", 0);
						// The reply is sent before the more-games view opens.
						service_callback.callback(reply, json.toString(), 0);
						GameInterface.viewMoreGames(Sdk.getSdk().act);
					} else if ("pay".equals(method)) {
						JSONObject data = json.getJSONObject("data");
						debug.out("MobileGamePay pay" + data.toString());
						// Chooses the doBilling overload: 0 (the default) or 1. Any other value
						// starts no billing and sends no reply.
						int pay_api_type = data.optInt("mobile_game_payapi_type", 0);
						GameInterface.IPayCallback callback = new GameInterface.IPayCallback() {

							@Override
							public void onResult(int result_code, String billing_index, Object obj) {
								try {
									// Every pay reply has its method renamed "pay_result". Code 1
									// gives ret 0, unless obj's string is "10", which gives -1.
									// Code 2 or any other code gives -2.
									switch (result_code) {
									case 1:
										if("10".equals(obj.toString()))
										{
											json.put("method", "pay_result");
											json.put("ret", -1);
											json.put("mobile_result_code", result_code);
											json.put("mobile_billing_index", billing_index);
											json.put("mobile_obj", obj);
											service_callback.callback(reply, json.toString(), -1);
										}
										else{
										json.put("method", "pay_result");
										json.put("ret", 0);
										json.put("mobile_result_code", result_code);
										json.put("mobile_billing_index", billing_index);
										json.put("mobile_obj", obj);
										service_callback.callback(reply, json.toString(), 0);
										}
										break;
									case 2:
									default:
										json.put("method", "pay_result");
										json.put("ret", -2);
										json.put("mobile_result_code", result_code);
										json.put("mobile_billing_index", billing_index);
										json.put("mobile_obj", obj);
										service_callback.callback(reply, json.toString(), -2);
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						if (pay_api_type == 0) {
							// The repeat flag defaults to true. payid and order_id are required,
							// and if either is missing getString throws and no reply is sent.
							boolean orderPay = data.optBoolean("mobile_game_pay_repeat", true);
							String payid = data.getString("mobile_game_payid");
							String orderid = data.getString("order_id");
							GameInterface.doBilling(Sdk.getSdk().act, true, orderPay, payid, orderid, callback);
							return;
						}
						if (pay_api_type == 1) {
							// Defaults to uiType 1 and propsType 2 when absent.
							int uiType = data.optInt("mobile_uiType", 1);
							int propsType = data.optInt("mobile_propsType", 2);
							String payID = data.getString("mobile_game_payid");
							String tranID = data.getString("order_id");
							GameInterface.doBilling(Sdk.getSdk().act, uiType, propsType, payID,
									tranID, callback);
						}
					} else if ("getActiviteFlag".equals(method)) {
						json.put("ret", 0);
						// Unlike pay, the payid is read from the top level rather than from
						// "data".
						json.put("activite", GameInterface.getActivateFlag(json.getString("mobile_game_payid")));
						service_callback.callback(reply, json.toString(), 0);
					} else if ("getGamePlayerAuthState".equals(method)) {
						json.put("ret", 0);
						json.put("authstate", GameInterface.getGamePlayerAuthState());
						service_callback.callback(reply, json.toString(), 0);
					} else if ("initializeLeaderboard".equals(method)) {
						// All three credentials are read from top-level fields; a missing one
						// aborts before initialization, with no reply.
						String pkey = json.getString("mobile_game_key");
						String skey = json.getString("mobile_game_secret");
						String cssoid = json.getString("mobile_game_appid");
						GameLeaderboard.initializeLeaderboard(Sdk.getSdk().act, pkey, skey, cssoid);
						json.put("ret", 0);
						service_callback.callback(reply, json.toString(), 0);
					} else if ("showLeaderboard".equals(method)) {
						json.put("ret", 0);
						GameLeaderboard.showLeaderboard(Sdk.getSdk().act);
						service_callback.callback(reply, json.toString(), 0);
					} else if ("commitScore".equals(method)) {
						// The reply arrives later from the library: onFailure sends ret -2 with
						// "error", and onSuccess sends ret 0 with "message".
						long score = json.getLong("score");
						GameLeaderboard.commitScore(Sdk.getSdk().act, score, new GameLeaderboard.ISimpleCallback() {
							@Override
							public void onFailure(String error_info) {
								try {
									json.put("ret", -2);
									json.put("error", error_info);
									service_callback.callback(reply, json.toString(), -2);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onSuccess(String result) {
								try {
									json.put("ret", 0);
									json.put("message", result);
									service_callback.callback(reply, json.toString(), 0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} else if ("doScreenShotShare".equals(method)) {
						// An absent or empty uri passes null to the library; otherwise the path is
						// wrapped as a file URI.
						String uri = json.optString("uri","");
						json.put("ret", 0);
						GameInterface.doScreenShotShare(Sdk.getSdk().act, "".equals(uri) ? null
								: Uri.fromFile(new File(uri)));
						service_callback.callback(reply, json.toString(), 0);
					} else if("exit_game".equals(method)){
						// When mobile_game_exitapp is true, exitApp runs and no reply is sent.
						// Otherwise the library's exit prompt decides the outcome.
						if(json.optBoolean("mobile_game_exitapp", false)){
							GameInterface.exitApp();
						}
						else{
						    GameInterface.exit(Sdk.getSdk().act, new GameInterface.GameExitCallback() {
								@Override
								public void onConfirmExit() {
									try {
										// The reply goes out before finish and killProcess, since
										// nothing runs once the process is killed.
										json.put("ret", 0);
										service_callback.callback(reply, json.toString(), 0);
										Sdk.getSdk().act.finish();
										android.os.Process.killProcess(android.os.Process.myPid());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								@Override
								public void onCancelExit() {
									try {
										// Cancelling leaves the app running and reports ret -2.
										json.put("ret", -2);
										service_callback.callback(reply, json.toString(), -2);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns at once if the Sdk or its activity is not available yet; the constructor may hit
	 * this case, and later lifecycle calls retry.
	 */
	public void init() {
		if (Sdk.getSdk() == null || Sdk.getSdk().act == null)
			return;
		Sdk.getSdk().act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					debug.out("MobileGamePay init");
					if (Sdk.getSdk().act != null) {
						boolean init_flag = false;
						try {
                           // Reads a static Sdk field by reflection. If the read fails, the flag
                           // stays false and the library is initialized here.
                           init_flag = (Boolean)Ref.get_object(null, "com.elmefen.sdk.Sdk","mobilegame_start");
                           debug.out("init_flag ==== " + init_flag);
                        } catch (Exception e) {
						    e.printStackTrace();
						 }
						if(init_flag == false){
						try {
							GameInterface.initializeApp(Sdk.getSdk().act);
							// Only the login callback sets init to true, so the lifecycle retries
							// continue until the library reports back.
							GameInterface.setLoginListener(Sdk.getSdk().act, new MobileGamePayLoginCallback(MobileGamePay.this));
						} catch (NullPointerException e) {
						    e.printStackTrace();
						    //static method has exception ....
						    debug.out("mobile init exception");
						}
						}
						// Availability is marked 1 even when initialization was skipped or its
						// NullPointerException was caught.
						service.pthis.config.put("pay_mobile_game",1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					debug.out("MobileGamePay init failed");
					// Other failures reset the state to unavailable, so a later lifecycle call
					// tries again.
					init = false;
					try {
						service.pthis.config.put("pay_mobile_game",0);
					}catch (Exception ex) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * onResume and onPause both retry init until the login callback has set init.
	 */
	public void onResume(String src, Object reply) {
		if ((!init) && (Sdk.getSdk().act != null))
			init();
	}

	public void onPause(String src, Object reply) {
		if ((!init) && (Sdk.getSdk().act != null))
			init();
	}

	/**
	 * Marks the plugin unavailable; the next onResume or onPause then re-runs init.
	 */
	public void onDestroy(String src, Object reply) {
		init = false;   
		try{
			service.pthis.config.put("pay_mobile_game", 0);
		} catch (Exception ex) {
			 ex.printStackTrace();
		}
	}

	public void onNewIntent(String src, Object reply) {
	}

	public void onActivityResult(String src, Object reply) {
	}
}
