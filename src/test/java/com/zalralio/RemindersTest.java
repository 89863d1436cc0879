/*
 * Drives the reminder screens end to end under Robolectric. The home buttons open a list activity
 * for each reminder type, and the list switches, removes and opens rows in the detail screen. The
 * detail screen saves, records, picks and restores voices, and the service's refresh and fired
 * alarms schedule and play reminders. After each step the tests read the stored reminders back
 * through CoreBroadCast.readAlerm and check them against the alarm manager shadow with
 * assertEarliestScheduled, so the store and the single scheduled reminder alarm must always agree.
 * Media players are captured as they are created so their playback state can be followed, and
 * PickedFiles answers the content lookup a picked audio file goes through.
 */
package com.zalralio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralio.common.FileUtils;
import com.zalralio.common.PreferenceUtils;
import com.zalralio.feature.normal.setup.controller.CoreBroadCast;
import com.zalralio.feature.normal.setup.view.SetupDetailActivity;
import com.zalralio.feature.normal.setup.view.SetupListActivity;
import com.zalralio.frame.FrameActivity;
import com.zalralio.model.SetupSnapModel;
import com.zalralio.service.YchService;
import com.zalralio.yochongapp.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RemindersTest extends AppTest {

	/**
	 * Shadows of every MediaPlayer created during one test, in creation order, so the last entry
	 * is the player the latest action started.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void recordMediaPlayers() {
		// Every media source reports a 1000 ms duration, so a started player completes once the
		// main looper idles past 1000 ms; the 1100 ms and 2100 ms idles below are measured against
		// this.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Set before each test so players created by the activities, the service or the broadcast
		// all land in this test instance's list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The intent HomeFragment.openWindow sends for a type. */
	private static SetupListActivity openList(String type) {
		// setup runs create, start and resume, so the list has loaded its reminders by the time it
		// is returned.
		return Robolectric.buildActivity(SetupListActivity.class, listIntent(type)).setup().get();
	}

	/**
	 * Only the ntype extra depends on the argument; the title and background are the same for
	 * every type.
	 */
	private static Intent listIntent(String type) {
		Bundle data = new Bundle();
		data.putString("title", "进食时间");
		data.putString("ntype", type);
		data.putInt("bg", R.drawable.winbg3);
		return new Intent(app(), SetupListActivity.class).putExtra("data", data);
	}

	private static ListView rows(Activity list) {
		// 2000 px is tall enough for every row of a default list to be laid out, so the child
		// count equals the number of stored reminders, for example 3 for feed.
		return rows(list, 2000);
	}

	/** The list laid out at this height. */
	private static ListView rows(Activity list, int height) {
		// A ListView creates child views only for rows that fit after a layout pass, so measuring
		// and laying out at exact sizes is what makes getChildCount and getChildAt reflect the
		// rows; a small height such as 120 px keeps one row on screen.
		ListView lv = (ListView) list.findViewById(R.id.setup_list);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, height);
		return lv;
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The one alarm scheduled for CoreBroadCast, or null. */
	private static ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
		ShadowAlarmManager.ScheduledAlarm found = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
					.equals(CoreBroadCast.class.getName())) {
				assertNull("one reminder alarm at a time", found);
				found = alarm;
			}
		}
		return found;
	}

	/** Asserts the only scheduled reminder alarm is the switched-on reminder that comes first. */
	private static void assertEarliestScheduled() {
		// Picks the switched-on reminder with the smallest getTimeValue across all types; off
		// reminders are skipped, and on a tie the first one read is kept.
		SetupSnapModel first = null;
		for (SetupSnapModel m : CoreBroadCast.readAlerm()) {
			if (m.getOn_off() == 1 && (first == null || m.getTimeValue() < first.getTimeValue())) {
				first = m;
			}
		}
		ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
		// The scheduled alarm must carry that reminder's trigger time, its repeat length as the
		// interval and its id as the id extra, which is how a fired alarm finds its reminder
		// again.
		assertEquals(first.getTimeValue(), alarm.triggerAtTime);
		assertEquals(first.getRepeatLength(), alarm.interval);
		assertEquals(first.getId(), shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", 0));
	}

	private static void confirm() {
		// Idling after the click runs whatever the dialog's handler posted to the main looper
		// before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();// MessageBox: "确认"
		ShadowLooper.idleMainLooper();
	}

	/** Stands in for the media store that a picked file's address is looked up in. */
	public static class PickedFiles extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; every query answers with it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Builds a one-row cursor under the requested column names with path in the first
			// column, so a caller that looks up its requested column by name finds the file path.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void homeButtonsOpenTheListOfTheirTypeWithTheDefaults() {
		FrameActivity frame = startFrame();
		int[] buttons = { R.id.home_btn_setting_feed, R.id.home_btn_setting_out,
				R.id.home_btn_setting_beauty, R.id.home_btn_setting_sexy };
		String[] types = { "feed", "outdoor", "beauty", "sexy" };
		String[] titles = { "进食时间", "户外活动", "美容妆扮", "其它提醒" };
		int[] counts = { 3, 2, 3, 2 };
		// Each round clicks one home button and builds the list from the intent the frame actually
		// started, so the checked extras are the ones the frame sends; counts are the default
		// reminders per type, 3, 2, 3 and 2.
		for (int i = 0; i < 4; i++) {
			frame.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(frame).getNextStartedActivity();
			assertEquals(types[i], intent.getBundleExtra("data").getString("ntype"));
			SetupListActivity list = Robolectric.buildActivity(SetupListActivity.class, intent).setup().get();
			assertEquals(titles[i], text(list, R.id.title_content));
			assertEquals(counts[i], rows(list).getChildCount());
		}
		SetupListActivity beauty = openList("beauty");
		// The third beauty default shows how a monthly reminder is bound: its repeat label, day
		// 15, time 10:00 and a checked switch.
		View row = rows(beauty).getChildAt(2);
		assertEquals("修剪指甲", text(row, R.id.setup_item_title));
		assertEquals("每月", text(row, R.id.droplist));
		assertEquals("15", text(row, R.id.daysetup));
		assertEquals("10:00", text(row, R.id.timesetup));
		assertTrue(((CheckBox) row.findViewById(R.id.ontooff)).isChecked());
	}

	@Test
	public void listSwitchesRemovesAndOpensTheDetailScreen() {
		SetupListActivity list = openList("sexy");
		// Opening a list schedules nothing by itself; the first sexy default starts off, so
		// switching it on must store on_off 1 and make it the only scheduled reminder.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		View row = rows(list).getChildAt(0);
		assertFalse(((CheckBox) row.findViewById(R.id.ontooff)).isChecked());
		row.findViewById(R.id.ontooff).performClick();
		assertEquals(1, CoreBroadCast.readAlerm("sexy").get(0).getOn_off());
		assertEarliestScheduled();
		// scrolling a one-row window rebinds the row views: no row's state is stored over
		SetupListActivity feed = openList("feed");
		rows(feed).getChildAt(0).findViewById(R.id.ontooff).performClick();
		// The click above stored 0 for feed's first reminder; selecting each of the three rows in
		// a 120 px window rebinds the same recycled row view, and the store must still hold 0
		// afterwards.
		for (int i = 0; i < 3; i++) {
			rows(feed, 120).setSelection(i);
			// The second call lays the list out again after setSelection, which is the pass in
			// which rows are rebound.
			rows(feed, 120);
		}
		assertEquals(0, CoreBroadCast.readAlerm("feed").get(0).getOn_off());

		// Tapping a row's line opens the detail screen in edit mode: status false and the row's
		// model, whose id 401 belongs to the first sexy default.
		rows(list).getChildAt(0).findViewById(R.id.setupline).performClick();
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		assertFalse(edit.getBooleanExtra("status", true));
		assertEquals(401, ((SetupSnapModel) edit.getSerializableExtra("model")).getId());
		// The new button opens the detail screen in add mode: status true and the type to add to.
		list.findViewById(R.id.new_btn).performClick();
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		assertTrue(add.getBooleanExtra("status", false));
		assertEquals("sexy", add.getStringExtra("setupType"));

		// Row 1 is removed before row 0, and each removal must rebuild the list to the remaining
		// count, 1 and then 0.
		rows(list).getChildAt(1).findViewById(R.id.remove_btn).performClick();
		assertEquals(1, rows(list).getChildCount());
		rows(list).getChildAt(0).findViewById(R.id.remove_btn).performClick();
		assertEquals(0, rows(list).getChildCount());
		// an emptied type stays empty, the other types keep their defaults
		assertEquals(0, rows(openList("sexy")).getChildCount());
		assertEquals(3, CoreBroadCast.readAlerm("feed").size());
		// relaunched for another type, a removal reloads that type
		SetupListActivity relaunched = Robolectric.buildActivity(SetupListActivity.class, listIntent("beauty"))
				.setup().newIntent(listIntent("feed")).get();
		// newIntent switched the running activity to feed, so this removal must reload feed's
		// three defaults and leave 2 rows, not work on beauty's list.
		rows(relaunched).getChildAt(0).findViewById(R.id.remove_btn).performClick();
		assertEquals(2, rows(relaunched).getChildCount());
	}

	@Test
	public void detailSavesANewMonthlyReminderAndTheListReloads() {
		SetupListActivity list = openList("feed");
		list.findViewById(R.id.new_btn).performClick();
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		SetupDetailActivity detail = Robolectric.buildActivity(SetupDetailActivity.class, add).setup().get();
		assertEquals("自定义进食时间", text(detail, R.id.title_content));

		// Item 0 of the repeat dialog is the monthly choice, the one that shows the day chooser;
		// it is saved as setType 2.
		detail.findViewById(R.id.choose_setup_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.choose_setup_day).getVisibility());

		detail.findViewById(R.id.choose_setup_day).performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) shadowOf(days).getView();
		// The day grid has one cell for each day from 1 to 31, so position 19 is day 20; clicking
		// its label sets the day and dismisses the dialog.
		assertEquals(31, grid.getAdapter().getCount());
		grid.getAdapter().getView(19, null, grid).findViewById(R.id.day_label).performClick();
		assertEquals("20日", text(detail, R.id.choose_setup_day));
		assertFalse(days.isShowing());

		detail.findViewById(R.id.choose_setup_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// updateTime and then the positive button hand 7:05 to the listener; idling lets the label
		// update, shown with a two-digit hour and minute.
		time.updateTime(7, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("07:05", text(detail, R.id.choose_setup_time));

		((CheckBox) detail.findViewById(R.id.week3)).setChecked(true);
		((EditText) detail.findViewById(R.id.edt_setup_item_name)).setText("驱虫");
		((EditText) detail.findViewById(R.id.content_record)).setText("该驱虫了");
		// Saving finishes the detail screen instead of returning to it.
		detail.findViewById(R.id.commit_setup).performClick();
		assertTrue(detail.isFinishing());

		List<SetupSnapModel> feed = CoreBroadCast.readAlerm("feed");
		// The new reminder is appended after feed's three defaults, so it is at index 3; the
		// checked week3 box is stored as W3 1 while unchecked days stay 0, and a new reminder is
		// saved switched on, so it takes part in scheduling at once.
		assertEquals(4, feed.size());
		SetupSnapModel saved = feed.get(3);
		assertEquals("驱虫", saved.getName());
		assertEquals("该驱虫了", saved.getSetContent());
		assertEquals(2, saved.getSetType());
		assertEquals(20, saved.getDays());
		assertEquals(7, saved.getHour());
		assertEquals(5, saved.getMinute());
		assertEquals(1, saved.getW3());
		assertEquals(0, saved.getW1());
		assertEquals(1, saved.getOn_off());
		assertEarliestScheduled();

		// Even a canceled result makes the list reload from the store, so the new reminder appears
		// as the fourth row with day 20.
		shadowOf(list).receiveResult(add, Activity.RESULT_CANCELED, null);
		View row = rows(list).getChildAt(3);
		assertEquals("驱虫", text(row, R.id.setup_item_title));
		assertEquals("20", text(row, R.id.daysetup));
	}

	@Test
	public void detailRecordsPicksTestsVoicesAndRestoresDefaults() throws Exception {
		SetupListActivity list = openList("feed");
		rows(list).getChildAt(0).findViewById(R.id.setupline).performClick();
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		SetupDetailActivity detail = Robolectric.buildActivity(SetupDetailActivity.class, edit).setup().get();
		assertEquals("修改进食时间", text(detail, R.id.title_content));
		assertEquals("早餐", text(detail, R.id.edt_setup_item_name));
		assertEquals("08:00", text(detail, R.id.choose_setup_time));

		// test play: the preset sound from the assets, once
		detail.findViewById(R.id.btn_test_liscense).performClick();
		// The latest captured player is the test play; idling 1100 ms past its 1000 ms duration
		// completes it, and nothing restarts it, so it plays once.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());

		// record while pressed, into the cache (the preset is not recorded over); confirm
		View record = detail.findViewById(R.id.btn_pressed_spreak);
		// Down and up share one down time so they form a single gesture; the down shows the
		// recording popup and the up 500 ms later hides it and ends the recording.
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 5, 5, 0));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// After the recording is confirmed, saving stores the voice in the cache directory under
		// the reminder's id, 101 for the first feed default, instead of over the preset.
		confirm();
		detail.findViewById(R.id.commit_setup).performClick();
		String cache = FileUtils.getVedioCachePath() + File.separator;
		assertEquals(cache + 101, CoreBroadCast.readAlerm("feed").get(0).getAudioPath());

		// pick a file for another preset: its content becomes that reminder's voice
		rows(list).getChildAt(1).findViewById(R.id.setupline).performClick();
		// Choosing an audio file wraps an ACTION_GET_CONTENT request for audio in a chooser, so
		// the real request is read from EXTRA_INTENT.
		edit = shadowOf(list).getNextStartedActivityForResult().intent;
		detail = Robolectric.buildActivity(SetupDetailActivity.class, edit).setup().get();
		detail.findViewById(R.id.btn_choose_audiofile).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals("audio/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		File picked = new File(app().getCacheDir(), "bark.mp3");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write("bark".getBytes());
		}
		// The returned content uri resolves through PickedFiles, registered under the authority
		// picked, to a 4-byte file written here; the detail screen copies that content into the
		// cache.
		PickedFiles.path = picked.getPath();
		Robolectric.setupContentProvider(PickedFiles.class, "picked");
		shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
		confirm();
		detail.findViewById(R.id.commit_setup).performClick();
		// The copy is named after the second feed reminder's id, 102, and keeps all four bytes of
		// the picked file.
		assertEquals(cache + 102, CoreBroadCast.readAlerm("feed").get(1).getAudioPath());
		assertEquals(4, new File(cache + 102).length());

		// restore the type's defaults
		detail = Robolectric.buildActivity(SetupDetailActivity.class, edit).setup().get();
		// A fresh detail screen on the same edit intent restores feed's defaults once confirmed:
		// it finishes, the second reminder's voice is back to the preset name, and the schedule is
		// recomputed.
		detail.findViewById(R.id.restore_setup).performClick();
		confirm();
		assertTrue(detail.isFinishing());
		assertEquals("hungry.mp3", CoreBroadCast.readAlerm("feed").get(1).getAudioPath());
		assertEarliestScheduled();
	}

	@Test
	public void restoringOneTypeOnANewInstallKeepsTheOtherTypesDefaults() {
		SetupListActivity list = openList("feed");
		list.findViewById(R.id.new_btn).performClick();
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		SetupDetailActivity detail = Robolectric.buildActivity(SetupDetailActivity.class, add).setup().get();
		// Restoring from an add screen on an empty store must write only feed's defaults over the
		// defaults that are already there, so outdoor still has 2 rows and the store holds all 10
		// defaults, 3 + 2 + 3 + 2.
		detail.findViewById(R.id.restore_setup).performClick();
		confirm();
		assertTrue(detail.isFinishing());
		assertEquals(2, rows(openList("outdoor")).getChildCount());
		assertEquals(10, CoreBroadCast.readAlerm().size());
	}

	@Test
	public void serviceKeepsTheRefreshGoingAndAFiredReminderPlaysTwiceAndShowsItsText() {
		startFrame();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);// the first-run greeting plays out
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		// The service the frame started is created by hand, because Robolectric records started
		// services without running them.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(YchService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(YchService.class, service).create();
		// Index 0 is the refresh alarm, since creating the service schedules no reminder alarm
		// yet; its interval is 24 * 60 * 1000 ms.
		ShadowAlarmManager.ScheduledAlarm refresh = alarms().getScheduledAlarms().get(0);
		assertEquals(24 * 60 * 1000, refresh.interval);
		assertNull(reminderAlarm());
		// Firing the refresh reads the store and schedules the earliest switched-on reminder.
		alarms().fireAlarm(refresh);
		ShadowLooper.idleMainLooper();
		assertEarliestScheduled();

		ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
		// The fired reminder is looked up by the alarm's id extra; clearing the players first
		// makes index 0 the player this firing creates.
		SetupSnapModel fired = CoreBroadCast.findAlerm(shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", 0));
		players.clear();
		alarms().fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		assertEquals(fired.getSetContent(), ShadowToast.getTextOfLatestToast());
		ShadowMediaPlayer player = players.get(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// At 1100 ms the first 1000 ms play has ended and the player is started again; by 2100 ms
		// the second play has completed, which makes two plays in all.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals("played again", ShadowMediaPlayer.State.STARTED, player.getState());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
		// After firing, the alarm has moved on to the earliest reminder still ahead.
		assertEarliestScheduled();
	}

	@Test
	public void aFiredReminderThatWasRemovedShowsNothingAndNoneLeftCancelsTheAlarm() {
		CoreBroadCast.refresh(app());// as RefreshBroadCost does
		ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
		long id = shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", 0);
		// Finds the type and row that hold the scheduled id and removes that reminder through its
		// list screen, so the removal follows the same path a user takes.
		for (String type : new String[] { "feed", "beauty", "outdoor", "sexy" }) {
			List<SetupSnapModel> stored = CoreBroadCast.readAlerm(type);
			for (int i = 0; i < stored.size(); i++) {
				if (stored.get(i).getId() == id) {
					rows(openList(type)).getChildAt(i).findViewById(R.id.remove_btn).performClick();
				}
			}
		}
		assertNull(CoreBroadCast.findAlerm(id));
		// The stale alarm finds no reminder, so there is no toast and no player, and the alarm is
		// rescheduled to the earliest remaining reminder.
		alarms().fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowToast.getLatestToast());
		assertTrue(players.isEmpty());
		assertEarliestScheduled();

		// what the store holds once every reminder is removed
		PreferenceUtils.writeAppPreference(CoreBroadCast.setupName, "{}");
		// With nothing stored, firing must cancel the reminder alarm rather than reschedule it.
		alarms().fireAlarm(reminderAlarm());
		ShadowLooper.idleMainLooper();
		assertNull(reminderAlarm());
	}
}
