/*
 * Checks how the frame's bottom tabs, the discovery top radios, the pager and the title-bar
 * buttons stay in step, starting from the launcher. The five pager pages are switched by clicking
 * radios, by checking them in code, and by setting the pager item directly. Each route must leave
 * the other views matching. The last test recreates the activity, as a screen rotation does, both
 * during the welcome page and on a discovery page, and then uses the new activity's buttons.
 */
package com.zalralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.zalralio.control.YchViewPager;
import com.zalralio.feature.normal.interaction.view.InterActionBuildActivity;
import com.zalralio.frame.FrameActivity;
import com.zalralio.yochongapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class FrameTest extends AppTest {

	@Test
	public void startsToTheFrameWithFivePagesAndTheHomePage() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() runs the activity through create, start and resume, so what is on screen at this
		// point is the welcome page.
		FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, launcher).setup().get();
		assertNull("the welcome page comes first", activity.findViewById(R.id.pager));
		// Idling two seconds of main-looper time lets the welcome page hand over to the frame
		// layout that holds the pager.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		YchViewPager pager = (YchViewPager) activity.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// Each of these home-page buttons, the pet photo view and the counters must be in the
		// frame's layout once it is up.
		for (int id : new int[] { R.id.home_btn_setting_feed, R.id.home_btn_setting_out,
				R.id.home_btn_setting_beauty, R.id.home_btn_setting_sexy, R.id.pet_header_photos,
				R.id.eatcount, R.id.actioncount, R.id.beautycount, R.id.othercount }) {
			assertNotNull(activity.findViewById(id));
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_title_share).getVisibility());
		// On the home page the discovery title bar keeps its place in the layout but is hidden
		// (INVISIBLE, not GONE).
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.dis_titlebar).getVisibility());
	}

	@Test
	public void tabsTopBarAndSwipesKeepInStep() {
		FrameActivity activity = startFrame();
		YchViewPager pager = (YchViewPager) activity.findViewById(R.id.pager);

		// The mapping checked in this test is home 0, discovery 1, guide 2, near 3 and mine 4. The
		// discovery bar is shown on pages 1 and 3 and hidden on 0 and 4.
		activity.findViewById(R.id.rd_discovery_page).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dis_titlebar).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_title_write).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_title_search).getVisibility());

		((RadioButton) activity.findViewById(R.id.rd_near_page)).setChecked(true);
		assertEquals(3, pager.getCurrentItem());
		// The near page removes the write button from the layout (GONE) but keeps the share
		// button.
		assertEquals(View.GONE, activity.findViewById(R.id.ibtn_title_write).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_title_share).getVisibility());

		// This is the opposite direction from the clicks above. Setting the pager item without
		// animation must check the matching radio.
		pager.setCurrentItem(2, false);
		assertTrue(((RadioButton) activity.findViewById(R.id.rd_guide_page)).isChecked());

		pager.setCurrentItem(4, false);
		assertTrue(((RadioButton) activity.findViewById(R.id.rd_mine_page)).isChecked());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.dis_titlebar).getVisibility());

		pager.setCurrentItem(0, false);
		assertTrue(((RadioButton) activity.findViewById(R.id.rd_ych_page)).isChecked());
	}

	@Test
	public void swipingInFromHomeOrMineChecksTheTopRadioOfThePage() {
		FrameActivity activity = startFrame();
		YchViewPager pager = (YchViewPager) activity.findViewById(R.id.pager);
		// This leaves the discovery part on its near page and then goes home. Coming back then
		// shows whether the last discovery page is restored.
		activity.findViewById(R.id.rd_discovery_page).performClick();
		((RadioButton) activity.findViewById(R.id.rd_near_page)).setChecked(true);
		activity.findViewById(R.id.rd_ych_page).performClick();

		// Coming from home, page 1 is shown with the interaction radio checked, not the near page
		// left earlier.
		pager.setCurrentItem(1, false);
		assertTrue(((RadioButton) activity.findViewById(R.id.rd_discovery_page)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.rd_interaction_page)).isChecked());
		((RadioButton) activity.findViewById(R.id.rd_near_page)).setChecked(true);
		assertEquals(3, pager.getCurrentItem());

		activity.findViewById(R.id.rd_discovery_page).performClick();
		activity.findViewById(R.id.rd_mine_page).performClick();
		// Going from the mine page straight to page 3 checks near's top radio and shows the
		// discovery bar.
		pager.setCurrentItem(3, false);
		assertTrue(((RadioButton) activity.findViewById(R.id.rd_near_page)).isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dis_titlebar).getVisibility());
	}

	@Test
	public void afterTurningThePhoneTheWriteButtonAndTheSearchReachThePage() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Unlike startFrame, this keeps the controller, so the same activity can be recreated
		// while the welcome page is still up.
		ActivityController<FrameActivity> frame = Robolectric.buildActivity(FrameActivity.class, launcher).setup();
		FrameActivity splash = frame.get();
		// Recreating before the two seconds have passed must not let the first activity build the
		// frame when the delay ends.
		frame.recreate();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertNull("turned during the welcome page, only the new one loads the frame", splash.findViewById(R.id.pager));
		frame.get().findViewById(R.id.rd_discovery_page).performClick();

		// The second recreation happens on the discovery page. The new activity must reopen the
		// pager at item 1 and its title buttons must act on that page.
		FrameActivity turned = frame.recreate().get();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((YchViewPager) turned.findViewById(R.id.pager)).getCurrentItem());
		turned.findViewById(R.id.ibtn_title_write).performClick();
		// The write button opens the publish screen with a plain startActivity, which is why it
		// appears in the next started activity.
		Intent publish = shadowOf(turned).getNextStartedActivity();
		assertEquals(InterActionBuildActivity.class.getName(), publish.getComponent().getClassName());
		// The first call searches with a filter. The result of the second call, made with an empty
		// string, must equal that filter.
		AccountTest.search(turned, "猫");
		assertEquals("the box shows the page's filter", "猫", AccountTest.search(turned, ""));
	}
}
