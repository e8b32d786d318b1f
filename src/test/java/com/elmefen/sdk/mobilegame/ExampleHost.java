package com.elmefen.sdk.mobilegame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmefen.sdk.Sdk;
import com.elmefen.sdk.core.IPlugin;
import com.elmefen.sdk.core.service;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* The host's part, and no more: an Activity, the Sdk, the service and the plug-in,
 * then one request a line from the file named by -Drequests=, each reply printed. */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
	@Test
	public void run() throws Exception {
		// The service must exist before the plugin, whose start writes pay_mobile_game into its
		// config.
		new Sdk(Robolectric.buildActivity(Activity.class).setup().get());
		new service();
		IPlugin plugin = new MobileGamePay();
		System.out.println(plugin.getInfo());
		Handler reply = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("ret " + msg.what + " " + msg.obj);
			}
		};
		// Each line of the file is one JSON request.
		for (String request : Files.readAllLines(Paths.get(System.getProperty("requests")))) {
			plugin.exec(request, reply);
			// Drains the main looper so each reply prints before the next request goes in.
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println(service.pthis.config);
	}
}
