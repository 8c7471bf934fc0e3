package com.vellarex.dnw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellarex.dnw.utils.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Starts a fresh shop server stand-in for each test and points the JVM's HTTP proxy at it, so the
 * app's own URLs reach it; idles the main looper while the app waits for its answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ShopServer server;

	@Before
	public void startServer() {
		server = ShopServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		MyApplication app = MyApplication.getInstance();
		if (app != null) {
			app.getRequestQueue().stop();
		}
		ImageLoader.getInstance().destroy();
		server.stop();
	}

	/** Sets the screen up and stops it before any answer can come: nothing goes out until then. */
	protected static <T extends Activity> ActivityController<T> leftBeforeAnswer(ActivityController<T> c) {
		RequestQueue queue = MyApplication.getInstance().getRequestQueue();
		queue.stop();
		c.setup().pause().stop();
		queue.start();
		return c;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
