/*
 * Fragment with a pull-to-refresh list of themes loaded from "ThemeServlet". Each fetch sends
 * UserController's default parameters plus category 1 and the current search filter. Two things
 * reload the list through updatePageByArray: a new search through searchFromList, and a successful
 * return from the theme-building screen (request 99, result 100). Tapping a row opens that theme's
 * details. The adapter fills each row with counts, the sender's avatar and up to three pictures,
 * and tapping a picture opens a slide gallery of that row's pictures.
 */
package com.zalralio.feature.interaction.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.zalralio.base.YchActivity;
import com.zalralio.base.YchBaseAdapter;
import com.zalralio.base.YchFragment;
import com.zalralio.common.FormatUtils;
import com.zalralio.control.RoundedImageView;
import com.zalralio.control.YchPullToRefreshListView;
import com.zalralio.control.YchPullToRefreshListView.ConfigParamListener;
import com.zalralio.feature.interaction.controller.ImageOnClickListener;
import com.zalralio.feature.me.controller.UserController;
import com.zalralio.feature.normal.interaction.view.InterActionBuildActivity;
import com.zalralio.feature.normal.interaction.view.InterActionInfoActivity;
import com.zalralio.feature.normal.mine.view.MineInfoActivity;
import com.zalralio.model.ThemeItem;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.network.volley.base.toolbox.NetworkImageView;
import com.zalralio.syswork.RecordImage;
import com.zalralio.syswork.SearchItem;
import com.zalralio.yochongapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户交流的界面
 */
public class InterFragment extends YchFragment implements SearchItem{

	/**
	 * Assigned only in onCreateView; it stays null until then, which is why the reload paths check
	 * it first.
	 */
	private YchPullToRefreshListView listview;
	private List<ThemeItem> dataModels; // 数据源
	private InterAdapter listAdapter;
	/**
	 * Sent as the "filter" parameter on every fetch; it starts empty and is replaced by
	 * searchFromList.
	 */
	private String filter="";

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_inter, null);
		listview = (YchPullToRefreshListView) view.findViewById(R.id.list_interaction);
		initData();
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is shifted down by one to reach the adapter's data, so list
				// row 1 opens item 0.
				if (listAdapter!=null && listAdapter.getList().size()>0) {
					InterActionInfoActivity.openWindow((YchActivity)getActivity(), 88, listAdapter.getList().get(arg2-1).getId());
				}
			}
		});
		return view;
	}
	
	private void initData(){
		listAdapter=new InterAdapter(getActivity(),dataModels);
		listview.initAdapter(listAdapter, new ConfigParamListener() {
			
			@Override
			public String getURL() {
				return VolleyFrame.getURL("ThemeServlet");
			}
			
			@Override
			public JSONObject getParams(int currentPage) {
				// Starts from the user's base parameters and adds category 1 and the filter. If a
				// put fails, the error is printed and the partly filled object is still returned.
				JSONObject param=UserController.getinstance().getDefaultParam("FetchList");
				try {
					param.put("category", 1);
					param.put("filter", filter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return param;
			}

			@Override
			public Class getItemClass() {				
				return ThemeItem.class;
			}
		},true);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to the screen opened by newTheme with request code 99, and only when it
		// returns result 100.
		if (resultCode == 100 && requestCode == 99) {
			if (listview != null) {
				listview.updatePageByArray();
			}
		}
	}
	
	/**
	 * 打开新建主题的界面
	 */
	public void newTheme() {
		Intent intent = new Intent(getActivity(), InterActionBuildActivity.class);
		// Category 1 matches the category this fragment fetches, so a new theme can appear after
		// the reload.
		intent.putExtra("category", 1);
		startActivityForResult(intent, 99);
	}
	
	private class InterAdapter extends YchBaseAdapter<ThemeItem>{
		
		public InterAdapter(){
			
		}
		
		public InterAdapter(Context mContext, List<ThemeItem> list) {
			super(mContext, list);
		}

		@Override
		public long getItemId(int arg0) {			
			// Always 0; row clicks look up the item by position, never by this id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so every view below is set again on each bind,
			// including visibility.
			if (convertView==null) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.adapter_interactions, null);
			}
			
			RoundedImageView sender=(RoundedImageView)convertView.findViewById(R.id.sender_photo);
			TextView title=(TextView)convertView.findViewById(R.id.sender_content_title);
			TextView content=(TextView)convertView.findViewById(R.id.sender_content);
			TextView readcount=(TextView)convertView.findViewById(R.id.readcount_label);
			TextView replycount=(TextView)convertView.findViewById(R.id.repeatcount_label);
			TextView senderName=(TextView)convertView.findViewById(R.id.sender_nick);
			TextView senderTime=(TextView)convertView.findViewById(R.id.sender_datetime);
			TextView agreeNum=(TextView)convertView.findViewById(R.id.agreement_label);
			NetworkImageView iLeft = (NetworkImageView) convertView.findViewById(R.id.imageleft);
			NetworkImageView iMiddle = (NetworkImageView) convertView.findViewById(R.id.imagemiddle);
			NetworkImageView iRight = (NetworkImageView) convertView.findViewById(R.id.imageright);
			
			final ThemeItem item = list.get(position);
			title.setText(item.getTitle());
			content.setText(item.getEtext());
			
			readcount.setText("浏览("+item.getReadsum()+")");
			replycount.setText("回复("+item.getCountsum()+")");
			agreeNum.setText("点赞("+item.getAgreenum()+")");
			
			senderName.setText(item.getNickname());
			senderTime.setText(FormatUtils.dateView(item.getPublishdate()));
			// A null or empty photo falls back to the app icon. The URL is set to null first so
			// the view is not left pointing at another sender's photo.
			if (item.getPhoto()!=null && !item.getPhoto().equals("")) {
				sender.setImageUrl(VolleyFrame.getImageUrl(item.getPhoto()));
			} else {
				sender.setImageUrl(null);
				sender.setImageResource(R.drawable.yochong_ico);
			}
			
			// Collects the URLs of the pictures actually shown, left to right. Only the first
			// three pictures are used. Each shown slot is tagged with its index in this list of
			// shown URLs, and the gallery starts there.
			List<String> tmps=new ArrayList<String>();
			// Example: pictures with paths "", "a" and "b" hide the left slot. The middle slot
			// gets tag 0 and the right slot gets tag 1, so tmps holds two URLs and tapping the
			// right slot starts the gallery at its second picture.
			if (item!=null && item.getPictures()!=null && item.getPictures().size()>0) {
				String path=item.getPictures().get(0).getPicpath();	
				if (path!=null && !path.equals("")) {
					iLeft.setVisibility(View.VISIBLE);
					iLeft.setImageUrl(VolleyFrame.getImageUrl(path));
					tmps.add(VolleyFrame.getImageUrl(path));
					iLeft.setTag(new RecordImage(tmps.size()-1));
				}else{
					iLeft.setVisibility(View.GONE);
				}
			} else {
				iLeft.setVisibility(View.GONE);
			}
			// Same steps for the second picture; its tag index depends on whether the first slot
			// added a URL.
			if (item!=null && item.getPictures()!=null && item.getPictures().size()>1) {
				String path=item.getPictures().get(1).getPicpath();	
				if (path!=null && !path.equals("")) {
					iMiddle.setVisibility(View.VISIBLE);
					iMiddle.setImageUrl(VolleyFrame.getImageUrl(path));
					tmps.add(VolleyFrame.getImageUrl(path));
					iMiddle.setTag(new RecordImage(tmps.size()-1));
				}else{
					iMiddle.setVisibility(View.GONE);
				}
			} else {
				iMiddle.setVisibility(View.GONE);
			}
			// Same steps for the third picture; pictures after index 2 are never shown.
			if (item!=null && item.getPictures()!=null && item.getPictures().size()>2) {
				String path=item.getPictures().get(2).getPicpath();	
				if (path!=null && !path.equals("")) {
					iRight.setVisibility(View.VISIBLE);
					iRight.setImageUrl(VolleyFrame.getImageUrl(path));
					tmps.add(VolleyFrame.getImageUrl(path));
					iRight.setTag(new RecordImage(tmps.size()-1));
				}else{
					iRight.setVisibility(View.GONE);
				}
			} else {
				iRight.setVisibility(View.GONE);
			}
			sender.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the avatar opens the publisher's profile rather than the theme
					// itself.
					MineInfoActivity.openWindow((YchActivity)getActivity(),item.getPublisher());
				}
			});
			
			// A new listener is built on each bind with this row's URL list. All three slots share
			// it, and each slot's tag picks where the gallery starts.
			OnClickListener listener=new ImageOnClickListener((YchActivity)getActivity(),tmps);
			iLeft.setOnClickListener(listener);
			iMiddle.setOnClickListener(listener);
			iRight.setOnClickListener(listener);
			
			return convertView;
		}
		
	}

	@Override
	public void searchFromList(String filter) {
		// The filter is stored before the reload so that getParams sends the new value.
		this.filter=filter;
		if (listview != null) {
			listview.updatePageByArray();
		}
	}

	@Override
	public String getHistoryFilter() {
		// Returns the last filter passed to searchFromList, or the empty default.
		return filter;
	}
	
}
