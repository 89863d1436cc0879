/*
 * Hosts the app's main screen: a five-page swipe pager, a three-button bottom bar, a three-button
 * top bar over pages 1 to 3, and title buttons for share, write and search. onCreate either shows
 * a splash layout first or goes straight to loadFrameView, chosen by a welcome flag kept on the
 * application object. Page changes, whether from swipes or taps, flow through the page listener,
 * which syncs the radio buttons, the title buttons and the current search target. The inner
 * adapter keeps references to the live page fragments, so the activity can forward search, write
 * and activity results to them, and finish is turned into a press-twice-to-exit check.
 */
package com.zalralio.frame;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalralio.base.YchActivity;
import com.zalralio.base.YchFragment;
import com.zalralio.common.PreferenceUtils;
import com.zalralio.common.ResourceUtils;
import com.zalralio.control.YchViewPager;
import com.zalralio.feature.home.view.HomeFragment;
import com.zalralio.feature.interaction.view.InterFragment;
import com.zalralio.feature.me.controller.UserController;
import com.zalralio.feature.me.view.MineFragment;
import com.zalralio.feature.near.view.NearFragment;
import com.zalralio.feature.normal.setup.controller.CoreBroadCast;
import com.zalralio.feature.petguide.view.LossFragment;
import com.zalralio.service.YchService;
import com.zalralio.syswork.SearchItem;
import com.zalralio.yochongapp.R;

public class FrameActivity extends YchActivity {

	/**
	 * Runs the splash delay and the 1.3-second startup task; onDestroy clears both from this
	 * handler.
	 */
	private final Handler frameHandler = new Handler();

	private RadioButton btn1;
	private RadioButton btn2;
	private RadioButton btn3;
	private RadioButton top_left;
	private RadioButton top_middle;
	private RadioButton top_right;

	/**
	 * Points at the same RadioGroup as titleChooseBar, since both look up R.id.dis_titlebar; the
	 * code uses that name for visibility and this one for the checked listener.
	 */
	private RadioGroup dis_titlebar;
	private RadioGroup titleChooseBar;

	private ImageButton searchButton;
	private ImageButton shareButton;
	private ImageButton writeButton;

	/**
	 * Fragment that the search popup fills from and sends queries to. connectFindObject sets it,
	 * and it is null on pages 0 and 4 or when that page's fragment has not been created yet.
	 */
	private SearchItem findObj;
	
	private PopupWindow pw;
	private Button toSearch;
	
	private YchViewPager viewPager;
	private FrameAdapter viewAdapter;

	/**
	 * Double-press exit state: isClose is true for one second after a finish call, and pressNum
	 * counts the calls in that window.
	 */
	private Boolean isClose = false;
	private int pressNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag lives on the application, so it outlasts this activity. It is set before the
		// splash delay starts, so any later create in the same process, such as after a rotation
		// during the splash, skips straight to the frame.
		if (YchApplication.instance.isWelcome()) {
			loadFrameView();
		} else {
			loadWelcomePage();
		}
	}

	// 显示欢迎页，延时后加载框架
	private void loadWelcomePage() {
		setContentView(R.layout.frame_welcome);
		YchApplication.instance.setWelcomeStatus(true);
		frameHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadFrameView();
			}
		}, 2000);
	}

	private void loadFrameView() {
		View frameView = getLayoutInflater()
				.inflate(R.layout.frame, null);
		viewPager = (YchViewPager) frameView.findViewById(R.id.pager);
		viewAdapter = new FrameAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewAdapter);
		
		titleChooseBar = (RadioGroup) frameView.findViewById(R.id.dis_titlebar);
		// The top bar starts hidden because the pager opens on page 0, where the bar stays
		// invisible.
		titleChooseBar.setVisibility(View.INVISIBLE);
		dis_titlebar = (RadioGroup) frameView.findViewById(R.id.dis_titlebar);
		top_left = (RadioButton) frameView
				.findViewById(R.id.rd_interaction_page);
		top_middle = (RadioButton) frameView.findViewById(R.id.rd_guide_page);
		top_right = (RadioButton) frameView.findViewById(R.id.rd_near_page);

		shareButton = (ImageButton) frameView.findViewById(R.id.ibtn_title_share);
		writeButton = (ImageButton) frameView.findViewById(R.id.ibtn_title_write);
		searchButton = (ImageButton) frameView.findViewById(R.id.ibtn_title_search);
		
		// Sets page 0's title buttons directly, because the page listener is attached only below
		// and does not run for the first page.
		showTitleButtons(0);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResourceUtils.showShare(FrameActivity.this, "", "", "", "");
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptSearch();
			}
		});
		
		// Must run before the page listener can fire, since onPageSelected calls btn1, btn2 and
		// btn3, which are assigned only here.
		initToolbar(frameView);
		
		// Keeps the bottom tabs, the top bar, the title buttons and the search target in step with
		// swipes. Arriving from page 0 or 4 also switches the bottom tab and shows the top bar; the
		// top radio buttons follow every page from 1 to 3.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pageNum) {
				showTitleButtons(pageNum);
				connectFindObject(pageNum);
				if (pageNum == 0) {
					btn1.setChecked(true);
					if (titleChooseBar != null) {
						titleChooseBar.setAnimation(AnimationUtils.loadAnimation(FrameActivity.this,R.anim.titlebar_choose_in));
						titleChooseBar.setVisibility(View.INVISIBLE);
					}
				} else if (pageNum == 1 || pageNum == 2 || pageNum == 3) {
					// Only entering the 1-3 group from page 0 or 4 finds btn2 unchecked, so the
					// slide-out plays once. For example, swiping from page 1 to 2 skips this and
					// only checks top_middle.
					if (!btn2.isChecked()) {
						btn2.setChecked(true);
						if (titleChooseBar != null) {
							titleChooseBar.setVisibility(View.VISIBLE);
							titleChooseBar.setAnimation(AnimationUtils.loadAnimation(FrameActivity.this,R.anim.titlebar_choose_out));
						}
					}
					if (pageNum == 1) {
						top_left.setChecked(true);
					} else if (pageNum == 2) {
						top_middle.setChecked(true);
					} else if (pageNum == 3) {
						top_right.setChecked(true);
					}
				} else if (pageNum == 4) {
					btn3.setChecked(true);
					if (titleChooseBar != null) {
						titleChooseBar.setVisibility(View.INVISIBLE);
						titleChooseBar.setAnimation(AnimationUtils.loadAnimation(FrameActivity.this,R.anim.titlebar_choose_in));
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		dis_titlebar
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps each top button to page 1, 2 or 3. A check made by onPageSelected
						// lands here too, with the pager already on that page.
						if (checkedId == R.id.rd_interaction_page) {
							if (viewPager != null) {
								viewPager.setCurrentItem(1, true);
							}
						} else if (checkedId == R.id.rd_guide_page) {
							if (viewPager != null) {
								viewPager.setCurrentItem(2, true);
							}
						} else if (checkedId == R.id.rd_near_page) {
							if (viewPager != null) {
								viewPager.setCurrentItem(3, true);
							}
						}
					}
				});

		writeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only pages 1 and 2 show this button (see showTitleButtons), and other pages do
				// nothing. The casts rely on getItem putting InterFragment at 1 and LossFragment
				// at 2.
				if (viewPager.getCurrentItem() == 1) {
					if(viewAdapter != null && viewAdapter.mid_left != null){
						((InterFragment)viewAdapter.mid_left).newTheme();
					}
				} else if (viewPager.getCurrentItem() == 2) {
					if(viewAdapter != null && viewAdapter.mid_middle != null){
						((LossFragment)viewAdapter.mid_middle).newTheme();
					}
				}
			}
		});

		// The view is attached only after all lookups and listeners are in place.
		setContentView(frameView);
		// Starts the background service and runs the login on a separate thread, so neither call
		// runs on the UI thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				YchService.startService(FrameActivity.this);
				UserController.getinstance().login();
			}
		}.start();
		// Posted on frameHandler, so it is dropped if the activity is destroyed within 1.3 s.
		frameHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ResourceUtils.checkVersion(FrameActivity.this, false);
				String value = PreferenceUtils.readAppPreference("firstLogin");
				// The preference reads as null before the first write. The marker is written right
				// after playing, so the sound plays only until the marker is stored.
				if(value == null || !value.equals("Holled")){
					CoreBroadCast.playVoice(FrameActivity.this, "first.mp3");
					PreferenceUtils.writeAppPreference("firstLogin", "Holled");
				}
			}
		}, 1300);
	}

	private void initToolbar( View view){
		btn1 = (RadioButton) view.findViewById(R.id.rd_ych_page);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPager != null) {
					viewPager.setCurrentItem(0, true);
					if (titleChooseBar != null) {
						titleChooseBar.setVisibility(View.INVISIBLE);
						titleChooseBar.setAnimation(AnimationUtils.loadAnimation(FrameActivity.this,R.anim.titlebar_choose_in));
					}
				}
			}
		});
		btn2 = (RadioButton) view.findViewById(R.id.rd_discovery_page);
		// Always jumps to page 1, even from page 2 or 3: tapping it on page 3 goes back to page 1.
		// The top bar changes here and again in onPageSelected, which also checks the matching
		// bottom button.
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPager != null) {
					viewPager.setCurrentItem(1, true);
					if (titleChooseBar != null) {
						titleChooseBar.setVisibility(View.VISIBLE);
						titleChooseBar.setAnimation(AnimationUtils.loadAnimation(FrameActivity.this,R.anim.titlebar_choose_out));
					}
				}
			}
		});
		btn3 = (RadioButton) view.findViewById(R.id.rd_mine_page);
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPager != null) {
					viewPager.setCurrentItem(4, true);
					if (titleChooseBar != null) {
						titleChooseBar.setVisibility(View.INVISIBLE);
						titleChooseBar.setAnimation(AnimationUtils.loadAnimation(FrameActivity.this,R.anim.titlebar_choose_in));
					}
				}
			}
		});
	}

	@Override
	public void finish() {
		// Every finish call, from Back or elsewhere, is counted. A second call within one second
		// of the first closes the activity and ends the process with System.exit(0).
		pressNum += 1;
		if (isClose) {
			super.finish();
			System.exit(0);
		} else {
			isClose = true;
			// A fresh Handler, not frameHandler, so onDestroy does not cancel it. After one second
			// the window closes, and if only one call came in, the exit hint toast shows. For
			// example, one Back press at 0 s gives the toast at 1 s, while presses at 0 s and 0.4
			// s exit at 0.4 s.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isClose = false;
					if (pressNum == 1) {
						ResourceUtils.showToast("连续按两次退出");
					}
					pressNum = 0;
				}
			}, 1000);
		}
	}

	/**
	 * Back goes through finish() above. From Android 12 the platform's onBackPressed only moves a
	 * root activity to the back, so it would never reach finish().
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * The splash delay and the version check belong to this instance; one created again (after a
	 * turn of the phone) loads the frame and posts its own.
	 */
	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback and message of frameHandler.
		frameHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Results go only to the fragment on the current page: home for 0, mine for 4. Other pages
		// get nothing. The adapter fields hold the fragments the pager shows, so a page the pager
		// never showed has a null field.
		if (viewPager.getCurrentItem() == 0) {
			((HomeFragment) viewAdapter.left).onActivityResult(requestCode,
					responseCode, intent);
		} else if (viewPager.getCurrentItem() == 4) {
			((MineFragment) viewAdapter.right).onActivityResult(requestCode,
					responseCode, intent);
		}
	}
	
	
	/**
	 * Page 0 and page 4 show only share, pages 1 and 2 show search and write, and page 3 shows
	 * search and share. Search becomes INVISIBLE and keeps its space, the others become GONE; a
	 * page outside 0 to 4 changes nothing.
	 */
	private void showTitleButtons(int currentPage){
		switch(currentPage){
		case 0:
			searchButton.setVisibility(View.INVISIBLE);
			writeButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.VISIBLE);
			break;
		case 1:
			searchButton.setVisibility(View.VISIBLE);
			writeButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.GONE);
			break;
		case 2:
			searchButton.setVisibility(View.VISIBLE);
			writeButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.GONE);
			break;
		case 3:
			searchButton.setVisibility(View.VISIBLE);
			writeButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.VISIBLE);
			break;
		case 4:
			searchButton.setVisibility(View.INVISIBLE);
			writeButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Builds a new popup on each tap, replacing pw and toSearch. The text box is filled with the
	 * current target's history filter when a target exists.
	 */
	private void promptSearch() {
		View contentView = getLayoutInflater().inflate(R.layout.dialog_search_topic, null);
		toSearch = (Button) contentView.findViewById(R.id.answer_sure);
		final EditText cont = (EditText) contentView.findViewById(R.id.answer_content);
		if(findObj != null){
			cont.setText(findObj.getHistoryFilter());
		}

		// Sized to the work-area width and the full screen height. The last argument makes the
		// popup focusable, so its text box can take keyboard input.
		pw = new PopupWindow(contentView, getWorkAreaWidth(),getScreenHeight(), true);
		pw.setAnimationStyle(R.style.PopupAnimation3);
		 pw.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		 pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		pw.setBackgroundDrawable(new BitmapDrawable());

		// Tapping an area of the content that handles no click itself closes the popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		int xt = getWorkAreaWidth();
		int yt = getWorkAreaHeight();
		// Anchored with Gravity.RIGHT, with x set to the full work-area width and y to half the
		// work-area height.
		pw.showAtLocation(searchButton, Gravity.RIGHT, xt,(int) (yt * 0.5));
		
		toSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String c = cont.getText().toString();
				// With no target (pages 0 and 4, or a page not created yet) the query is dropped
				// and the popup still closes.
				if(findObj != null){
					findObj.searchFromList(c);
				}
				pw.dismiss();
			}
		});
	}
	
	
	/**
	 * Called from onPageSelected and from setPrimaryItem. The fragments on pages 1 to 3 must
	 * implement SearchItem or the cast throws, and a null adapter field gives a null target.
	 */
	private void connectFindObject(int pageNum){
		switch(pageNum){
		case 0:
			findObj = null;
			break;
		case 1:
			findObj = (SearchItem)viewAdapter.mid_left;
			break;
		case 2:
			findObj = (SearchItem)viewAdapter.mid_middle;
			break;
		case 3:
			findObj = (SearchItem)viewAdapter.mid_right;
			break;
		case 4:
			findObj = null;
			break;
		}
	}

	/**
	 * Creates each page's fragment on the first getItem call. Each field holds the fragment the
	 * pager shows at its position, also one restored after a re-creation, which never passes
	 * through getItem, so the activity can reach the live instances. Positions outside 0 to 4
	 * return null.
	 */
	private class FrameAdapter extends FragmentPagerAdapter {
		public YchFragment left;
		public YchFragment mid_left;
		public YchFragment mid_middle;
		public YchFragment mid_right;
		public YchFragment right;

		public FrameAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int pagenum) {
			YchFragment rFragment = null;
			if (pagenum == 0) {
				if (left == null) {
					left = new HomeFragment();
				}
				rFragment = left;
			} else if (pagenum == 1) {
				if (mid_left == null) {
					mid_left = new InterFragment();
				}
				rFragment = mid_left;
			} else if (pagenum == 2) {
				if (mid_middle == null) {
					mid_middle = new LossFragment();
				}
				rFragment = mid_middle;
			} else if (pagenum == 3) {
				if (mid_right == null) {
					mid_right = new NearFragment();
				}
				rFragment = mid_right;
			} else if (pagenum == 4) {
				if (right == null) {
					right = new MineFragment();
				}
				rFragment = right;
			}
			return rFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pagenum) {
			// FragmentPagerAdapter first looks the fragment up in the FragmentManager by its tag
			// and calls getItem only when none exists, so this is the instance actually shown.
			YchFragment shown = (YchFragment) super.instantiateItem(container, pagenum);
			if (pagenum == 0) {
				left = shown;
			} else if (pagenum == 1) {
				mid_left = shown;
			} else if (pagenum == 2) {
				mid_middle = shown;
			} else if (pagenum == 3) {
				mid_right = shown;
			} else if (pagenum == 4) {
				right = shown;
			}
			return shown;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int pagenum, Object shown) {
			super.setPrimaryItem(container, pagenum, shown);
			// A page restored after a re-creation is selected before it is shown: its search target
			// is set here.
			connectFindObject(pagenum);
		}

		@Override
		public int getCount() {
			// Fixes the page range 0 to 4 that every switch and branch in this file assumes.
			return 5;
		}
	}
}
