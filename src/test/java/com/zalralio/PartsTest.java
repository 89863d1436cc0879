/*
 * Exercises parts of the app directly, with bare host activities and hand-made touch events: the
 * WeChat entry activity, the discovery flipper, the paged pull-to-refresh grid, the damped scroll
 * view, the picture line, image upload and the string loader. It also covers the common number,
 * double, JSON and file utilities. Server-backed tests reach the same test server as the app and
 * wait with waitUntil for answers delivered on the main looper. Gestures are built from timed
 * MotionEvents, so their distances and times decide which way a view scrolls or loads.
 */
package com.zalralio;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralterix.library.DoubleUtil;
import com.zalralio.base.YchBaseAdapter;
import com.zalralio.common.DoubleUtils;
import com.zalralio.common.FileUtils;
import com.zalralio.common.JsonUtils;
import com.zalralio.common.NumberUtils;
import com.zalralio.common.UploadRunnable;
import com.zalralio.control.HerImageLine;
import com.zalralio.control.YchPullToRefreshGridView;
import com.zalralio.control.YchPullToRefreshScrollView;
import com.zalralio.control.YchScrollView;
import com.zalralio.feature.petguide.view.DiscoveryFragment;
import com.zalralio.frame.FrameActivity;
import com.zalralio.model.ThemeItem;
import com.zalralio.model.ThemeModel;
import com.zalralio.model.ThemePicturesModel;
import com.zalralio.model.UserModel;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.third.wxapi.WXEntryActivity;
import com.zalralio.yochongapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** The WeChat callback, the common utilities, and the parts nothing in the app calls yet, used as a caller would. */
public class PartsTest extends AppTest {

	static Activity host() {
		// A plain Activity is set up only to give custom views a context and a window.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void touch(View v, int action, long time, float y) {
		// The x position is always 50, and the event time is also passed as the down time for
		// every event in the gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 50, y, 0));
	}

	/** Drags a pull-to-refresh view down (refresh) or up (next page) far enough to let it load. */
	static void pull(View v, boolean up) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, t, 300);
		for (int i = 1; i <= 30; i++) {
			// Thirty moves of 20 px each take the finger 600 px from y 300, upward (negative) to
			// load the next page or downward to refresh.
			touch(v, MotionEvent.ACTION_MOVE, t + i * 10, 300 + (up ? -20 : 20) * i);
		}
		// The finger is lifted at t + 400, after the last move at t + 300, at the far end of the
		// drag.
		touch(v, MotionEvent.ACTION_UP, t + 400, 300 + (up ? -600 : 600));
	}

	@Test
	public void weChatCallbackIsDeclaredAndClosesAtOnce() throws Exception {
		// The WeChat callback must be exported in the manifest so that another app can start it.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), WXEntryActivity.class), 0).exported);
		// Only create() is run. The activity must already be finishing at that point.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
	}

	@Test
	public void discoveryFlipperFollowsTheTopRadioButtons() {
		FrameActivity a = startFrame();
		DiscoveryFragment d = new DiscoveryFragment();
		// The fragment is added without a container, so its view is only built. The frame's top
		// radios still switch its flipper.
		a.getSupportFragmentManager().beginTransaction().add(d, "discovery").commitNow();
		ViewFlipper flipper = (ViewFlipper) d.getView();
		a.findViewById(R.id.rd_near_page).performClick();
		// The flipper's order differs from the pager's: near is child 2, interaction child 1 and
		// guide child 0.
		assertEquals(2, flipper.getDisplayedChild());
		a.findViewById(R.id.rd_interaction_page).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		a.findViewById(R.id.rd_guide_page).performClick();
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void gridLoadsPageByPageUpToTheTotal() {
		Activity a = host();
		YchPullToRefreshGridView grid = new YchPullToRefreshGridView(a);
		a.setContentView(grid);
		List<Integer> pages = new ArrayList<>();
		List<Message> done = new ArrayList<>();
		// The adapter starts with no items, and every row is a TextView showing the post title.
		YchBaseAdapter<ThemeItem> adapter = new YchBaseAdapter<ThemeItem>(a, null) {
			@Override
			public View getView(int i, View v, ViewGroup parent) {
				TextView t = new TextView(a);
				t.setText(getItem(i).getTitle());
				return t;
			}
		};
		// one post a page; the two posts of category 1 are all there is
		grid.initAdapter(adapter, new YchPullToRefreshGridView.ConfigParamListener() {
			public Class getItemClass() {
				return ThemeItem.class;
			}

			public String showEmptyLabel() {
				return "";
			}

			public String getURL() {
				return VolleyFrame.getURL("ThemeServlet");
			}

			public Map<String, String> getMap(int page) {
				pages.add(page);
				Map<String, String> m = new HashMap<>();
				m.put("featureName", "FetchList");
				m.put("category", "1");
				m.put("currentPage", String.valueOf(page));
				m.put("lineCount", "1");
				return m;
			}

			public long getTotalLines() {
				return 2;
			}

			public void sendMessage(Message msg) {
				done.add(msg);
			}
		}, true);
		waitUntil(() -> done.size() == 1);
		assertEquals(List.of("遛狗好去处"), titles(adapter));
		// One of the two lines is loaded, so pulling works in both directions.
		assertEquals(PullToRefreshBase.Mode.BOTH, grid.getMode());

		pull(grid, true);
		waitUntil(() -> done.size() == 2);
		assertEquals(List.of("遛狗好去处", "晒晒我家猫"), titles(adapter));
		// all loaded: only pull-down is left
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, grid.getMode());
		assertEquals(YchPullToRefreshGridView.COMPLETE_STATE, done.get(1).what);
		// The completion message carries the total, 2, as a long.
		assertEquals(2L, done.get(1).obj);

		pull(grid, false);
		waitUntil(() -> done.size() == 3);
		// Pulling down reloads page 0 and replaces the list, so only the first post is left and
		// pulling up is allowed again.
		assertEquals(List.of("遛狗好去处"), titles(adapter));
		assertEquals(PullToRefreshBase.Mode.BOTH, grid.getMode());
		assertEquals(List.of(0, 1, 0), pages);
	}

	static List<String> titles(YchBaseAdapter<ThemeItem> adapter) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			l.add(adapter.getItem(i).getTitle());
		}
		return l;
	}

	@Test
	public void scrollViewPullsPastTheTopWithDampingAndSpringsBack() {
		Activity a = host();
		View content = new View(a);
		// The 1000 px content is taller than the 400 px scroll view, so the view can scroll.
		content.setMinimumHeight(1000);
		YchScrollView scroll = new YchScrollView(a) {
			{
				// as the layout inflater does once the child is in
				addView(content);
				// onFinishInflate is called only after the child is added, because the scroll view
				// finds its content there.
				onFinishInflate();
			}
		};
		List<Integer> seen = new ArrayList<>();
		scroll.setOnScrollListener(seen::add);
		a.setContentView(scroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		touch(scroll, MotionEvent.ACTION_DOWN, t, 100);
		touch(scroll, MotionEvent.ACTION_MOVE, t + 10, 150);
		// 50 px pulled down at the top moves the content by 50 * (360 - 50) / 360
		assertEquals(43, content.getTop());
		touch(scroll, MotionEvent.ACTION_UP, t + 20, 150);
		// Lifting the finger moves the content back to its place and leaves the scroll at the top.
		assertEquals(0, content.getTop());
		assertEquals(0, scroll.getScrollY());
		assertTrue(seen.contains(0));
		// the pull-to-refresh scroll view scrolls one of these
		View inner = new YchPullToRefreshScrollView(a).getRefreshableView();
		assertTrue(inner instanceof YchScrollView);
		assertEquals(R.id.scrollview, inner.getId());
	}

	@Test
	public void imageLineShowsServerPicturesAndDropsThem() {
		Activity a = host();
		HerImageLine line = new HerImageLine(a);
		boolean[] clicked = {false};
		// Each item is a server picture with the given height. The cat has a click listener and
		// the dog has none.
		ImageView cat = line.addItem("seed/cat.png", v -> clicked[0] = true, 80);
		ImageView dog = line.addItem("seed/dog.png", null, 80);
		LinearLayout row = (LinearLayout) line.getChildAt(0);
		assertEquals(2, row.getChildCount());
		assertEquals(80, cat.getLayoutParams().height);
		waitUntil(() -> cat.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cat.getDrawable()).getBitmap().getWidth() == 64);
		cat.performClick();
		assertTrue(clicked[0]);
		// An item added without a listener is not clickable.
		assertFalse(dog.isClickable());
		line.removeItem(cat);
		// Removing the first item moves the next one up to its index in the row.
		assertSame(dog, row.getChildAt(0));
		line.clearItems();
		assertEquals(0, row.getChildCount());
	}

	@Test
	public void uploadRunnableStoresTheFileOnTheServer() throws Exception {
		File picture = File.createTempFile("upload", ".png");
		// The file holds only four bytes, so the upload is checked byte for byte below.
		Files.write(picture.toPath(), new byte[] {1, 2, 3, 4});
		String[] url = {null};
		long[] id = {0};
		// Here the extension is "png" without a dot, and the size passed is the file's four bytes.
		UploadRunnable.uploadImage(new UploadRunnable(1, "sign", 0, "png", 4, picture.getPath()),
				new UploadRunnable.UploadResult() {
					public void upLoadFinish(String imageUrl, long imageId) {
						url[0] = imageUrl;
						id[0] = imageId;
					}

					public void upLoadError(String str) {
						fail(str);
					}
				});
		waitUntil(() -> url[0] != null);
		// The URL ends with the first constructor argument and the returned id:
		// /upload/1/<id>.png.
		assertTrue(url[0], url[0].endsWith("/upload/1/" + id[0] + ".png"));
		assertArrayEquals(new byte[] {1, 2, 3, 4}, new URL(url[0]).openStream().readAllBytes());
	}

	@Test
	public void loadStringPostsTheJsonAndReadsTheAnswer() throws Exception {
		// The JSON is posted to a picture URL. The answer read as text contains "PNG" from the PNG
		// file signature.
		assertTrue(VolleyFrame.loadString(VolleyFrame.getImageUrl("seed/cat.png"), new JSONObject("{a:1}")).contains("PNG"));
	}

	@Test
	public void doublesRoundHalfUpOnTheirDecimalValue() {
		// both copies: 0.1 + 0.2 is 0.3, 1.005 is taken as written, halves go away from zero, null is 0
		assertEquals(0.3, DoubleUtil.add(0.1, 0.2, (short) 2), 0);
		// DoubleUtil and DoubleUtils are called in pairs because the two must give the same
		// results.
		assertEquals(0.3, DoubleUtils.add(0.1, 0.2, (short) 2), 0);
		assertEquals(1.01, DoubleUtil.multiply(1.005, 1.0, (short) 2), 0);
		assertEquals(1.01, DoubleUtils.multiply(1.005, 1.0, (short) 2), 0);
		assertEquals(-1.01, DoubleUtil.subtract((Double) null, 1.005, (short) 2), 0);
		assertEquals(-1.01, DoubleUtils.subtract((Double) null, 1.005, (short) 2), 0);
		// 2 / 3 is 0.666…, which rounds to 0.67 at two places.
		assertEquals(0.67, DoubleUtil.divide(2.0, 3.0, (short) 2), 0);
		assertEquals(0.67, DoubleUtils.divide(2.0, 3.0, (short) 2), 0);
		assertEquals("2.50", DoubleUtil.doubleToString(2.5, (short) 2));
		// 1.25 at one place is exactly halfway and goes up to 1.3.
		assertEquals(1.3, DoubleUtil.getValueof(1.25, (short) 1), 0);
		assertEquals(1.3, DoubleUtils.getValueof(1.25, (short) 1), 0);
		assertEquals("0.00", DoubleUtils.doubleToString(null, (short) 2));
		// null counts as 0, and -0.0 counts as equal to it.
		assertTrue(DoubleUtil.isEqual(null, 0.0) && DoubleUtils.isEqual(null, -0.0));
		assertNull(DoubleUtils.nullIfZero(0.0));
		// A comma decimal separator is not a double, and a null string is not one either.
		assertFalse(DoubleUtil.isDouble("1,5") || DoubleUtils.isDouble(null));
	}

	@Test
	public void numbersCountNullAsZeroAcrossIntegerTypes() {
		// null counts as zero, even against a Long.
		assertTrue(NumberUtils.isEqual((Integer) null, Long.valueOf(0)));
		// Integer types of different widths are compared by value.
		assertTrue(NumberUtils.isEqual((Object) (short) 3, (Object) 3L));
		// An integer never equals a floating-point number of the same value.
		assertFalse(NumberUtils.isEqual((Object) 3, (Object) 3.0));
		// Two nulls passed as Object are not equal.
		assertFalse(NumberUtils.isEqual((Object) null, (Object) null));
		assertNull(NumberUtils.nullIfZero(Long.valueOf(0)));
		assertEquals(0, NumberUtils.getValueof((Short) null));
		assertTrue(NumberUtils.isNullOrZero((Double) null));
	}

	@Test
	public void jsonUtilsTurnsBeansWithListsIntoJsonAndBack() throws Exception {
		ThemeModel m = new ThemeModel();
		m.setTitle("标题");
		m.setPublishuser(7);
		m.setPrize(12.5);
		m.setPictures(new ArrayList<>(List.of(new ThemePicturesModel("a.png"), new ThemePicturesModel("b.png"))));
		JSONObject json = JsonUtils.toJSON(m, null);
		// toJSON records the bean's class name, and toBean uses it to pick the class.
		assertEquals(ThemeModel.class.getName(), json.getString(JsonUtils.CLASSNAME));
		ThemeModel back = (ThemeModel) JsonUtils.toBean(json, ThemeModel.class, null);
		assertEquals("标题", back.getTitle());
		assertEquals(7, back.getPublishuser());
		assertEquals(12.5, back.getPrize(), 0);
		assertEquals("b.png", back.getPictures().get(1).getPicpath());

		// as the server answers: no class names, numbers as text, "null" and "" leave the field alone
		ThemeModel answer = (ThemeModel) JsonUtils.toBean(new JSONObject(
				"{title:'t', etext:'null', mainpicpath:'', prize:'3', pictures:[{picpath:'c.png'}]}"), ThemeModel.class, null);
		assertNull(answer.getEtext());
		assertNull(answer.getMainpicpath());
		assertEquals(3.0, answer.getPrize(), 0);
		assertEquals("c.png", answer.getPictures().get(0).getPicpath());

		// as the app sends a model: plain fields, lists as arrays of objects
		JSONObject sent = JsonUtils.fromBean(m, null);
		assertFalse(sent.has(JsonUtils.CLASSNAME));
		assertEquals("a.png", sent.getJSONArray("pictures").getJSONObject(0).getString("picpath"));

		// a class name that is not the list's element type is not loaded; a number that does not parse is that field's error
		List<String> errors = new ArrayList<>();
		// publishuser "7.5" does not parse as an integer, and the picture's class name is not
		// ThemePicturesModel.
		ThemeModel odd = (ThemeModel) JsonUtils.toBean(new JSONObject("{title:'t', publishuser:'7.5', pictures:[{className:'"
				+ ThemeItem.class.getName() + "', picpath:'d.png'}]}"), ThemeModel.class, errors);
		assertEquals("t", odd.getTitle());
		assertNull(odd.getPictures());
		// Each of the two bad fields adds one error and is skipped, while title is still read.
		assertEquals(errors.toString(), 2, errors.size());
	}

	/**
	 * A bean with a map, a date and an Object field, to test the types ThemeModel does not carry.
	 */
	public static class Note {
		private Map<String, Integer> counts;
		private Date when;
		private Object extra;

		public Map<String, Integer> getCounts() { return counts; }
		public void setCounts(Map<String, Integer> counts) { this.counts = counts; }
		public Date getWhen() { return when; }
		public void setWhen(Date when) { this.when = when; }
		public Object getExtra() { return extra; }
		public void setExtra(Object extra) { this.extra = extra; }
	}

	@Test
	public void jsonUtilsCarryMapsAndDatesBack() throws Exception {
		Note n = new Note();
		n.setCounts(new HashMap<>(Map.of("walks", 2)));
		n.setWhen(new Date(1765877400123L));
		JSONObject sent = JsonUtils.fromBean(n, null);
		assertEquals(2, sent.getJSONObject("counts").getInt("walks"));
		Note back = (Note) JsonUtils.toBean(sent, Note.class, null);
		assertEquals(Integer.valueOf(2), back.getCounts().get("walks"));
		// The date comes back with its milliseconds.
		assertEquals(n.getWhen(), back.getWhen());

		UserModel u = new UserModel();
		u.setRegisterdate(n.getWhen());
		assertEquals(n.getWhen(), ((UserModel) JsonUtils.toBean(JsonUtils.toJSON(u, null), UserModel.class, null)).getRegisterdate());
		// The date text is parsed with the pattern yyyy-MM-dd HH:mm:ss, as the server sends it.
		u.fromJson(new JSONObject("{registerdate:'2026-12-16 09:30:00'}"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-16 09:30:00"), u.getRegisterdate());

		// a map that is not an object is an error of its own, and a field of any type is read
		List<String> errors = new ArrayList<>();
		Note odd = (Note) JsonUtils.toBean(new JSONObject("{counts:'none', extra:{}, when:'2026-12-16 09:30:00'}"), Note.class, errors);
		// The one error is the counts field given as a string. The empty object is still read into
		// the Object field, and the date text is parsed.
		assertEquals(1, errors.size());
		assertNotNull(odd.getExtra());
		assertEquals(u.getRegisterdate(), odd.getWhen());
	}

	@Test
	public void fileUtilsReadWholeCharactersKeepTargetsAndReportFailedWrites() throws Exception {
		File dir = Files.createTempDirectory("files").toFile();
		File text = new File(dir, "text.txt");
		// Every 'a' takes one byte and each Chinese character three in UTF-8. The first character
		// takes bytes 3071 to 3073, across the 3072 = 3 × 1024 mark, so a reader working in 1 KiB
		// blocks would split it.
		String content = "a".repeat(3071) + "宠物伴侣";
		Files.write(text.toPath(), content.getBytes(StandardCharsets.UTF_8));
		assertEquals(content, FileUtils.readFile(text));

		File copy = new File(dir, "copy.txt");
		Files.write(copy.toPath(), new byte[] {1});
		// With false the existing target is kept and its single byte stays.
		FileUtils.copyfile(text, copy, false);
		assertArrayEquals(new byte[] {1}, Files.readAllBytes(copy.toPath()));
		FileUtils.copyfile(text, copy, true);
		assertEquals(content, FileUtils.readFile(copy));

		// java.lang.Object is not Serializable. The write reports false instead of throwing.
		assertFalse(FileUtils.writeObjectToFile(dir.getPath(), "object", new Object()));
	}
}
