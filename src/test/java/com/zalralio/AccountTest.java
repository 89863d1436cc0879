/*
 * Robolectric tests of the account flows against the local server from AppTest: creating and
 * restoring the user, the home counts, the nearby list and its title-bar search, another user's
 * profile, editing basic info, and a stopped server. Each test drives real activities and calls
 * waitUntil to run the main looper until the answers are delivered. newProcess and restartFrame
 * drop in-memory state while files stay, and with two seeded users a newly created user is id 3,
 * account 100003.
 */
package com.zalralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalralio.common.FileUtils;
import com.zalralio.control.YchPullToRefreshListView;
import com.zalralio.exception.YchFileException;
import com.zalralio.control.YchViewPager;
import com.zalralio.feature.me.controller.UserController;
import com.zalralio.feature.normal.interaction.view.InterActionInfoActivity;
import com.zalralio.feature.normal.mine.view.MineBasicActivity;
import com.zalralio.feature.normal.mine.view.MineInfoActivity;
import com.zalralio.feature.normal.mine.view.MineMoreTopicActivity;
import com.zalralio.frame.FrameActivity;
import com.zalralio.frame.config.NetConfig;
import com.zalralio.model.UserModel;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.service.ImageRunnable;
import com.zalralio.yochongapp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.AppServer;

/**
 * Login, home counts, people nearby, profile, mine page and basic info.
 */
public class AccountTest extends AppTest {

	/**
	 * Drops the in-memory user and welcome state, then starts the app again, so the next start can
	 * only know what files or the server tell it.
	 */
	private static FrameActivity restartFrame() throws Exception {
		newProcess();
		return startFrame();
	}

	private static UserModel user() {
		return UserController.getinstance().getUser();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Wraps the checked YchFileException in an AssertionError so this can be called inside
	 * waitUntil lambdas.
	 */
	private static String config() {
		try {
			return FileUtils.readConfig(UserController.UserConfig);
		} catch (YchFileException e) {
			throw new AssertionError(e);
		}
	}

	/** A picture file of the given size, as the photo wall hands back. */
	private static String picture(String name, int w, int h) throws Exception {
		// Written to the app's cache directory as a blank PNG, so only its width and height
		// identify it later.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/**
	 * Checking the exact size lets a wait tell the test's picture from whatever is shown before it
	 * arrives.
	 */
	private static boolean shows(ImageView view, int w, int h) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == w
				&& ((BitmapDrawable) d).getBitmap().getHeight() == h;
	}

	@Test
	public void firstStartCreatesTheUserAndTheNextStartRestoresIt() throws Exception {
		startFrame();
		// The user is created by a server call after start, so the test waits instead of reading
		// it right after startFrame.
		waitUntil(() -> user() != null);
		UserModel created = user();
		assertEquals(3, created.getId());
		assertEquals(100003, created.getAccount());
		assertTrue(config().contains("\"id\":3"));

		// restartFrame leaves the config file in place, so this start is expected to read the user
		// from it.
		restartFrame();
		waitUntil(() -> user() != null);
		assertEquals(created.getId(), user().getId());
		assertEquals(created.getAccount(), user().getAccount());
		// no second Create: the server still holds the two seeded users and this one
		AtomicReference<JSONArray> users = new AtomicReference<>();
		// No error listener is given, so a failed call shows only as the wait below timing out.
		VolleyFrame.LoadJSONArray("POST", UserController.getinstance().getDefaultParam("FetchNears"),
				VolleyFrame.getURL("LoginServlet"), users::set, null);
		waitUntil(() -> users.get() != null);
		assertEquals(3, users.get().length());
	}

	/** The pet photo, uploaded and shown at the next start, is ImagesTest's. */
	@Test
	public void homeShowsTheCountsFromTheServer() {
		FrameActivity activity = startFrame();
		// Only othercount is awaited, so the other count fields are expected to be filled by the
		// same answer.
		waitUntil(() -> text(activity, R.id.othercount).equals("1"));
		// seeded posts: one on grooming, one on an outing, one other
		assertEquals("0", text(activity, R.id.eatcount));
		assertEquals("1", text(activity, R.id.actioncount));
		assertEquals("1", text(activity, R.id.beautycount));
	}

	/** The title bar's search: types text, confirms; answers what the box showed first. */
	static String search(FrameActivity activity, String text) {
		activity.findViewById(R.id.ibtn_title_search).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView box = (TextView) popup.getContentView().findViewById(R.id.answer_content);
		String shown = box.getText().toString();
		box.setText(text);
		popup.getContentView().findViewById(R.id.answer_sure).performClick();
		assertFalse(popup.isShowing());
		return shown;
	}

	@Test
	public void nearbyListsUsersSearchesFromTheTitleBarAndOpensTheProfile() throws Exception {
		FrameActivity activity = startFrame();
		waitUntil(() -> user() != null);
		((YchViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3, false);
		ListView list = ((YchPullToRefreshListView) activity.findViewById(R.id.list_nears)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter with header views, so counts come from the
		// wrapped adapter and row positions are offset by getHeaderViewsCount().
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// Three rows: the two seeded users and the one created at start.
		waitUntil(() -> rows.getWrappedAdapter().getCount() == 3);

		// a search nobody matches empties the list; the next search starts from its text
		assertEquals("", search(activity, "无此人"));
		waitUntil(() -> rows.getWrappedAdapter().getCount() == 0);
		assertEquals("无此人", search(activity, "旺财"));
		// One match remains, the seeded user with id 2 and account 100002, checked field by field
		// below.
		waitUntil(() -> rows.getWrappedAdapter().getCount() == 1);
		View row = rows.getView(list.getHeaderViewsCount(), null, list);
		assertEquals("昵　称: 旺财爸爸 ( 男 )", ((TextView) row.findViewById(R.id.near_name)).getText().toString());
		assertEquals("约宠号:100002", ((TextView) row.findViewById(R.id.user_account)).getText().toString());
		assertEquals("宠物类型: 狗", ((TextView) row.findViewById(R.id.pet_type)).getText().toString());
		assertEquals("无定位", ((TextView) row.findViewById(R.id.distance_descr)).getText().toString());

		// The click position carries the same header offset used to fetch the row, and opens that
		// user's profile with the id as a long extra.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(MineInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(2, profile.getLongExtra("id", 0));
	}

	@Test
	public void profileShowsTheUserPostsMoreAndThePhotoFullScreen() throws Exception {
		// user 2 gets a photo, and user 1 likes one of their posts
		AtomicReference<String> uploaded = new AtomicReference<>();
		// Both callbacks set uploaded, so the wait ends on failure too and the assertion then
		// shows the error text.
		ImageRunnable.addQueue(new ImageRunnable("face", "two.png", picture("two.png", 9, 5), "command=user_photo&id=2",
				new ImageRunnable.UploaderCallBack() {
					public void Success(String response) {
						uploaded.set(response);
					}

					public void Error(int code, String response) {
						uploaded.set("error " + response);
					}
				}));
		// The like from user 1 on user 2's post is what user_agreeCount later shows.
		JSONObject like = UserController.getinstance().getDefaultParam("AgreeTheme").put("id", 2).put("user", 1);
		AtomicReference<JSONObject> liked = new AtomicReference<>();
		VolleyFrame.LoadJSONObject("POST", VolleyFrame.getURL("ThemeServlet"), like, liked::set, null);
		waitUntil(() -> uploaded.get() != null && liked.get() != null);
		assertEquals("face/two.png", uploaded.get());

		MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class).putExtra("id", 2L)).setup().get();
		// Taken right after setup, this is the dialog shown while loading; it must be closed once
		// the data arrives.
		Dialog wait = ShadowDialog.getLatestDialog();
		// The more link carries the post count, so its text signals that the user's posts have
		// loaded.
		waitUntil(() -> text(info, R.id.more_list_topic).startsWith("更多(2)"));
		assertFalse(wait.isShowing());
		assertEquals("昵　称: 旺财爸爸", text(info, R.id.ych_nick));
		assertEquals("约宠号: 100002", text(info, R.id.ych_number));
		assertEquals("宠　物: 狗", text(info, R.id.user_pet));
		assertEquals("积赞:1", text(info, R.id.user_agreeCount));
		// newest post first; two posts fill the first row only
		assertEquals("寻找走失的小狗", text(info, R.id.topic_item_panel_label1));
		assertEquals("遛狗好去处", text(info, R.id.topic_item_panel_label2));
		assertEquals(View.GONE, info.findViewById(R.id.no_data_label).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.topic_item_panel2).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.line2).getVisibility());

		info.findViewById(R.id.topic_item_panel2).performClick();
		Intent post = shadowOf(info).getNextStartedActivity();
		assertEquals(InterActionInfoActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(2, post.getLongExtra("id", 0));
		info.findViewById(R.id.more_list_topic).performClick();
		Intent more = shadowOf(info).getNextStartedActivity();
		assertEquals(MineMoreTopicActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(3, more.getLongExtra("types", 0));
		assertEquals(2, more.getLongExtra("userId", 0));

		ImageView photo = (ImageView) info.findViewById(R.id.show_person_photo);
		// The profile photo comes back through the image path after the upload, so the test waits
		// for the 9×5 bitmap it sent.
		waitUntil(() -> shows(photo, 9, 5));
		photo.performClick();
		// Clicking the photo opens a popup whose content view is an ImageView with the same
		// bitmap.
		PopupWindow full = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(full.isShowing());
		assertTrue(shows((ImageView) full.getContentView(), 9, 5));
		// back closes the picture first, then the screen
		info.finish();
		assertFalse(full.isShowing());
		assertFalse(info.isFinishing());
		info.finish();
		assertTrue(info.isFinishing());
	}

	@Test
	public void minePageShowsTheUserAndSavedBasicInfoComesBack() throws Exception {
		// before any user is in, the screen opens without one and save just closes it
		MineBasicActivity none = Robolectric.buildActivity(MineBasicActivity.class).setup().get();
		assertEquals("约宠号：[xxxxx]", text(none, R.id.pet_account));
		none.findViewById(R.id.commit_basic).performClick();
		assertTrue(none.isFinishing());

		FrameActivity activity = startFrame();
		waitUntil(() -> user() != null);
		((YchViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4, false);
		assertEquals("[没设昵称]", text(activity, R.id.mine_name));
		assertEquals("100003", text(activity, R.id.mine_nunmber));

		activity.findViewById(R.id.mine_basic_edit).performClick();
		// The edit button starts MineBasicActivity for a result; the captured intent builds that
		// screen here and reopens it after the restart.
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		MineBasicActivity basic = Robolectric.buildActivity(MineBasicActivity.class, edit).setup().get();
		assertEquals("约宠号：100003", text(basic, R.id.pet_account));
		assertEquals("", text(basic, R.id.basic_nick));
		assertEquals("[没设昵称]", ((TextView) basic.findViewById(R.id.basic_nick)).getHint().toString());
		((TextView) basic.findViewById(R.id.basic_nick)).setText("阿花");
		((TextView) basic.findViewById(R.id.basic_phone)).setText("13800000000");
		((TextView) basic.findViewById(R.id.basic_birthday)).setText("3");
		((TextView) basic.findViewById(R.id.basic_email)).setText("a@b.cn");
		((TextView) basic.findViewById(R.id.basic_maxim)).setText("兔子");
		((RadioButton) basic.findViewById(R.id.rd_bay)).setChecked(true);
		basic.findViewById(R.id.commit_basic).performClick();
		assertTrue(basic.isFinishing());
		// The mine page shows the new nickname even for RESULT_CANCELED with no data, so its
		// update does not depend on what the edit screen returns.
		shadowOf(activity).receiveResult(edit, Activity.RESULT_CANCELED, null);
		assertEquals("阿花", text(activity, R.id.mine_name));
		// The config file is awaited because its write need not be finished when the screen
		// closes.
		waitUntil(() -> config().contains("阿花"));

		// next start: the saved values, and the server's copy once it answers
		FrameActivity again = restartFrame();
		waitUntil(() -> user() != null);
		((YchViewPager) again.findViewById(R.id.pager)).setCurrentItem(4, false);
		assertEquals("阿花", text(again, R.id.mine_name));
		UserModel restored = user();
		MineBasicActivity reopened = Robolectric.buildActivity(MineBasicActivity.class, edit).setup().get();
		assertEquals("阿花", text(reopened, R.id.basic_nick));
		assertEquals("13800000000", text(reopened, R.id.basic_phone));
		assertEquals("3", text(reopened, R.id.basic_birthday));
		assertEquals("a@b.cn", text(reopened, R.id.basic_email));
		assertEquals("兔子", text(reopened, R.id.basic_maxim));
		assertTrue(((RadioButton) reopened.findViewById(R.id.rd_bay)).isChecked());
		// The user object is replaced once the server's copy arrives; rd_bay comes back as sex 1
		// and the birthday field's 3 as age 3.
		waitUntil(() -> user() != restored);
		assertEquals("13800000000", user().getMobile());
		assertEquals(1, user().getSex());
		assertEquals(3, user().getAge());
	}

	/** Connection errors the app has collected in this test. */
	private static long connectionErrors() {
		// Counted rather than flagged, so each failed call adds one and the waits below can tell
		// the login failure from the profile failure.
		return ShadowLog.getLogsForTag("YchException").stream().filter(l -> l.msg.contains("ConnectException")).count();
	}

	@Test
	public void withTheServerDownErrorsAreCollectedAndTheNextStartCreatesTheUser() throws Exception {
		// With the server stopped every call fails to connect; login() is called directly since no
		// activity is started.
		server.stop();
		UserController.getinstance().login();
		waitUntil(() -> connectionErrors() == 1);
		assertNull(user());
		assertEquals("", config());

		MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class).putExtra("id", 1L)).setup().get();
		// The dialog must also close when the load fails, not only on success.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertNotNull(wait);
		waitUntil(() -> connectionErrors() == 2);
		assertFalse(wait.isShowing());
		assertEquals(View.VISIBLE, info.findViewById(R.id.no_data_label).getVisibility());
		assertEquals("", text(info, R.id.ych_nick));

		// Restarted on the same port and stored in server, so stopServer stops this instance after
		// the test.
		server = AppServer.start(Integer.parseInt(new NetConfig().getPort()));
		startFrame();
		waitUntil(() -> user() != null);
		// Nothing was created while the server was down, so this start creates the user, again as
		// id 3.
		assertEquals(3, user().getId());
	}
}
