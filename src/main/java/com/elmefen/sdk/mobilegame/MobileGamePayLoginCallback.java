/*
 * Handles the billing library's login result registered by MobileGamePay.init. For any result code
 * it sets the owner's init flag, stopping the lifecycle retries, and marks "pay_mobile_game"
 * available.
 */
package com.elmefen.sdk.mobilegame;

import cn.cmgame.billing.api.GameInterface;

import com.elmefen.sdk.core.service;
import com.elmefen.sdk.debug.debug;

class MobileGamePayLoginCallback implements GameInterface.ILoginCallback {
	final MobileGamePay owner;
	MobileGamePayLoginCallback(MobileGamePay owner) {this.owner=owner;}

	@Override
	public void onResult(int result_code, String billing_index, Object obj) {
		debug.out("MobileGamePay init result=" + result_code + ";"
				+ billing_index + ";" + obj);
		this.owner.init = true;
		try{
		    service.pthis.config.put("pay_mobile_game",1);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
