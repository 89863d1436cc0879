/*
 * Shows a read-only profile page for the user id passed in the intent, using a single server
 * request. onCreate binds the views and handlers, then calls getDetailModel. That method posts a
 * FetchDetail request and stores the parsed reply in the detail field, and updateUI then fills the
 * header and up to four theme panels from it. The panel click handlers read that shared field, so
 * a tap does nothing until a reply has arrived. Tapping the avatar opens a full-screen popup, and
 * the overridden finish closes that popup before it closes the activity.
 */
package com.zalralio.feature.normal.mine.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalralio.base.YchActivity;
import com.zalralio.common.JsonUtils;
import com.zalralio.feature.me.controller.UserController;
import com.zalralio.feature.normal.interaction.view.InterActionInfoActivity;
import com.zalralio.frame.ExceptionManager;
import com.zalralio.frame.NormalActivity;
import com.zalralio.model.MyThemeModel;
import com.zalralio.model.UserDetailModel;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.VolleyError;
import com.zalralio.network.volley.base.toolbox.NetworkImageView;
import com.zalralio.yochongapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoActivity extends NormalActivity{
	private TextView 		pLabel1;
	private TextView 		pLabel2;
	private TextView 		pLabel3;
	private TextView 		pLabel4;
	private TextView 		ych_nickname;
	private TextView 		ych_number			;
	private TextView 		user_pet			;
	private TextView 		user_agreeCount		;
	private ImageButton 	btn_back;
	private TextView 		no_data_label;
	private TextView 		more_topic			;
	private NetworkImageView image1; 
    private NetworkImageView image2;
    private NetworkImageView image3;
    private NetworkImageView image4;
	private NetworkImageView auther; 
	/**
	 * Stays null until a successful response has been parsed. The four panel handlers check it
	 * before indexing into its themes.
	 */
	private UserDetailModel 	detail				;
	/**
	 * Taken from the "id" extra, and it is 0 when the extra is missing. It is used both for the
	 * detail request and for the "more" link.
	 */
	private Long 			userId             ;
	private View 			item1				;
	private View 			item2				;
	private View 			item3				;
	private View 			item4				;
	private LinearLayout 	line1               ;	
	private LinearLayout 	line2               ;
	/**
	 * Holds the avatar popup so that finish can dismiss it. It is replaced on every avatar tap.
	 */
	private PopupWindow 	pw                  ;

	/**
	 * Starts this screen for the given user id, which is stored under the "id" extra that onCreate
	 * reads.
	 */
	public static void openWindow(YchActivity activity,long id){
		Intent intent = new Intent(activity, MineInfoActivity.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_mine_info);
		item1 = findViewById(R.id.topic_item_panel1);
		item2 = findViewById(R.id.topic_item_panel2);
		item3 = findViewById(R.id.topic_item_panel3);
		item4 = findViewById(R.id.topic_item_panel4);
		line1 =(LinearLayout)findViewById(R.id.line1);
		line2 =(LinearLayout) findViewById(R.id.line2);
		image1 = (NetworkImageView)findViewById(R.id.topic_item_panel_image1);
	    image2 = (NetworkImageView)findViewById(R.id.topic_item_panel_image2);
	    image3 = (NetworkImageView)findViewById(R.id.topic_item_panel_image3);
	    image4 = (NetworkImageView)findViewById(R.id.topic_item_panel_image4);
		pLabel1 = (TextView)findViewById(R.id.topic_item_panel_label1);
		pLabel2 = (TextView)findViewById(R.id.topic_item_panel_label2);
		pLabel3 = (TextView)findViewById(R.id.topic_item_panel_label3);
		pLabel4 = (TextView)findViewById(R.id.topic_item_panel_label4);
		user_agreeCount =(TextView)findViewById(R.id.user_agreeCount);
		user_pet =(TextView)findViewById(R.id.user_pet);
		ych_number =(TextView)findViewById(R.id.ych_number);
		ych_nickname =(TextView)findViewById(R.id.ych_nick);
		no_data_label=(TextView)findViewById(R.id.no_data_label);
		more_topic = (TextView)findViewById(R.id.more_list_topic);
		btn_back = (ImageButton)findViewById(R.id.return_btn);
		userId = getIntent().getLongExtra("id", 0);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MineInfoActivity.this.finish();
			}
		});
		auther =(NetworkImageView)findViewById(R.id.show_person_photo);
		item1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Panel N opens theme N-1 only when the list has more than N-1 entries. With two
				// themes, for example, taps on panels 3 and 4 do nothing.
				if(detail!=null&&detail.getThemes()!=null){
					if(detail.getThemes().size()>0){
						InterActionInfoActivity.openWindow(MineInfoActivity.this, 1, detail.getThemes().get(0).getId());
					}
				}
			}
		});
		item2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(detail!=null&&detail.getThemes()!=null){
					if(detail.getThemes().size()>1){
						InterActionInfoActivity.openWindow(MineInfoActivity.this, 1, detail.getThemes().get(1).getId());
					}
				}
			}
		});
		item3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(detail!=null&&detail.getThemes()!=null){
					if(detail.getThemes().size()>2){
						InterActionInfoActivity.openWindow(MineInfoActivity.this, 1, detail.getThemes().get(2).getId());
					}
				}
			}
		});
		item4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(detail!=null&&detail.getThemes()!=null){
					if(detail.getThemes().size()>3){
						InterActionInfoActivity.openWindow(MineInfoActivity.this, 1, detail.getThemes().get(3).getId());
					}
				}
			}
		});
		auther.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// show the avatar full screen; tapping it closes the popup
				ImageView imageV = new ImageView(MineInfoActivity.this);
				imageV.setClickable(true);
				imageV.setImageDrawable(auther.getDrawable());
				imageV.setBackgroundColor(Color.BLACK);
				imageV.setScaleType(ScaleType.FIT_CENTER);
				pw = new PopupWindow(imageV,MineInfoActivity.this.getWorkAreaWidth(), MineInfoActivity.this.getScreenHeight(), false);
				pw.setAnimationStyle(R.style.PopupAnimation);
				imageV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});
				pw.showAtLocation(auther, Gravity.CENTER, 0, 0);
				
			}
		});
		more_topic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MineMoreTopicActivity.openWindow(MineInfoActivity.this,3,userId);
			}
		});
		// The request is sent once, at creation, and the views are filled asynchronously when the
		// response arrives.
		getDetailModel(userId);
		
	}
	
	private void getDetailModel(long id){
		showWaitDialog();
		JSONObject json = UserController.getinstance().getDefaultParam("FetchDetail");
		try {
			// If put throws, the exception is only printed and the request is still sent without
			// the id.
			json.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The wait dialog is hidden in both callbacks, so it closes whether the request succeeds
		// or fails.
		VolleyFrame.LoadJSONObject("POST", VolleyFrame.getURL("LoginServlet"), json, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The field is assigned before updateUI so that the panel click handlers can see
				// the loaded themes.
				detail = (UserDetailModel) JsonUtils.toBean(response, UserDetailModel.class, null);
				updateUI(detail);
				hideWaitDialog();
			}
		}, new Response.ErrorListener() {

			// On failure, the no-data label is shown and the error is passed to ExceptionManager.
			// detail stays null, so the panels stay inert.
			@Override
			public void onErrorResponse(VolleyError error) {
				hideWaitDialog();
				no_data_label.setVisibility(View.VISIBLE);
				ExceptionManager.collectException(error);
			}
		});
	}

	/**
	 * A null model, for example from a response that does not parse, leaves every view as it was.
	 */
	private void updateUI(UserDetailModel detail) {
		if(detail!=null){
			// The avatar URL is set only for a non-empty photo path, so an empty one keeps the
			// view's current image.
			if(detail.getPhoto()!=null&&!detail.getPhoto().equals("")){
				auther.setImageUrl(VolleyFrame.getImageUrl(detail.getPhoto()));
			}
			if(detail.getAccount()!=null&&!detail.getAccount().equals("")){
				ych_number.setText("约宠号: "+detail.getAccount());
			}else{
				ych_number.setText("约宠号: ");
			}
			if (detail.getNickname()!=null&&!detail.getNickname().equals("")) {
				ych_nickname.setText("昵　称: "+detail.getNickname());
			}else{
				ych_nickname.setText("昵　称: ");
			}
			user_agreeCount.setText("积赞:"+detail.getAgreeCount());
			user_pet.setText("宠　物: "+(detail.getMyPet()!=null?detail.getMyPet():"保密"));	
			more_topic.setText("更多("+detail.getThemeCount()+") ");
			// The no-data label is hidden only when there is at least one theme. An empty or null
			// list leaves it as the layout set it.
			if(detail.getThemes()!=null&&detail.getThemes().size()>0){
				no_data_label.setVisibility(View.GONE);
				// The themes fill the two rows in pairs: line1 holds panels 1 and 2, and line2
				// holds panels 3 and 4. With three themes, line1, item1, item2, line2 and item3
				// are made visible, and item4 is left as the layout set it.
				if(detail.getThemes().size()>0){
					line1.setVisibility(View.VISIBLE);
					item1.setVisibility(View.VISIBLE);
					MyThemeModel m1 = detail.getThemes().get(0);
					pLabel1.setText(m1.getTitle());
					if(m1.getPhotoUrl()!=null&&!m1.getPhotoUrl().equals("")){
						image1.setImageUrl(VolleyFrame.getImageUrl(m1.getPhotoUrl()));
					}
				}
				if(detail.getThemes().size()>1){
					item2.setVisibility(View.VISIBLE);
					MyThemeModel m2 = detail.getThemes().get(1);
					pLabel2.setText(m2.getTitle());
					if(m2.getPhotoUrl()!=null&&!m2.getPhotoUrl().equals("")){
						image2.setImageUrl(VolleyFrame.getImageUrl(m2.getPhotoUrl()));
					}
				}
				if(detail.getThemes().size()>2){
					line2.setVisibility(View.VISIBLE);
					item3.setVisibility(View.VISIBLE);
					MyThemeModel m3 = detail.getThemes().get(2);
					pLabel3.setText(m3.getTitle());
					if(m3.getPhotoUrl()!=null&&!m3.getPhotoUrl().equals("")){
						image3.setImageUrl(VolleyFrame.getImageUrl(m3.getPhotoUrl()));
					}
				}
				if(detail.getThemes().size()>3){
					item4.setVisibility(View.VISIBLE);
					MyThemeModel m4 = detail.getThemes().get(3);
					pLabel4.setText(m4.getTitle());
					if(m4.getPhotoUrl()!=null&&!m4.getPhotoUrl().equals("")){
						image4.setImageUrl(VolleyFrame.getImageUrl(m4.getPhotoUrl()));
					}
				}
			}
		}
	}
	/**
	 * Overridden so that a finish call, from the back button or elsewhere, first closes an open
	 * avatar popup and leaves the activity open. Only the next call actually finishes the
	 * activity.
	 */
	@Override
	public void finish() {
		if(pw!=null&&pw.isShowing()){
			pw.dismiss();
		}else{
			super.finish();
		}
	}
	
	
}
