/*
 * Tests the upgrade flow against the server field from AppTest. A newer server version makes the
 * frame offer an upgrade, and the download dialog fetches the APK and hands it to the installer
 * before the app exits. A manual check from the mine page reports the current version, and failed
 * downloads show a reason and leave no file. expectExit turns the app's System.exit into an
 * exception the test catches, and startPastVersionCheck idles past the frame's own startup check
 * so that its dialog, if any, has appeared.
 */
package com.zalralio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralterix.library.DoubleUtil;
import com.ralterix.library.DownloadProgressDialog;
import com.ralterix.library.R;
import com.zalralio.frame.FrameActivity;
import com.zalralio.frame.config.NetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Version check (UpgradeHttpServlet), upgrade dialog, APK download and install. */
public class UpgradeTest extends AppTest {

	/** Thrown in place of System.exit, which the finished download and the frame's exit call. */
	static class Exit extends SecurityException {
	}

	/** Runs r, which must end in System.exit; the exit is caught instead of ending the test JVM. */
	static void expectExit(Runnable r) {
		// checkPermission allows everything, so the only changed behaviour is that checkExit
		// throws Exit.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit();
			}
		});
		try {
			r.run();
			// fail throws an AssertionError, not Exit, so a run that returns without exiting still
			// fails the test.
			fail("no exit");
		} catch (Exit e) {
			// the app ended itself
		} finally {
			// Cleared in finally so later tests run without this manager even when r fails.
			System.setSecurityManager(null);
		}
	}

	/** The frame, past the welcome page and the moment (1.3 s later) it checks the version itself. */
	static FrameActivity startPastVersionCheck() {
		FrameActivity a = startFrame();
		ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
		return a;
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// Server version 2 against the app's 1.0 makes the startup check offer an upgrade.
		server.setVersion(2, "2.0");
		FrameActivity a = startPastVersionCheck();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本：1.0 \n最新版本：2.0 \n\n是否马上升级?", shadowOf(offer).getMessage().toString());

		// OK opens the download dialog; when the file is in, it is handed to the installer and the app ends
		expectExit(() -> {
			// waitUntil(() -> false) can only end by an exception, here the Exit raised when the
			// finished download calls System.exit.
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil(() -> false);
		});
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download instanceof DownloadProgressDialog);
		assertFalse(download.isShowing());
		// The size label is the file length in KB, rounded by DoubleUtil.add to two places, with a
		// KB suffix; recomputing it from the saved file ties the label to the bytes actually
		// written.
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.download_progressbar)).getProgress());
		assertEquals("100%", text(download, R.id.download_progress_text));
		File apk = new File(Environment.getExternalStorageDirectory(), "Upgrade/upgrade.apk");
		assertEquals(DoubleUtil.add(apk.length() / 1024.0, 0D, (short) 2) + "KB", text(download, R.id.download_size_text));
		assertEquals(a.getString(R.string.download_apk_finish), ShadowToast.getTextOfLatestToast());
		// The APK is a zip whose version.txt holds the server's version and name, and no
		// upgrade.tp is left beside it.
		try (ZipFile zip = new ZipFile(apk)) {
			assertEquals("2 2.0", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), "UTF-8"));
		}
		assertFalse(new File(apk.getParent(), "upgrade.tp").exists());
		// The installer is asked to view the file uri with the package-archive type.
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void manualCheckSaysTheVersionIsCurrent() {
		FrameActivity a = startPastVersionCheck();
		// The mine page must be shown and the looper idled before its about item can be clicked.
		a.findViewById(com.zalralio.yochongapp.R.id.rd_mine_page).performClick();
		ShadowLooper.idleMainLooper();
		a.findViewById(com.zalralio.yochongapp.R.id.mine_about_pet).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Only this one dialog has been shown, so the startup check stayed silent.
		assertEquals("已经是最新版本：  1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// the frame's own check at start says nothing when there is nothing newer
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void failedDownloadsSayWhyAndKeepNothing() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain Activity is enough to host the dialog; the url names a file the local server
		// does not have.
		String missing = "http://127.0.0.1:" + new NetConfig().getPort() + "/apk/none.apk";
		// no external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the dialog closes by itself with the file-access message.
		DownloadProgressDialog noCard = new DownloadProgressDialog(a, missing, false);
		noCard.show();
		waitUntil(() -> !noCard.isShowing());
		assertEquals(a.getString(R.string.file_access_power), ShadowToast.getTextOfLatestToast());
		// the file is not on the server
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted, the missing file ends in the network-error message, no APK is kept
		// and no installer is started.
		DownloadProgressDialog notFound = new DownloadProgressDialog(a, missing, false);
		notFound.show();
		waitUntil(() -> !notFound.isShowing());
		assertEquals(a.getString(R.string.download_apk_network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Upgrade/upgrade.apk").exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
