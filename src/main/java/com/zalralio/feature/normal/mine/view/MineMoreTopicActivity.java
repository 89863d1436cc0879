/*
 * Shows a pull-to-refresh list of theme items in one of three modes, chosen by a long intent
 * extra: the user's own shares, shares they replied to, or the shares of the user given in a
 * second extra. openWindow puts these values into the intent. onCreate reads them, sets the title
 * and the visibility of the new button, and then calls initData. initData gives the list view an
 * adapter and a listener that supplies the servlet URL, the per-page request parameters, which
 * depend on the mode, and the item class. The inner adapter picks one of two row layouts from each
 * item's category. When a share created from the new button returns result code 100, the list
 * refreshes.
 */
package com.zalralio.feature.normal.mine.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalralio.base.YchActivity;
import com.zalralio.base.YchBaseAdapter;
import com.zalralio.common.FormatUtils;
import com.zalralio.control.YchPullToRefreshListView;
import com.zalralio.feature.interaction.controller.ImageOnClickListener;
import com.zalralio.feature.me.controller.UserController;
import com.zalralio.feature.normal.interaction.view.InterActionBuildActivity;
import com.zalralio.feature.normal.interaction.view.InterActionInfoActivity;
import com.zalralio.frame.NormalActivity;
import com.zalralio.model.ThemeItem;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.network.volley.base.toolbox.NetworkImageView;
import com.zalralio.syswork.RecordImage;
import com.zalralio.yochongapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineMoreTopicActivity extends NormalActivity {
	/**
	 * Mode selector. 1, 2 and 3 pick the title, whether the new button shows, and the request
	 * parameters. Any other value keeps the layout's own title and button visibility and sends the
	 * mode-1 parameters.
	 */
	private long featureId = 1;
	private ImageButton btn_new;
	private ImageButton btn_back;
	private YchPullToRefreshListView listView;
	private MoreTopicAdapter adapter;
	private List<ThemeItem> datalist;
	private PopupWindow pw;
	private TextView titleLabel;
	/**
	 * Stays 0 unless a userId extra was passed. It is sent as "user" only in mode 3.
	 */
	private long targetId;
	/**
	 * Passes no user id. Opening mode 3 this way sends user 0 with the request.
	 */
	public static void openWindow(YchActivity parent, long featureId) {
		Intent intent = new Intent(parent, MineMoreTopicActivity.class);
		intent.putExtra("types", featureId);
		parent.startActivity(intent);
	}
    /**
     * Variant for mode 3 that also carries the user whose shares are listed.
     */
    public static void openWindow(YchActivity parent,long featureId,long userId) {
        Intent intent = new Intent(parent, MineMoreTopicActivity.class);
        intent.putExtra("types", featureId);
        intent.putExtra("userId",userId);
        parent.startActivity(intent);
    }
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_mine_more_topic);
		// Defaults to 1 when the extra is missing, so a bare launch opens in the first mode.
		featureId=getIntent().getLongExtra("types", 1);
        // The hasExtra check leaves targetId at its default 0 for launches from the two-argument
        // openWindow.
        if(getIntent().hasExtra("userId")){
                targetId = getIntent().getLongExtra("userId",0);
        }
		btn_new = (ImageButton) findViewById(R.id.new_btn);
		btn_back = (ImageButton) findViewById(R.id.return_btn);
		listView = (YchPullToRefreshListView) findViewById(R.id.grid_topic_list);
		titleLabel=(TextView) findViewById(R.id.title_content);
		// Only mode 1 shows the new button; modes 2 and 3 hide it with INVISIBLE.
		if(featureId==1){
			titleLabel.setText("我的分享列表");
			btn_new.setVisibility(View.VISIBLE);
		}else if(featureId==2){
			titleLabel.setText("我回复分享列表");
			btn_new.setVisibility(View.INVISIBLE);
		}else if(featureId==3){
			titleLabel.setText("更多分享列表");
			btn_new.setVisibility(View.INVISIBLE);
		}
		// Must run after listView is looked up, because initData calls initAdapter on it.
		initData();
		btn_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MineMoreTopicActivity.this,InterActionBuildActivity.class);
				intent.putExtra("category", 1);
				// Request code 99 is the only one onActivityResult reacts to.
				startActivityForResult(intent, 99);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The size check covers only a null or empty list. The code subtracts one from
				// position, so the row at position 1 opens the first item. The item's id, not the
				// row id, is passed on, because getItemId always returns 0.
				if(adapter.getList() != null && adapter.getList().size() > 0){
					InterActionInfoActivity.openWindow(MineMoreTopicActivity.this, 66, adapter.getList().get(position-1).getId());
				}
			}
		});
	}
	
	private void initData(){
		adapter = new MoreTopicAdapter(this,datalist);
		listView.initAdapter(adapter, new YchPullToRefreshListView.ConfigParamListener() {

			@Override
			public String getURL() {
				return VolleyFrame.getURL("ThemeServlet");
			}

			@Override
			public JSONObject getParams(int currentPage) {
				// Every mode starts from the default "FetchMine" parameters. JSONObject.put
				// replaces an existing key, so mode 2 swaps featureName to "FetchMore". Mode 3
				// keeps FetchMine and adds the target user.
				JSONObject param = UserController.getinstance().getDefaultParam("FetchMine");

				try {
					// Category 0 is sent in every mode, whatever the item categories in the
					// response.
					param.put("category", 0);
					if(featureId==2){
						param.put("featureName", "FetchMore");
					}else if(featureId==3){
                        param.put("user",targetId);
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return param;
			}

			@Override
			public Class getItemClass() {
				// Tells the list view to treat rows as ThemeItem, which getView below reads from
				// the list.
				return ThemeItem.class;
			}
		}, true);
		
	}
	public void onActivityResult(int requestCode, int resultCode,
            final Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes only when the result code is 100 and the request code is 99. Any other result,
		// including a cancelled build, leaves the list as it is.
		if(resultCode == 100){
			if(requestCode == 99){
				if(listView != null){
					listView.updatePageByArray();
				}
			}
		}
	}
	/**
	 * Binds ThemeItem rows with two layouts. It uses the list and mContext it inherits from
	 * YchBaseAdapter.
	 */
	private class MoreTopicAdapter extends YchBaseAdapter<ThemeItem> {
		public MoreTopicAdapter() {

		}
		public MoreTopicAdapter(Context mContext, List<ThemeItem> list) {
			super(mContext, list);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ThemeItem info = list.get(position);
			// Category 2 uses the loss layout; every other category uses the interaction layout.
			if (info.getCategory() == 2) {
				return getLossView(position, convertView, parent);
			} else {
				return getInteractionView(position, convertView, parent);
			}
		}
		public View getInteractionView(int position, View convertView, ViewGroup parent) {
			// Both layouts share one recycling pool. A recycled view counts as reusable only when
			// its tag is "view1". A null tag or a "view2" view from the loss layout is replaced by
			// a fresh inflate.
			if (convertView == null || convertView.getTag() == null
					|| !convertView.getTag().toString().equals("view1")) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_interactions, null);
				convertView.setTag("view1");
			}
			NetworkImageView sender = (NetworkImageView) convertView
					.findViewById(R.id.sender_photo);
			TextView title = (TextView) convertView
					.findViewById(R.id.sender_content_title);
			TextView content = (TextView) convertView
					.findViewById(R.id.sender_content);
			TextView readcount = (TextView) convertView
					.findViewById(R.id.readcount_label);
			TextView replycount = (TextView) convertView
					.findViewById(R.id.repeatcount_label);
			TextView senderName = (TextView) convertView
					.findViewById(R.id.sender_nick);
			TextView senderTime = (TextView) convertView
					.findViewById(R.id.sender_datetime);
			TextView agreenum = (TextView) convertView
					.findViewById(R.id.agreement_label);
			NetworkImageView iLeft = (NetworkImageView) convertView
					.findViewById(R.id.imageleft);
			NetworkImageView iMiddle = (NetworkImageView) convertView
					.findViewById(R.id.imagemiddle);
			NetworkImageView iRight = (NetworkImageView) convertView
					.findViewById(R.id.imageright);
			final ThemeItem item = list.get(position);
			title.setText(item.getTitle());
			content.setText(item.getEtext());
			readcount.setText("浏览(" + item.getReadsum() + ")");
			replycount.setText("回复(" + item.getCountsum() + ")");
			agreenum.setText("点赞(" + item.getAgreenum() + ")");
			senderName.setText(item.getNickname());
			senderTime.setText(FormatUtils.dateView(item.getPublishdate()));

			// A null or empty photo falls back to the bundled icon. setImageUrl(null) runs first
			// so that a recycled view does not keep loading the previous row's URL.
			if (item.getPhoto() != null && !item.getPhoto().equals("")) {
				sender.setImageUrl(VolleyFrame.getImageUrl(item.getPhoto()));
			} else {
				sender.setImageUrl(null);
				sender.setImageResource(R.drawable.yochong_ico);
			}
			// Collects URLs only for thumbnails that are actually shown, so the indexes stay
			// dense. Example: picture paths "a", "", "c" show left with index 0, hide middle, and
			// show right with index 1.
			List<String> tmps = new ArrayList<String>();
			// The first slot needs at least one picture with a non-empty path; otherwise the slot
			// is GONE.
			if (item != null && item.getPictures() != null&& item.getPictures().size() > 0) {
				String path = item.getPictures().get(0).getPicpath();
				if (path != null && !path.equals("")) {
					iLeft.setVisibility(View.VISIBLE);
					iLeft.setImageUrl(VolleyFrame.getImageUrl(path));
					tmps.add(VolleyFrame.getImageUrl(path));
					// The tag records the slot's index in the list of shown URLs.
					iLeft.setTag(new RecordImage(tmps.size() - 1));
				} else {
					iLeft.setVisibility(View.GONE);
				}
			} else {
				iLeft.setVisibility(View.GONE);
			}
			// The second slot needs at least two pictures and reads index 1.
			if (item != null && item.getPictures() != null&& item.getPictures().size() > 1) {
				String path = item.getPictures().get(1).getPicpath();
				if (path != null && !path.equals("")) {
					iMiddle.setVisibility(View.VISIBLE);
					iMiddle.setImageUrl(VolleyFrame.getImageUrl(path));
					tmps.add(VolleyFrame.getImageUrl(path));
					iMiddle.setTag(new RecordImage(tmps.size() - 1));
				} else {
					iMiddle.setVisibility(View.GONE);
				}
			} else {
				iMiddle.setVisibility(View.GONE);
			}
			// The third slot needs at least three pictures. Any pictures past index 2 are never
			// shown.
			if (item != null && item.getPictures() != null && item.getPictures().size() > 2) {
				String path = item.getPictures().get(2).getPicpath();
				if (path != null && !path.equals("")) {
					iRight.setVisibility(View.VISIBLE);
					iRight.setImageUrl(VolleyFrame.getImageUrl(path));
					tmps.add(VolleyFrame.getImageUrl(path));
					iRight.setTag(new RecordImage(tmps.size() - 1));
				} else {
					iRight.setVisibility(View.GONE);
				}
			} else {
				iRight.setVisibility(View.GONE);
			}
			// The listener captures this row's item. Because it is reset on every bind, a recycled
			// view opens the publisher of the row it now shows.
			sender.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MineInfoActivity.openWindow(MineMoreTopicActivity.this,
							item.getPublisher());
				}
			});
			// One listener holding the URL list is shared by all three slots. Hidden slots also
			// get it, but a GONE view cannot be clicked.
			View.OnClickListener listener = new ImageOnClickListener(
					MineMoreTopicActivity.this, tmps) ;
			iLeft.setOnClickListener(listener);
			iMiddle.setOnClickListener(listener);
			iRight.setOnClickListener(listener);
			return convertView;
		}

		/**
		 * Loss-row binder. It fills the same fields as getInteractionView plus a prize label.
		 */
		public View getLossView(int position, View convertView, ViewGroup parent) {
			// Same tag check as getInteractionView, with "view2" for the loss layout.
			if (convertView == null || convertView.getTag() == null
					|| !convertView.getTag().toString().equals("view2")) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_loss, null);
				convertView.setTag("view2");
			}
			NetworkImageView sender = (NetworkImageView) convertView
					.findViewById(R.id.sender_photo);
			TextView title = (TextView) convertView
					.findViewById(R.id.sender_content_title);
			TextView content = (TextView) convertView
					.findViewById(R.id.sender_content);
			TextView readcount = (TextView) convertView
					.findViewById(R.id.readcount_label);
			TextView replycount = (TextView) convertView
					.findViewById(R.id.repeatcount_label);
			TextView senderName = (TextView) convertView
					.findViewById(R.id.sender_nick);
			TextView senderTime = (TextView) convertView
					.findViewById(R.id.sender_datetime);
			TextView prize = (TextView) convertView.findViewById(R.id.prize);
			TextView agreenum = (TextView) convertView
					.findViewById(R.id.agreement_label);
			NetworkImageView iLeft = (NetworkImageView) convertView
					.findViewById(R.id.imageleft);
			NetworkImageView iMiddle = (NetworkImageView) convertView
					.findViewById(R.id.imagemiddle);
			NetworkImageView iRight = (NetworkImageView) convertView
					.findViewById(R.id.imageright);
			final ThemeItem item = list.get(position);
			title.setText(item.getTitle());
			content.setText(item.getEtext());
			readcount.setText("浏览(" + item.getReadsum() + ")");
			replycount.setText("回复(" + item.getCountsum() + ")");
			// Unlike getInteractionView, this layout prefixes the sender name and time with labels.
			senderName.setText("发布人: " + item.getNickname());
			senderTime.setText("发布时间: "
					+ FormatUtils.dateView(item.getPublishdate()));
			// The prize goes through FormatUtils.FormatAmount before it is wrapped in the label
			// text.
			prize.setText("报酬( "
					+ FormatUtils.FormatAmount(item.getPrize()) + " )");
			agreenum.setText("点赞(" + item.getAgreenum() + ")");
			// Same avatar fallback as the interaction row: clear the URL, then show the bundled
			// icon.
			if (item.getPhoto() != null && !item.getPhoto().equals("")) {
				sender.setImageUrl(VolleyFrame.getImageUrl(item.getPhoto()));
			} else {
				sender.setImageUrl(null);
				sender.setImageResource(R.drawable.yochong_ico);
			}
			// Unlike the interaction row, these thumbnails collect no URL list and set no
			// RecordImage tag. The slot rules are the same: at least one, two or three pictures,
			// each with a non-empty path.
			if (item != null && item.getPictures() != null && item.getPictures().size() > 0) {
				String path = item.getPictures().get(0).getPicpath();
				if (path != null && !path.equals("")) {
					iLeft.setVisibility(View.VISIBLE);
					iLeft.setImageUrl(VolleyFrame.getImageUrl(path));
				} else {
					iLeft.setVisibility(View.GONE);
				}
			} else {
				iLeft.setVisibility(View.GONE);
			}
			if (item != null && item.getPictures() != null && item.getPictures().size() > 1) {
				String path = item.getPictures().get(1).getPicpath();
				if (path != null && !path.equals("")) {
					iMiddle.setVisibility(View.VISIBLE);
					iMiddle.setImageUrl(VolleyFrame.getImageUrl(path));
				} else {
					iMiddle.setVisibility(View.GONE);
				}
			} else {
				iMiddle.setVisibility(View.GONE);
			}
			if (item != null && item.getPictures() != null && item.getPictures().size() > 2) {
				String path = item.getPictures().get(2).getPicpath();
				if (path != null && !path.equals("")) {
					iRight.setVisibility(View.VISIBLE);
					iRight.setImageUrl(VolleyFrame.getImageUrl(path));
				} else {
					iRight.setVisibility(View.GONE);
				}
			} else {
				iRight.setVisibility(View.GONE);
			}
			// Rebound on every call, as in getInteractionView, so recycled loss rows open the
			// right publisher.
			sender.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MineInfoActivity.openWindow(MineMoreTopicActivity.this,
							item.getPublisher());
				}
			});
			// Built without a URL list, unlike the interaction row's listener, so clicks here
			// carry no URLs or slot indexes from this adapter.
			View.OnClickListener listener = new ImageOnClickListener(
					MineMoreTopicActivity.this);
			iLeft.setOnClickListener(listener);
			iMiddle.setOnClickListener(listener);
			iRight.setOnClickListener(listener);
			return convertView;
		}
	}

}
