/*
 * Base for the app's Robolectric tests. Before each test it mounts shadow storage, clears
 * FileProvider's cached paths and the UserController singleton, and starts a server on the port
 * NetConfig gives, retrying while the port is busy. After each test it stops whichever server the
 * field holds. Tests start activities with startFrame and call waitUntil to pump the main looper,
 * where worker threads post their answers.
 */
package com.zalralio;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.zalralio.feature.me.controller.UserController;
import com.zalralio.frame.FrameActivity;
import com.zalralio.frame.YchApplication;
import com.zalralio.frame.config.NetConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

/**
 * Base of the app's tests: the server stand-in runs on the port NetConfig names, and the app's
 * singletons start empty for each test, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Set in startServer, replaced by tests that restart the server, stopped in stopServer; JUnit
	 * builds a new instance per test, so it starts null each time.
	 */
	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		// A phone with its storage mounted: the app's files go to this test's own storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Sets the graphics up on this thread before the app decodes pictures on others.
		BitmapFactory.decodeFile("/dev/null");
		newProcess();
		// FileProvider keeps the storage paths of the process it first served.
		Field paths = FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static map, hence setAccessible and get(null).
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
		int port = Integer.parseInt(new NetConfig().getPort());
		// Another run on this machine may hold the port for a moment: wait for it.
		for (long end = System.currentTimeMillis() + 120000; server == null; Thread.sleep(100)) {
			try {
				server = AppServer.start(port);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** As after a new process: no user in memory and the welcome page again; files stay. */
	public static void newProcess() throws Exception {
		Field user = UserController.class.getDeclaredField("instance");
		user.setAccessible(true);
		// Setting the static field to null drops the previous test's controller and its user.
		user.set(null, null);
		YchApplication.instance.setWelcomeStatus(false);
	}

	/** The app from its launcher intent, past the welcome page. */
	public static FrameActivity startFrame() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, launcher).setup().get();
		// Advances the main looper's clock by 2 s, running messages posted with delays up to then.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		return activity;
	}

	/** The app started, once its user is created or restored. */
	public static FrameActivity startLoggedIn() {
		FrameActivity activity = startFrame();
		waitUntil(() -> UserController.getinstance().getUser() != null);
		return activity;
	}

	/** Runs the main looper, where answers are delivered, until done holds; fails after 10 s. */
	public static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before each check runs any answers posted since the last round; the 20 ms
			// sleep gives the worker threads real time, since they run outside the looper.
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
