/*
 * Shows nearby users in a pull-to-refresh list and lets the user filter and open them.
 * YchPullToRefreshListView fetches each page itself: it calls back for the "LoginServlet" URL, for
 * a "FetchNears" request that carries the current filter as "where", and for UserSnapModel as the
 * type of each row. As a SearchItem, searchFromList stores a new filter and reloads the list, and
 * getHistoryFilter returns the last one stored. Tapping a row opens MineInfoActivity for that
 * user's id.
 */
package com.zalralio.feature.near.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralio.base.YchActivity;
import com.zalralio.base.YchBaseAdapter;
import com.zalralio.base.YchFragment;
import com.zalralio.control.RoundedImageView;
import com.zalralio.control.YchPullToRefreshListView;
import com.zalralio.feature.me.controller.UserController;
import com.zalralio.feature.normal.mine.view.MineInfoActivity;
import com.zalralio.model.UserSnapModel;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.syswork.SearchItem;
import com.zalralio.yochongapp.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearFragment extends YchFragment implements SearchItem {
	private YchPullToRefreshListView listview;
	private NearAdapter listAdapter;
	/**
	 * Starts empty and is read each time a request is built, so a filter set before the list
	 * exists is still used on its first load.
	 */
	private String filter = "";
	private List<UserSnapModel> dataModels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_near, null);
		listview = (YchPullToRefreshListView) rootView.findViewById(R.id.list_nears);
		// Must follow the lookup of listview, since initData attaches the adapter to it.
		initData();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against taps when no rows have loaded.
				if (listAdapter != null && listAdapter.getList().size() > 0) {
					// The tapped position is shifted down by one before indexing, so row 1 maps to
					// list element 0.
					MineInfoActivity.openWindow((YchActivity) getActivity(), listAdapter.getList().get(position - 1).getId());
				}
			}
		});
		return rootView;
	}

	private void initData() {
		listAdapter = new NearAdapter(getActivity(), dataModels);
		listview.initAdapter(listAdapter, new YchPullToRefreshListView.ConfigParamListener() {
			@Override
			public String getURL() {
				return VolleyFrame.getURL("LoginServlet");
			}

			@Override
			public JSONObject getParams(int currentPage) {
				// currentPage is not used here; the request holds only the default parameters and
				// the filter.
				JSONObject param = UserController.getinstance().getDefaultParam("FetchNears");
				try {
					// If put throws, the exception is logged and the parameters go out without
					// "where".
					param.put("where", filter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return param;
			}

			@Override
			public Class getItemClass() {
				return UserSnapModel.class;
			}
		}, true);
	}

	@Override
	public void searchFromList(String filter) {
		this.filter = filter;
		// Before onCreateView runs, the filter is only stored, and initData later picks it up
		// through getParams.
		if (listview != null) {
			listview.updatePageByArray();
		}
	}

	@Override
	public String getHistoryFilter() {
		return this.filter;
	}

	/**
	 * 功能：附近的人信息显示Adapter
	 */
	private class NearAdapter extends YchBaseAdapter<UserSnapModel> {
		public NearAdapter() {
			super();
		}

		public NearAdapter(Context mContext, List<UserSnapModel> list) {
			super(mContext, list);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click handler works by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but every child view is looked up again on each call.
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_nears, null);
			RoundedImageView photos = (RoundedImageView) convertView.findViewById(R.id.near_photo);
			TextView nickName = (TextView) convertView.findViewById(R.id.near_name);
			TextView distance = (TextView) convertView.findViewById(R.id.distance_descr);
			TextView petType = (TextView) convertView.findViewById(R.id.pet_type);
			TextView account = (TextView) convertView.findViewById(R.id.user_account);
			UserSnapModel model = list.get(position);
			// For a null model the recycled row keeps whatever it showed before.
			if (model != null) {
				String nicks = model.getNickname();
				String sexs = "女";
				// Sex 1 shows 男; any other value, including 0, shows 女.
				if (model.getSex() == 1) {
					sexs = "男";
				}
				nickName.setText("昵　称: " + nicks + " ( " + sexs + " )");
				account.setText("约宠号:" + model.getAccount());
				// A positive distance such as 350 shows ">350m"; 0 or a negative value shows the
				// no-location text.
				distance.setText(model.getDistance() > 0 ? ">" + model.getDistance() + "m" : "无定位");
				String petCategory = model.getMaxim();
				// A null or empty maxim shows 保密 instead of the pet type.
				petType.setText("宠物类型: " + ((petCategory == null || petCategory.equals("")) ? "保密" : petCategory));
				photos.setImageUrl(VolleyFrame.getImageUrl(model.getPhotopath()));
			}
			return convertView;
		}

	}
}
