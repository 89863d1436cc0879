/*
 * Checks the two frame actions that take effect only when asked for: pressing back twice to leave
 * and sharing from the title bar. Both tests start the frame and read the outcome from
 * Robolectric's toast and started-activity records. Main-looper time is advanced by hand, so the
 * gaps between presses are exact.
 */
package com.zalralio;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.zalralio.frame.FrameActivity;
import com.zalralio.yochongapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The frame's exit (back twice) and its title-bar share. */
public class FrameExitAndShareTest extends AppTest {

	@Test
	public void backOnceWarnsBackTwiceWithinASecondExits() {
		FrameActivity a = startFrame();
		a.onBackPressed();
		// The warning toast is posted with a delay. At 999 ms of idle time nothing is shown, and
		// one more millisecond brings it.
		ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
		assertNull(ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals("连续按两次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		a.onBackPressed();
		// The next press comes 900 ms after this one, inside the one-second window, so it finishes
		// the activity instead of warning again.
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		UpgradeTest.expectExit(a::onBackPressed);
		assertTrue(a.isFinishing());
	}

	@Test
	public void titleBarShareOpensTheShareSheet() {
		FrameActivity a = startFrame();
		a.findViewById(R.id.ibtn_title_share).performClick();

		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// the title bar gives nothing of its own: the app's defaults and its icon go out
		assertEquals("宠物伴侣App应用", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("这是一款会说话的App") && text.endsWith("\nhttp://www.sharesite.example"));
		// The app icon is written to external storage before sharing, and the stream URI below
		// points at that file.
		File icon = new File(Environment.getExternalStorageDirectory(), "Ych/ImageCache/AppIco.png");
		assertTrue(icon.length() > 0);
		assertEquals("image/*", send.getType());
		assertEquals(Uri.parse("content://com.zalralio.yochongapp.share/external/Ych/ImageCache/AppIco.png"),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The receiving app needs this grant to open the content URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}
}
