/*
 * Lists the reminders of one setup type and opens the detail screen to add or edit them. The type,
 * title and background come from the "data" bundle of the intent: refresh reads them and reloads
 * the rows from CoreBroadCast. refresh runs again after the detail screen returns and after a
 * removal. Each row shows one SetupSnapModel and can remove it or switch it on and off, and the
 * change is saved at once.
 */
package com.zalralio.feature.normal.setup.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralio.base.YchBaseAdapter;
import com.zalralio.feature.normal.setup.controller.CoreBroadCast;
import com.zalralio.frame.NormalActivity;
import com.zalralio.model.SetupSnapModel;
import com.zalralio.yochongapp.R;

import java.util.ArrayList;
import java.util.List;

public class SetupListActivity extends NormalActivity {
	private ListView lists;
	private ImageButton btn_back,btn_new;
	private TextView titleName;
	/**
	 * Replaced on each refresh; the adapter is handed this list and reads its rows from it by
	 * position.
	 */
	private List<SetupSnapModel> dataList;
	private String title = "";
	private String setupType;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_setup_list);
		init(getIntent());		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch that reaches the existing instance rebuilds the screen from the new intent,
		// which later reloads read too.
		setIntent(intent);
		init(intent);		
	}
	
	/**
	 * Reads the "data" bundle three times from the given intent, which must carry it; a null
	 * result from readAlerm becomes an empty list, so the adapter always gets a list.
	 */
	private void refresh(Intent intent){
		LinearLayout lbg = (LinearLayout) findViewById(R.id.bg_setup_floor);
		title = intent.getBundleExtra("data").getString("title");
		int bg = intent.getBundleExtra("data").getInt("bg");
		lbg.setBackgroundResource(bg);
		setupType = intent.getBundleExtra("data").getString("ntype");
		titleName.setText(title);
		dataList = CoreBroadCast.readAlerm(setupType);
		if(dataList == null)dataList = new ArrayList<SetupSnapModel>();
		lists.setAdapter(new SetupAdapter(SetupListActivity.this.getApplicationContext(), dataList));		
	}
	
	/**
	 * Looks up the views and sets the listeners each time it runs, so a new intent replaces the
	 * old listeners instead of adding more.
	 */
	private void init(Intent intent) {
		
		titleName = (TextView) findViewById(R.id.title_content);
		btn_new = (ImageButton) findViewById(R.id.new_btn);
		btn_back = (ImageButton) findViewById(R.id.return_btn);
		lists = (ListView) findViewById(R.id.setup_list);

		refresh(intent);
		
		btn_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Create mode: the detail screen makes a fresh model, and request code 1 brings a
				// reload when it returns.
				Intent intent = new Intent(SetupListActivity.this,SetupDetailActivity.class);
				intent.putExtra("status", true);// 表明为添加
				intent.putExtra("setupType", setupType);
				intent.putExtra("title", title);
				startActivityForResult(intent, 1, true);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetupListActivity.this.finish();
			}
		});

	}	
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode,Intent intent) {
		// Any return with code 1 reloads, whether the detail screen saved or was simply closed, so
		// the list always matches the stored data.
		if (requestCode == 1) {
			refresh(getIntent());
		}
		super.onActivityResult(requestCode, responseCode, intent);
	}

	private class SetupAdapter extends YchBaseAdapter<SetupSnapModel>{
      
		public SetupAdapter() {}		
		
		public SetupAdapter(Context mContext,List<SetupSnapModel> list) {
			super(mContext,list);			
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override		
		public View getView(int position, View iView, ViewGroup parent) {
			if(iView == null){
				iView = LayoutInflater.from(mContext).inflate(R.layout.adapter_setup_list, null);
			}
			// Captured so that the listeners below act on the row this view was bound for.
			final int rownum = position;
			View panel = iView.findViewById(R.id.setupline);
			ImageButton removeBtn  = (ImageButton) iView.findViewById(R.id.remove_btn);
			TextView titleLabel = (TextView) iView.findViewById(R.id.setup_item_title);
			TextView perDay = (TextView) iView.findViewById(R.id.droplist);
			TextView daynum = (TextView) iView.findViewById(R.id.daysetup);
			TextView timeV = (TextView) iView.findViewById(R.id.timesetup);
			CheckBox onoff = (CheckBox) iView.findViewById(R.id.ontooff);
		
			
			CheckBox w1 = (CheckBox) iView.findViewById(R.id.week1);
			w1.setChecked(list.get(rownum).getW1() == 1?true:false);
			CheckBox w2 = (CheckBox) iView.findViewById(R.id.week2);
			w2.setChecked(list.get(rownum).getW2() == 1?true:false);
			CheckBox w3 = (CheckBox) iView.findViewById(R.id.week3);
			w3.setChecked(list.get(rownum).getW3() == 1?true:false);
			CheckBox w4 = (CheckBox) iView.findViewById(R.id.week4);
			w4.setChecked(list.get(rownum).getW4() == 1?true:false);
			CheckBox w5 = (CheckBox) iView.findViewById(R.id.week5);
			w5.setChecked(list.get(rownum).getW5() == 1?true:false);
			CheckBox w6 = (CheckBox) iView.findViewById(R.id.week6);
			w6.setChecked(list.get(rownum).getW6() == 1?true:false);
			CheckBox w7 = (CheckBox) iView.findViewById(R.id.week7);
			w7.setChecked(list.get(rownum).getW7() == 1?true:false);
			
			titleLabel.setText(list.get(rownum).getName());
			perDay.setText((list.get(rownum).getSetType() == CoreBroadCast.perMonth)?"每月":"每日");
			daynum.setVisibility((list.get(rownum).getSetType() == CoreBroadCast.perMonth)?View.VISIBLE:View.INVISIBLE);
			// The day number is set even for daily rows, where it is hidden.
			daynum.setText(list.get(rownum).getDays()+"");
			timeV.setText(String.format("%02d", list.get(rownum).getHour())+":"+String.format("%02d", list.get(rownum).getMinute()));
			// A recycled row still holds the listener of the row it showed before; drop it first so
			// showing this row's state does not store it into that row.
			onoff.setOnCheckedChangeListener(null);
			onoff.setChecked(list.get(rownum).getOn_off() == CoreBroadCast.ON?true:false);
			
			panel.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SetupListActivity.this,SetupDetailActivity.class);
					intent.putExtra("status", false);// 表明为修改
					intent.putExtra("setupType", setupType);
					intent.putExtra("title", title);
					intent.putExtra("model", list.get(rownum));//发送模型
					startActivityForResult(intent, 1, true);
				}
			});
			
			removeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removal asks for no confirmation; the entry is dropped from storage and the
					// list is rebuilt from what remains.
					CoreBroadCast.removeAlerm(setupType, list.get(rownum));
					refresh(getIntent());
				}
			});
			// Attached only after the row's state is shown, so it fires only when the user toggles
			// the box.
			onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Changes the model in the adapter's list in place, then saves it under this
					// screen's type and calls CoreBroadCast.refresh.
					SetupSnapModel model = list.get(rownum);
					if(isChecked){
						model.setOn_off(CoreBroadCast.ON);
					}else{
						model.setOn_off(CoreBroadCast.OFF);
					}
					CoreBroadCast.saveAlerm(setupType, model);
					CoreBroadCast.refresh(SetupListActivity.this);
				}
			});
			
			return iView;
		}
		
	}

}
