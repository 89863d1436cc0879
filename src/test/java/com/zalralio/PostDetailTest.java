/*
 * Drives the post detail screen the way a user reaches it. openPost logs in, taps a row of the
 * page-1 list, builds the detail activity from the intent the frame started, and waits for the
 * title to appear. The tests then read the header and the rows of the topic_detail list through
 * lines. They press the like, reply, avatar and share controls and check the toasts, popups and
 * intents that follow. served tells a picture fetched from the server from a placeholder. host and
 * send, statically imported from PostsTest, let the tests upload data and read stored posts
 * directly.
 */
package com.zalralio;

import static com.zalralio.PostsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.View;

import com.zalralio.common.FormatUtils;
import com.zalralio.control.YchPullToRefreshListView;
import com.zalralio.feature.normal.interaction.view.InterActionInfoActivity;
import com.zalralio.feature.normal.mine.view.MineInfoActivity;
import com.zalralio.frame.FrameActivity;
import com.zalralio.yochongapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The post detail with its like, reply and share. */
public class PostDetailTest extends AppTest {

	/** Opens the post of row i of page 1 as a tap on it does, once its text is in. */
	static InterActionInfoActivity openPost(int i) {
		FrameActivity a = startLoggedIn();
		YchPullToRefreshListView posts = page(a, 1);
		ListView lv = posts.getRefreshableView();
		// The position counts the list's header views, so adapter row i is clicked at i plus the
		// header count; with one header, row 1 would be position 2.
		lv.performItemClick(row(posts, i), i + lv.getHeaderViewsCount(), 0);
		// Building from the exact intent the frame started gives the detail the same extras, such
		// as the post id, that a real tap passes.
		InterActionInfoActivity d = Robolectric.buildActivity(InterActionInfoActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// Callers only get the activity once share_title is non-empty, so they never read the
		// screen before the post has arrived.
		waitUntil(() -> text(d.getWindow().getDecorView(), R.id.share_title).length() > 0);
		return d;
	}

	/** Whether the view shows a picture from the server (its 64 px images), not a placeholder. */
	static boolean served(ImageView v) {
		Drawable d = v.getDrawable();
		// Only a BitmapDrawable exactly 64 pixels wide counts; a null drawable fails instanceof,
		// and any other drawable or bitmap size returns false.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
	}

	/**
	 * Inflates a new view for the given adapter position, where 0 is the post itself and replies
	 * start at 1, and returns the text of the view with that id; a missing id throws.
	 */
	static String lines(InterActionInfoActivity d, int row, int id) {
		ListView lv = (ListView) d.findViewById(R.id.topic_detail);
		return text(lv.getAdapter().getView(row, null, lv), id);
	}

	@Test
	public void detailShowsThePostAndTakesOneLikePerUser() throws Exception {
		// Uploads the seed dog.png as user 1's photo first, so the author avatar later has a
		// served picture to load.
		HttpURLConnection up = (HttpURLConnection) new URL(
				host() + "YoChongServlet/SimpleUploader?folder=u&fileName=1.png&command=user_photo&id=1").openConnection();
		up.setDoOutput(true);
		try (InputStream png = new URL(host() + "seed/dog.png").openStream(); OutputStream o = up.getOutputStream()) {
			png.transferTo(o);
		}
		// Without a 200 here the avatar wait below could not pass.
		assertEquals(200, up.getResponseCode());

		InterActionInfoActivity d = openPost(1);
		View head = d.getWindow().getDecorView();
		assertEquals("晒晒我家猫", text(head, R.id.share_title));
		View main = ((ListView) d.findViewById(R.id.topic_detail)).getAdapter().getView(0, null, null);
		assertEquals("今天给它洗澡美容了，很乖。", text(main, R.id.info_text_content));
		// Only the label and the first two digits are checked, because the rest of the time
		// varies.
		assertTrue(text(main, R.id.info_send_time).startsWith("时间:20"));
		assertEquals("回复(1)", text(main, R.id.info_text_reply));
		assertEquals("点赞(0)", text(main, R.id.info_read_count));
		assertEquals(1, ((Gallery) main.findViewById(R.id.info_img_list)).getAdapter().getCount());
		// Both pictures load asynchronously, so the test waits for served instead of asserting at
		// once.
		waitUntil(() -> served((ImageView) main.findViewById(R.id.show_top_big_image)));
		waitUntil(() -> served((ImageView) main.findViewById(R.id.show_person_photo)));
		assertEquals("旺财爸爸", lines(d, 1, R.id.topic_answer_title));
		assertEquals("好可爱！", lines(d, 1, R.id.topic_answer_content));

		// The first like raises the count to 1; the second from the same user is refused with a
		// toast, and the count stays at 1.
		main.findViewById(R.id.info_read_count).performClick();
		waitUntil(() -> text(main, R.id.info_read_count).equals("点赞(1)"));
		main.findViewById(R.id.info_read_count).performClick();
		waitUntil(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("点赞(1)", text(main, R.id.info_read_count));

		// The avatar opens the author's profile, passing user 1 as a long extra.
		main.findViewById(R.id.show_person_photo).performClick();
		Intent profile = shadowOf(d).getNextStartedActivity();
		assertEquals(MineInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(1, profile.getLongExtra("id", 0));
	}

	@Test
	public void replyGoesOnTopAndEmptyTextIsIgnored() throws Exception {
		InterActionInfoActivity d = openPost(1);
		View main = ((ListView) d.findViewById(R.id.topic_detail)).getAdapter().getView(0, null, null);
		main.findViewById(R.id.info_text_reply).performClick();
		PopupWindow pw = latestPopup();
		// Sending with an empty answer box leaves the popup showing, so an empty reply is ignored.
		pw.getContentView().findViewById(R.id.answer_sure).performClick();
		assertTrue(pw.isShowing());

		((EditText) pw.getContentView().findViewById(R.id.answer_content)).setText("我也想养一只");
		// The expected time is formatted both before and after sending, because the shown value
		// may roll over while the request runs; either value is accepted.
		String before = FormatUtils.dateView(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		pw.getContentView().findViewById(R.id.answer_sure).performClick();
		assertFalse(pw.isShowing());
		waitUntil(() -> text(main, R.id.info_text_reply).equals("回复(2)"));
		String after = FormatUtils.dateView(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// The new reply takes row 1 and pushes the older reply down to row 2.
		assertEquals("我也想养一只", lines(d, 1, R.id.topic_answer_content));
		String time = lines(d, 1, R.id.topic_answer_time);
		assertTrue(time, time.equals("回复时间: " + before) || time.equals("回复时间: " + after));
		assertEquals("好可爱！", lines(d, 2, R.id.topic_answer_content));
		// Fetching post 1 straight from the server proves the reply was stored, not only shown.
		assertTrue(send("ThemeServlet", "{featureName:'Fetch',id:1}").contains("我也想养一只"));
	}

	@Test
	public void shareHandsThePostToTheShareSheet() {
		InterActionInfoActivity d = openPost(0);
		d.findViewById(R.id.answer_btn).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		// Share wraps an ACTION_SEND intent in a chooser, with the title as subject; only the
		// start of the body text is checked.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("遛狗好去处", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("周末带狗狗去户外散步"));
	}

	@Test
	public void aPostThatFailsToLoadToastsAndCloses() {
		startLoggedIn();
		// An id with no post makes the screen show a failure toast and finish itself.
		InterActionInfoActivity d = Robolectric.buildActivity(InterActionInfoActivity.class,
				new Intent().putExtra("id", 99L)).setup().get();
		waitUntil(d::isFinishing);
		assertEquals("数据加载失败！", ShadowToast.getTextOfLatestToast());
		// share without a post shares nothing
		d.findViewById(R.id.answer_btn).performClick();
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
