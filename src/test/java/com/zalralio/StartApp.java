/*
 * Starts the app logged in and lets due main-looper work run. It then prints the pager's page
 * count and every visible non-empty text in the window, and draws the window into a 480 by 800
 * PNG. It asserts nothing; the printed lines and the image are meant to be looked at.
 */
package com.zalralio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralio.frame.FrameActivity;
import com.zalralio.control.YchViewPager;
import com.zalralio.yochongapp.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The README's start command: the server stand-in started, the app from its launcher intent, the
 * welcome page passed, what the frame shows printed and drawn to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		FrameActivity activity = startLoggedIn();
		// Real time passes first, then the main looper runs every task that is due, so work begun
		// at launch has a chance to show before printing.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();

		View root = activity.getWindow().getDecorView();
		YchViewPager pager = (YchViewPager) root.findViewById(R.id.pager);
		System.out.println("pages: " + pager.getAdapter().getCount());
		printTexts(root);

		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The decor view is measured and laid out at the bitmap's exact size before drawing, so
		// the picture covers the whole 480 by 800 screen; NATIVE graphics mode makes the draw
		// produce real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/start-screen.png");
	}

	private static void printTexts(View view) {
		// A hidden view's whole subtree is skipped, so texts under GONE or INVISIBLE parents are
		// not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
