/*
 * Exercises the frame's two list pages and the my-lists screens against the app's server. page
 * switches the frame to page 1 or 2 and returns that fragment's YchPullToRefreshListView. row,
 * text and titles read views from its adapter. pull fakes a drag gesture that either reloads or
 * asks for the next page, and labels collects the pull-to-refresh captions so the tests can see
 * the end-of-list marker. send posts JSON to the server directly, so the tests can seed posts and
 * replies and confirm what was stored. idleFor covers cases where nothing visible changes that
 * could be waited on. PostDetailTest reuses these helpers through a static import.
 */
package com.zalralio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalralio.control.YchPullToRefreshListView;
import com.zalralio.feature.interaction.view.InterFragment;
import com.zalralio.feature.me.controller.UserController;
import com.zalralio.feature.normal.interaction.view.InterActionBuildActivity;
import com.zalralio.feature.normal.interaction.view.InterActionInfoActivity;
import com.zalralio.feature.normal.mine.view.MineInfoActivity;
import com.zalralio.feature.normal.mine.view.MineMoreTopicActivity;
import com.zalralio.feature.petguide.view.LossFragment;
import com.zalralio.frame.FrameActivity;
import com.zalralio.frame.config.NetConfig;
import com.zalralio.model.ThemeItem;
import com.zalralio.model.ThemePicturesModel;
import com.zalralio.yochongapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The post lists of pages 1 and 2 and the my-lists screens: search, paging, publishing. */
public class PostsTest extends AppTest {

	/** Shows page 1 (posts) or 2 (loss notices) and returns its list once the first page is in. */
	static YchPullToRefreshListView page(FrameActivity a, int page) {
		// Both pages start from the discovery tab; page 2 also needs the guide tab clicked after
		// it.
		a.findViewById(R.id.rd_discovery_page).performClick();
		if (page == 2) a.findViewById(R.id.rd_guide_page).performClick();
		// Idling the main looper runs the pending fragment transaction, so the fragment manager
		// holds the page's fragment before the search below.
		ShadowLooper.idleMainLooper();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// && binds tighter than ||, so this reads as (InterFragment and page 1) or
			// (LossFragment and page 2).
			if (f instanceof InterFragment && page == 1 || f instanceof LossFragment && page == 2) {
				YchPullToRefreshListView l = (YchPullToRefreshListView) f.getView().findViewById(R.id.list_interaction);
				// Returns only once the first page has rows; an empty list on the server would
				// keep this wait going.
				waitUntil(() -> l.getTargetAdapter().getCount() > 0);
				return l;
			}
		}
		// Reached only when no fragment of the asked page is attached, including for any page
		// other than 1 or 2.
		throw new AssertionError("no page " + page);
	}

	static View row(YchPullToRefreshListView l, int i) {
		ListView lv = l.getRefreshableView();
		// Adds the header count to turn an adapter index into a ListView position, and passes no
		// view to reuse, so each call builds a row from the current data.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static String text(View v, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// view does not contain it.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<String> titles(YchPullToRefreshListView l) {
		List<String> t = new ArrayList<>();
		// Counts come from the target adapter, without headers; row adds the header offset itself.
		for (int i = 0; i < l.getTargetAdapter().getCount(); i++) t.add(text(row(l, i), R.id.sender_content_title));
		return t;
	}

	/** Drags the list down (reload) or, scrolled to its end, up (next page). */
	static void pull(YchPullToRefreshListView l, boolean up) {
		ListView lv = l.getRefreshableView();
		// Going up selects the last data row, so the list sits at its end; going down selects
		// position 0, the top. For example, 10 rows with one header and one footer give a count of
		// 12 and select position 10.
		lv.setSelection(up ? lv.getCount() - 1 - lv.getFooterViewsCount() : 0);
		// Measure and layout at the current bounds apply the selection to the child positions
		// before the gesture is judged.
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		long t = SystemClock.uptimeMillis();
		// Thirty moves of 20 px drag 600 px from y=300, ending at y=-300 when going up or y=900
		// when going down.
		int step = up ? -20 : 20;
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		for (int i = 1; i <= 30; i++) {
			// Each move is 10 ms after the last, and the UP comes at 400 ms, after the final move
			// at 300 ms.
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 300 + step * i, 0));
		}
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, 300 + step * 30, 0));
		// Fails right away if the drag did not start a refresh, for example when the list was not
		// at the needed edge.
		assertTrue(l.isRefreshing());
	}

	/** The labels the list's loading views hold. */
	static List<String> labels(View v) {
		List<String> found = new ArrayList<>();
		// Matches the library's caption id and then recurses through every child, so captions of
		// all loading views in the tree are found.
		if (v.getId() == com.handmark.pulltorefresh.library.R.id.pull_to_refresh_text) found.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(labels(((ViewGroup) v).getChildAt(i)));
		return found;
	}

	/** The server stand-in's address, as the app's setting names it. */
	static String host() {
		return "http://127.0.0.1:" + new NetConfig().getPort() + "/";
	}

	/** A request straight to the server stand-in, as another phone would send it. */
	static String send(String servlet, String json) throws Exception {
		// The body is written in UTF-8 because the JSON carries Chinese text. The output stream is
		// closed before the response is read.
		HttpURLConnection c = (HttpURLConnection) new URL(host() + "YoChongServlet/" + servlet).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// The whole response is decoded in UTF-8; an error status makes getInputStream throw
		// instead of returning a body.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static PopupWindow latestPopup() {
		// Returns the popup the last action opened, which may already be dismissed; callers check
		// isShowing themselves.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Runs the main looper for ms milliseconds of real time, for answers that change nothing. */
	static void idleFor(long ms) throws InterruptedException {
		// Uses the wall clock and checks no condition, so it always takes the full time.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// Sleeping 20 ms between idles gives background answers time to be posted to the
			// looper before the next idle.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	@Test
	public void listsShowRowsAndOpenThePostTheAuthorAndThePictures() {
		FrameActivity a = startLoggedIn();
		YchPullToRefreshListView posts = page(a, 1);
		// Seeded post 2 comes before post 1; row 0 has a middle picture and row 1 has none.
		assertEquals(List.of("遛狗好去处", "晒晒我家猫"), titles(posts));
		View r = row(posts, 0);
		assertEquals("旺财爸爸", text(r, R.id.sender_nick));
		assertEquals("浏览(0)", text(r, R.id.readcount_label));
		assertEquals("回复(1)", text(row(posts, 1), R.id.repeatcount_label));
		assertEquals(View.VISIBLE, r.findViewById(R.id.imagemiddle).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.imageright).getVisibility());
		assertEquals(View.GONE, row(posts, 1).findViewById(R.id.imagemiddle).getVisibility());

		ListView lv = posts.getRefreshableView();
		// Row 0 opens post 2, and its avatar opens user 2's profile; both pass the id as a long
		// extra.
		lv.performItemClick(r, lv.getHeaderViewsCount(), 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(InterActionInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getLongExtra("id", 0));
		r.findViewById(R.id.sender_photo).performClick();
		open = shadowOf(a).getNextStartedActivity();
		assertEquals(MineInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getLongExtra("id", 0));

		// The middle picture opens a popup pager over the post's two pictures, starting at item 1.
		r.findViewById(R.id.imagemiddle).performClick();
		PopupWindow slide = latestPopup();
		assertTrue(slide.isShowing());
		ViewPager pager = (ViewPager) slide.getContentView().findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// with no first picture, the middle one is the first the gallery holds
		((ThemeItem) posts.getTargetAdapter().getList().get(0)).getPictures().add(0, new ThemePicturesModel(""));
		// The popup is dismissed and row 0 rebuilt so the tap uses the changed picture list.
		slide.dismiss();
		row(posts, 0).findViewById(R.id.imagemiddle).performClick();
		assertEquals(0, ((ViewPager) latestPopup().getContentView().findViewById(R.id.pager)).getCurrentItem());

		YchPullToRefreshListView losses = page(a, 2);
		assertEquals(List.of("寻找走失的小狗"), titles(losses));
		// The prize appears with two decimals inside the label, and the publisher gets a prefix.
		assertEquals("报酬( 500.00 )", text(row(losses, 0), R.id.prize));
		assertEquals("发布人: 旺财爸爸", text(row(losses, 0), R.id.sender_nick));
		// a row used again for a publisher without a photo no longer shows the last one's
		ThemeItem notice = (ThemeItem) losses.getTargetAdapter().getList().get(0);
		// A photo path makes the row load a served picture first. Handing the same view back as
		// the view to reuse, with the photo set to null, then shows that it is cleared and not
		// left over.
		notice.setPhoto("seed/dog.png");
		View shown = row(losses, 0);
		waitUntil(() -> PostDetailTest.served((ImageView) shown.findViewById(R.id.sender_photo)));
		notice.setPhoto(null);
		ListView llv = losses.getRefreshableView();
		llv.getAdapter().getView(llv.getHeaderViewsCount(), shown, llv);
		assertFalse(PostDetailTest.served((ImageView) shown.findViewById(R.id.sender_photo)));
	}

	@Test
	public void searchFiltersTheListOfTheShownPage() {
		FrameActivity a = startLoggedIn();
		YchPullToRefreshListView posts = page(a, 1);
		// The search popup reuses the answer_content box and answer_sure button; confirming closes
		// it, and the shown page narrows to the one matching post.
		a.findViewById(R.id.ibtn_title_search).performClick();
		((EditText) latestPopup().getContentView().findViewById(R.id.answer_content)).setText("猫");
		latestPopup().getContentView().findViewById(R.id.answer_sure).performClick();
		assertFalse(latestPopup().isShowing());
		waitUntil(() -> posts.getTargetAdapter().getCount() == 1);
		assertEquals(List.of("晒晒我家猫"), titles(posts));

		a.findViewById(R.id.ibtn_title_search).performClick();
		EditText box = (EditText) latestPopup().getContentView().findViewById(R.id.answer_content);
		// The box keeps the last query when it is reopened; clearing it and confirming brings both
		// posts back.
		assertEquals("猫", box.getText().toString());
		box.setText("");
		latestPopup().getContentView().findViewById(R.id.answer_sure).performClick();
		waitUntil(() -> posts.getTargetAdapter().getCount() == 2);
	}

	@Test
	public void pagingAsksForRowOffsetsAndMarksTheEnd() throws Exception {
		// 23 new posts plus the 2 seeded make 25, so pages of 10 load as 10, 20 and then 25.
		for (int i = 1; i <= 23; i++)
			send("ThemeServlet", "{featureName:'Create',model:{title:'帖" + i + "',etext:'内容',publishuser:1}}");
		FrameActivity a = startLoggedIn();
		YchPullToRefreshListView l = page(a, 1);
		assertEquals(10, l.getTargetAdapter().getCount());
		String end = a.getString(R.string.home_request_not_more_page);

		pull(l, true);
		waitUntil(() -> !l.isRefreshing());
		List<String> t = titles(l);
		assertEquals(20, t.size());
		// The newest post is first: 帖23 sits at index 0, so index 10 holds 帖13 and index 19 holds
		// 帖4, which shows the second page starts at offset 10.
		assertEquals("帖13", t.get(10));
		assertEquals("帖4", t.get(19));
		// After a full page the end caption is not shown.
		assertFalse(labels(l).contains(end));

		pull(l, true);
		waitUntil(() -> !l.isRefreshing());
		// The third page brings only 5 rows (帖3 to 帖1 and the two seeded posts), which is fewer
		// than 10, so the end caption appears.
		assertEquals(25, l.getTargetAdapter().getCount());
		assertEquals("晒晒我家猫", titles(l).get(24));
		assertTrue(labels(l).contains(end));

		// Pulling down reloads from the first page: the list drops back to 10 rows, the post
		// created meanwhile comes first, and the end caption is cleared.
		send("ThemeServlet", "{featureName:'Create',model:{title:'新帖',etext:'内容',publishuser:2}}");
		pull(l, false);
		waitUntil(() -> !l.isRefreshing());
		assertEquals(10, l.getTargetAdapter().getCount());
		assertEquals("新帖", titles(l).get(0));
		assertFalse(labels(l).contains(end));
	}

	@Test
	public void publishFromTheWriteButtonClosesAndReloadsTheList() {
		FrameActivity a = startLoggedIn();
		YchPullToRefreshListView posts = page(a, 1);
		a.findViewById(R.id.ibtn_title_write).performClick();
		// The write button starts the build screen for a result; on page 1 it passes category 1.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, started.intent.getIntExtra("category", 0));
		InterActionBuildActivity b = Robolectric.buildActivity(InterActionBuildActivity.class, started.intent).setup().get();
		assertEquals("发布宠乐帖", text(b.getWindow().getDecorView(), R.id.title_content));
		// The prize field is hidden for an ordinary post.
		assertEquals(View.GONE, b.findViewById(R.id.edt_inter_prize).getVisibility());
		((EditText) b.findViewById(R.id.edt_inter_title)).setText("新来的猫");
		((EditText) b.findViewById(R.id.content_record)).setText("它叫咪咪");
		b.findViewById(R.id.commit_setup).performClick();
		waitUntil(b::isFinishing);
		// The frame is handed the same result code through receiveResult, which makes it reload
		// the list.
		assertEquals(100, shadowOf(b).getResultCode());

		shadowOf(a).receiveResult(started.intent, 100, null);
		// Three rows means the two seeded posts plus the new one, which is placed first.
		waitUntil(() -> posts.getTargetAdapter().getCount() == 3);
		assertEquals("新来的猫", titles(posts).get(0));
		assertEquals("它叫咪咪", text(row(posts, 0), R.id.sender_content));
	}

	@Test
	public void aLossNoticeCarriesItsPrize() {
		FrameActivity a = startLoggedIn();
		YchPullToRefreshListView losses = page(a, 2);
		a.findViewById(R.id.ibtn_title_write).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		InterActionBuildActivity b = Robolectric.buildActivity(InterActionBuildActivity.class, started.intent).setup().get();
		// Started from page 2, the same build screen gets the loss-notice title and keeps the
		// prize field.
		assertEquals("发布走失启示", text(b.getWindow().getDecorView(), R.id.title_content));
		((EditText) b.findViewById(R.id.edt_inter_title)).setText("白猫走失");
		((EditText) b.findViewById(R.id.edt_inter_prize)).setText("88");
		((EditText) b.findViewById(R.id.content_record)).setText("蓝眼睛");
		b.findViewById(R.id.commit_setup).performClick();
		waitUntil(b::isFinishing);

		shadowOf(a).receiveResult(started.intent, 100, null);
		waitUntil(() -> losses.getTargetAdapter().getCount() == 2);
		assertEquals("白猫走失", titles(losses).get(0));
		// A prize of 88 is shown as 88.00.
		assertEquals("报酬( 88.00 )", text(row(losses, 0), R.id.prize));
	}

	@Test
	public void publishSendsNothingWithoutTitleOrTextAndStaysOpenWhenRefused() throws Exception {
		startLoggedIn();
		// Built without an intent, only the checks on the inputs matter here.
		InterActionBuildActivity b = Robolectric.buildActivity(InterActionBuildActivity.class).setup().get();
		EditText title = (EditText) b.findViewById(R.id.edt_inter_title);
		EditText content = (EditText) b.findViewById(R.id.content_record);
		content.setText("只有内容");
		b.findViewById(R.id.commit_setup).performClick();
		// Each refusal is a toast, checked before the next input changes.
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		title.setText("只有标题");
		content.setText("");
		b.findViewById(R.id.commit_setup).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		title.setText("赏金");
		content.setText("有内容");
		((EditText) b.findViewById(R.id.edt_inter_prize)).setText(".");
		b.findViewById(R.id.commit_setup).performClick();
		assertEquals("报酬只能是数字", ShadowToast.getTextOfLatestToast());

		// A title of one space gets no toast check. Instead the test waits a second, sees the
		// screen still open, and asks the server for anything containing 只有. That filter also
		// matches the earlier inputs, so it shows none of these tries was stored.
		title.setText(" ");
		content.setText("标题只有空格");
		b.findViewById(R.id.commit_setup).performClick();
		idleFor(1000);
		assertFalse(b.isFinishing());
		assertEquals("[]", send("ThemeServlet", "{featureName:'FetchList',filter:'只有'}"));
	}

	/** The list of a my-lists screen that the frame started, once its first answer is in. */
	static MineMoreTopicActivity myList(FrameActivity a) {
		// Builds the screen from the intent the frame started last.
		MineMoreTopicActivity m = Robolectric.buildActivity(MineMoreTopicActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		YchPullToRefreshListView l = (YchPullToRefreshListView) m.findViewById(R.id.grid_topic_list);
		// Waits until the first load has finished and the adapter has a list, which may be empty.
		waitUntil(() -> !l.isRefreshing() && l.getTargetAdapter().getList() != null);
		return m;
	}

	@Test
	public void mySharesListMyPostsAndItsNewButtonPublishesAndReloads() {
		FrameActivity a = startLoggedIn();
		// The mine tab and then its share entry open the logged-in user's posts, which are empty
		// at first.
		a.findViewById(R.id.rd_mine_page).performClick();
		a.findViewById(R.id.mine_send_share).performClick();
		MineMoreTopicActivity m = myList(a);
		YchPullToRefreshListView l = (YchPullToRefreshListView) m.findViewById(R.id.grid_topic_list);
		assertEquals("我的分享列表", text(m.getWindow().getDecorView(), R.id.title_content));
		assertEquals(0, l.getTargetAdapter().getCount());

		m.findViewById(R.id.new_btn).performClick();
		IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
		InterActionBuildActivity b = Robolectric.buildActivity(InterActionBuildActivity.class, started.intent).setup().get();
		((EditText) b.findViewById(R.id.edt_inter_title)).setText("我的第一帖");
		((EditText) b.findViewById(R.id.content_record)).setText("你好");
		b.findViewById(R.id.commit_setup).performClick();
		waitUntil(b::isFinishing);
		// Here the result goes to the list screen, not the frame, and that screen reloads its own
		// list.
		shadowOf(m).receiveResult(started.intent, 100, null);
		waitUntil(() -> l.getTargetAdapter().getCount() == 1);
		assertEquals(List.of("我的第一帖"), titles(l));
	}

	@Test
	public void myRepliesAndOneUsersPosts() throws Exception {
		FrameActivity a = startLoggedIn();
		// A reply to post 2 by the logged-in user is stored directly, so the replies list has one
		// entry.
		send("ThemeServlet", "{featureName:'CreateReply',model:{talktext:'去过',themeid:2,userid:"
				+ UserController.getinstance().getUser().getId() + "}}");
		a.findViewById(R.id.rd_mine_page).performClick();
		a.findViewById(R.id.mine_atten_ych).performClick();
		MineMoreTopicActivity m = myList(a);
		assertEquals("我回复分享列表", text(m.getWindow().getDecorView(), R.id.title_content));
		// This list hides the new button.
		assertEquals(View.INVISIBLE, m.findViewById(R.id.new_btn).getVisibility());
		assertEquals(List.of("遛狗好去处"), titles((YchPullToRefreshListView) m.findViewById(R.id.grid_topic_list)));

		// openWindow makes the frame start another my-lists screen, and the next myList call picks
		// up its intent.
		MineMoreTopicActivity.openWindow(a, 3, 2);
		m = myList(a);
		YchPullToRefreshListView l = (YchPullToRefreshListView) m.findViewById(R.id.grid_topic_list);
		assertEquals("更多分享列表", text(m.getWindow().getDecorView(), R.id.title_content));
		assertEquals(List.of("寻找走失的小狗", "遛狗好去处"), titles(l));
		assertEquals("报酬( 500.00 )", text(row(l, 0), R.id.prize));
	}
}
