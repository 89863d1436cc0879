/*
 * Shows one discussion theme fetched from the server by the long id passed to openWindow. onCreate
 * inflates a header view holding the text, counters, main picture and picture gallery, then starts
 * the fetch; theme stays null until the response arrives. The response handler then calls
 * updateUI, which fills that header, the reply list and the gallery. The reply ListView's first
 * row is always this header, with replies below it. Tapping the reply count opens a popup for
 * posting a reply, tapping the read count sends a like, and selecting a gallery picture copies it
 * into the large image.
 */
package com.zalralio.feature.normal.interaction.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalralio.base.YchActivity;
import com.zalralio.common.FileUtils;
import com.zalralio.common.FormatUtils;
import com.zalralio.common.JsonUtils;
import com.zalralio.common.ResourceUtils;
import com.zalralio.control.RoundedImageView;
import com.zalralio.feature.interaction.controller.ImageOnClickListener;
import com.zalralio.feature.me.controller.UserController;
import com.zalralio.feature.normal.mine.view.MineInfoActivity;
import com.zalralio.frame.ExceptionManager;
import com.zalralio.frame.NormalActivity;
import com.zalralio.model.ThemeModel;
import com.zalralio.model.ThemeReplyModel;
import com.zalralio.model.TopicAnswerSnapModel;
import com.zalralio.model.UserModel;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.VolleyError;
import com.zalralio.network.volley.base.toolbox.NetworkImageView;
import com.zalralio.syswork.RecordImage;
import com.zalralio.yochongapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InterActionInfoActivity extends NormalActivity {
	
	private ListView listView;
	private ImageButton btn_back,btn_answer;
	/**
	 * Stays 0 when the launching intent carries no "id" extra, and that 0 is then sent in every
	 * request.
	 */
	private long id = 0;
	/**
	 * Null until the fetch response is parsed; the share and author-photo handlers return early
	 * while it is null.
	 */
	private ThemeModel theme;
	private Gallery gallery;
	private ImageView bigImage;
	private NetworkImageView auther;
	private TextView content;
	private TextView replyCount;
	private TextView replyDate;
	private TextView readCount;
	private TextView sharetitle;
	private Button save_answer;
	private NetworkImageShowAdapter adapter;
	/**
	 * Picture URLs built by updateUI; the same list feeds both the gallery adapter and the
	 * large-image click listener.
	 */
	private List<String> data;
	private TopicAdapter replyAdapter;
	private View.OnClickListener onListener;
	/**
	 * Holds the most recently opened reply popup so finish() can close it before closing the
	 * activity.
	 */
	private PopupWindow pw;
	/**
	 * Header view that TopicAdapter returns as row 0 of the reply list.
	 */
	private View mainView;
	/**
	 * Inflates a new reply-dialog layout with no parent each time it is called.
	 */
	public View getAnswerView(){
		return getLayoutInflater().inflate(R.layout.dialog_repeat_topic, null);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.window_interaction_info);
		id = this.getIntent().getLongExtra("id",0);
		listView = (ListView)findViewById(R.id.topic_detail);
		btn_back =(ImageButton)findViewById(R.id.return_btn);
		btn_answer=(ImageButton)findViewById(R.id.answer_btn);
		sharetitle=(TextView)findViewById(R.id.share_title);
		// Inflated with no parent so the list adapter can hand it back directly as a row.
		mainView = this.getLayoutInflater().inflate(R.layout.adapter_topic_main, null);
		// The non-null tag marks the header, and TopicAdapter.getView never rebinds a recycled
		// view that carries a tag as a reply row.
		mainView.setTag("size");
		gallery=(Gallery)mainView.findViewById(R.id.info_img_list);
		bigImage=(ImageView)mainView.findViewById(R.id.show_top_big_image);
		auther=(NetworkImageView)mainView.findViewById(R.id.show_person_photo);
		content=(TextView)mainView.findViewById(R.id.info_text_content);
		replyCount=(TextView)mainView.findViewById(R.id.info_text_reply);
		replyDate=(TextView)mainView.findViewById(R.id.info_send_time);
		readCount=(TextView)mainView.findViewById(R.id.info_read_count);
		 
		getThemeModel(id);	
		
		onListener = new View.OnClickListener(){
			public void onClick(View v) {
				bigImage.setBackgroundDrawable(((ImageView)v).getDrawable());
			}
		};
		 
		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				 InterActionInfoActivity.this.finish();
			}
		});
		
		btn_answer.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Nothing is shared before the theme has loaded. A bitmap in bigImage is copied as
				// mutable and written out for sharing; without one the share carries the app icon.
				if(theme==null)
					return;
				String path = null;
				if(bigImage.getDrawable() instanceof BitmapDrawable){
					Bitmap srcBmp=((BitmapDrawable)bigImage.getDrawable()).getBitmap();
					Bitmap destBmp = srcBmp.copy(srcBmp.getConfig(),true);
					path = FileUtils.loaderIcoToSDCard(FormatUtils.BitmapToDrawable(destBmp));
				}
				ResourceUtils.showShare(InterActionInfoActivity.this, theme.getTitle() , theme.getEtext() , "" ,path);
			}
		});
		auther.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(theme!=null)
				MineInfoActivity.openWindow(InterActionInfoActivity.this, theme.getPublishuser());
			}
		});
		
		replyCount.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				promptAnswer();
			}
		});
		
		// The like counter also works as the like button; it always sends the theme's id, never a
		// reply id.
		readCount.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				agreeTheme(id);
			}
		});
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// The copy gives bigImage its own bitmap, separate from the gallery item's. An item
				// whose picture has not loaded yet leaves bigImage as it is.
				if(((ImageView)view).getDrawable() instanceof BitmapDrawable){
					Bitmap srcBmp=((BitmapDrawable)((ImageView)view).getDrawable()).getBitmap();
					Bitmap destBmp = srcBmp.copy(srcBmp.getConfig(),true);
					bigImage.setImageDrawable(FormatUtils.BitmapToDrawable(destBmp));
				}
				// The selected position is stored as the large image's tag even when no bitmap was
				// copied.
				bigImage.setTag(new RecordImage(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});
	}
	
	/**
	 * Looks up a user by id and shows that user's photo in auth. Nothing changes when the user or
	 * photo path is missing, and a failed request is only passed to ExceptionManager.
	 */
	private void setUserImage(final NetworkImageView auth,long id){
		JSONObject json = UserController.getinstance().getDefaultParam("Fetch");
		try {
			json.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyFrame.LoadJSONObject("POST", VolleyFrame.getURL("LoginServlet"),json,new Response.Listener<JSONObject>(){
			public void onResponse(JSONObject response) {
				UserModel user = (UserModel)JsonUtils.toBean(response, UserModel.class, null);
				if(user!=null&&user.getPhotopath()!=null&&auth!=null){
					auth.setImageUrl(VolleyFrame.getImageUrl(user.getPhotopath()));
				}
			}
		},new Response.ErrorListener(){
			public void onErrorResponse(VolleyError error) {
				ExceptionManager.collectException(error);
			}});
	}
	
	/**
	 * Builds a new reply popup on every call and replaces pw. Tapping the popup's root view
	 * dismisses it. Empty text is ignored and leaves the popup open.
	 */
	private void promptAnswer(){
		View view = getLayoutInflater().inflate(R.layout.dialog_repeat_topic, null);
		save_answer = (Button)view.findViewById(R.id.answer_sure);
		final EditText cont = (EditText)view.findViewById(R.id.answer_content);
		// Focusable is true so the EditText can take keyboard input, and ADJUST_RESIZE below
		// shrinks the popup when the keyboard appears.
		pw = new PopupWindow(view,getWorkAreaWidth(),getScreenHeight(),true);  
		pw.setAnimationStyle(R.style.PopupAnimation2); 
		pw.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pw.setBackgroundDrawable(new BitmapDrawable());
		view.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				pw.dismiss();
			}
		});
        int xt = getWorkAreaWidth();
        int yt = getWorkAreaHeight();
        // The popup is anchored to the answer button's window with right gravity, offset by the
        // full work-area width across and half the work-area height down.
        pw.showAtLocation(btn_answer,Gravity.RIGHT, xt,(int)(yt*0.5));
		save_answer.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String c = cont.getText().toString();
				if(c!=null&&!c.equals("")){
					// answerTheme also dismisses this popup in both of its network callbacks.
					answerTheme(c,pw);
					pw.dismiss();
				}
			}
		});
	}
	
	/**
	 * Does nothing while theme is null. Otherwise it fills the header from theme, then builds new
	 * reply and gallery adapters, so each call replaces the previous ones.
	 */
	private void updateUI(){
		if(theme!=null){
			 content.setText(theme.getEtext());
			 // The count shows how many replies came with the theme, for example "回复(3)" for
			 // three; a null reply list shows 0.
			 replyCount.setText("回复("+(theme.getReplys()!=null?theme.getReplys().size():0)+")");
			 readCount.setText("点赞("+theme.getSupportsum()+")");
			 sharetitle.setText(theme.getTitle());	
			 if(theme.getPublishdate()!=null){
			 replyDate.setText("时间:"+FormatUtils.dateView(theme.getPublishdate()));
			 }else{
				 replyDate.setText("时间:");
			 }
			 // The main picture is requested only when its path is non-empty and contains a dot;
			 // otherwise the large image keeps what it had.
			 if(theme.getMainpicpath()!=null&&
					!theme.getMainpicpath().equals("")&&
					theme.getMainpicpath().contains(".")){
				 VolleyFrame.LoadURLImage(bigImage , VolleyFrame.getImageUrl(theme.getMainpicpath()));
			 }
			 if(theme!=null&&theme.getPublishuser()>0){
					setUserImage(auther,theme.getPublishuser());
			 }
			 
			 // An empty list is used in place of null so answerTheme can insert into it and
			 // getCount still reports the header row.
			 replyAdapter = new TopicAdapter(this,theme.getReplys()!=null?theme.getReplys():new ArrayList<TopicAnswerSnapModel>());
			 listView.setAdapter(replyAdapter);
			 
			 data = new ArrayList<String>();
			 // The gallery gets an adapter only when the theme has pictures, but data is always a
			 // fresh list, empty if there are none.
			 if(theme.getPictures()!=null && theme.getPictures().size()>0){
			 for(int i=0;i<theme.getPictures().size();i++){
				 // Blank picture paths are skipped, so gallery positions can differ from picture
				 // indices. Pictures [a, "", b] give two URLs, and gallery position 1 is picture
				 // index 2.
				 if(theme.getPictures().get(i).getPicpath()!=null&&
						   !theme.getPictures().get(i).getPicpath().equals("")){
					   data.add(VolleyFrame.getImageUrl(theme.getPictures().get(i).getPicpath()));
				   }
			   }
			adapter = new NetworkImageShowAdapter (this,data);
			 gallery.setAdapter(adapter);
			 }
			 bigImage.setOnClickListener(new ImageOnClickListener(this,data));
		
		}
	}
	
	/**
	 * Shows the wait dialog while the theme loads. On success the theme is parsed and the UI
	 * filled before the dialog is hidden. On failure a toast is shown and the activity is closed.
	 */
	private void getThemeModel(long id){
		showWaitDialog();
		JSONObject param=UserController.getinstance().getDefaultParam("Fetch");
		try {
			param.put("id", id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		VolleyFrame.LoadJSONObject("POST",VolleyFrame.getURL("ThemeServlet"), param, new Response.Listener<JSONObject>(){
			public void onResponse(JSONObject json) {
				theme = (ThemeModel)JsonUtils.toBean(json, ThemeModel.class, null);
				updateUI();
				hideWaitDialog();
		}},new Response.ErrorListener(){
			public void onErrorResponse(VolleyError error) {
				hideWaitDialog();
				ResourceUtils.showToast("数据加载失败！");
				InterActionInfoActivity.this.finish();
				ExceptionManager.collectException(error);
			}
		});
	}

	/**
	 * Starts this activity for a result under requestCode, with the theme id under the "id" key
	 * that onCreate reads.
	 */
	public static void openWindow(YchActivity parent, int requestCode,long id) {
		Intent intent = new Intent(parent, InterActionInfoActivity.class);
		intent.putExtra("id", id);
		parent.startActivityForResult(intent,requestCode, true);
	}

	@Override
	public void finish() {
		if(pw!=null&&pw.isShowing()){
			pw.dismiss();
		}else{
			super.finish();
		}
	}
	
	/**
	 * Sends a like for the theme. On status 1 the local count is raised by one and the label
	 * redrawn without refetching, so 4 becomes "点赞(5)". Any other status shows the server's
	 * "error" text, and a response without that key ends in the caught JSONException.
	 */
	public void agreeTheme(long id){
		JSONObject param=UserController.getinstance().getDefaultParam("AgreeTheme");
		try {
			param.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyFrame.LoadJSONObject("POST",VolleyFrame.getURL("ThemeServlet"), param, new Response.Listener<JSONObject>(){
			public void onResponse(JSONObject response) {
				try {
					if(response.has("status")&&response.getInt("status")==1){
						theme.setSupportsum(theme.getSupportsum()+1);
						readCount.setText("点赞("+theme.getSupportsum()+")");
					}else{
						String error = response.getString("error");
						ResourceUtils.showToast(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener(){
			public void onErrorResponse(VolleyError error) {
				ExceptionManager.collectException(error);
			}
		});
	}
	
	public void agreeReply(long id,final int currentNum,final int line){
		JSONObject param=UserController.getinstance().getDefaultParam("AgreeMents");
		try {
			param.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyFrame.LoadJSONObject("POST",VolleyFrame.getURL("ThemeServlet"), param, new Response.Listener<JSONObject>(){
			public void onResponse(JSONObject response) {
				 replyAdapter.getDatas().get(line).setAgreenum(currentNum+1);
				 replyAdapter.notifyDataSetChanged();
			}
		},new Response.ErrorListener(){
			public void onErrorResponse(VolleyError error) {
				ExceptionManager.collectException(error);
			}
		});
	}
	
	//回复文章
	public void answerTheme(String answer,final PopupWindow popup){
		showWaitDialog();
		JSONObject param=UserController.getinstance().getDefaultParam("CreateReply");
		final ThemeReplyModel record = new ThemeReplyModel();
		record.setTalktext(answer);
		record.setRecoverydate(new Date(System.currentTimeMillis()));
		// Sends user id 0 when no user is logged in.
		record.setUserid(UserController.getinstance().getUser()!=null?UserController.getinstance().getUser().getId():0);
		record.setThemeid(id);
		record.setRemark("test");
		JSONObject model=JsonUtils.fromBean(record, null);
		try {
			param.put("model", model);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyFrame.LoadJSONObject("POST",VolleyFrame.getURL("ThemeServlet"), param, new Response.Listener<JSONObject>(){
		 @Override
		public void onResponse(JSONObject response) {
			 UserModel u = UserController.getinstance().getUser();
			 // Only status 1 means the server saved the reply; otherwise its "error" is shown.
			 if(record!=null && response.optInt("status")!=1){
				 ResourceUtils.showToast(response.optString("error"));
			 }else if(record!=null){
				 // Builds the new list row locally from the current user and the sent record, so
				 // the reply appears without reloading the theme.
				 TopicAnswerSnapModel tmp = new TopicAnswerSnapModel ();
					tmp.setAgreenum(0);
					// With no logged-in user the row shows the nickname "[无]" and an empty photo
					// URL.
					tmp.setNick(u!=null?u.getNickname():"[无]");
					tmp.setPhotoUrl(u!=null?u.getPhotopath():"");
					// Formatted as yyyy-MM-dd HH:mm:ss, which TopicAdapter passes through
					// FormatUtils.dateView for display.
					tmp.setPublishTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(record.getRecoverydate()));
					tmp.setTopicContent(record.getTalktext());
					if(replyAdapter!=null){
						// Both branches put the new reply first in the list, just below the header
						// row.
						if(replyAdapter.getDatas().size()>0){
							replyAdapter.getDatas().add(0,tmp);
						}else{
							replyAdapter.getDatas().add(tmp);
						}
						replyAdapter.notifyDataSetChanged();
						   // The count is recomputed from the adapter's list, so three replies
						   // become "回复(4)".
						   replyCount.setText("回复("+(replyAdapter.getDatas()!=null?replyAdapter.getDatas().size():0)+")");
					}
			}
				popup.dismiss();
				hideWaitDialog();
			}
		},new Response.ErrorListener(){
			public void onErrorResponse(VolleyError error) {
				ExceptionManager.collectException(error);
				popup.dismiss();
				hideWaitDialog();
			}
		});
	
	}
	
	/**
	 * Row 0 is the header view, and row n shows listData entry n - 1.
	 */
	private class TopicAdapter extends BaseAdapter{
		private List<TopicAnswerSnapModel> listData;
		private Context context;
		public TopicAdapter(Context context,List<TopicAnswerSnapModel> listData){
			this.listData = listData;
			this.context = context;
		}
		
		public List<TopicAnswerSnapModel> getDatas(){
			return  listData;
		}

		@Override
		public int getCount() {
			// Counts one extra row for the header: three replies give 4 rows, while null or empty
			// data gives 1 row with only the header.
			return listData!=null&&listData.size()>0?listData.size()+1:1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup viewGroup) {
			View view;
			if(position==0){
				return mainView;
			}else{
				
				// A recycled view that carries a tag, such as the header, is not reused, and a
				// fresh reply row is inflated in its place.
				if(contentView == null || contentView.getTag() != null){
					contentView = LayoutInflater.from(context).inflate(R.layout.adapter_topic_answer,null);
				}
			
				RoundedImageView authPhoto = (RoundedImageView)contentView.findViewById(R.id.pet_topic_answer_photo);
				TextView nickname = (TextView)contentView.findViewById(R.id.topic_answer_title);
				TextView writeTime = (TextView)contentView.findViewById(R.id.topic_answer_time);
				TextView contents = (TextView)contentView.findViewById(R.id.topic_answer_content);
			
				// A new listener is attached on every bind so it uses this row's position, not the
				// position of the row the view last showed.
				authPhoto.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(listData!=null&&listData.size()>0){
							TopicAnswerSnapModel model = listData.get(position-1);
							MineInfoActivity.openWindow(InterActionInfoActivity.this, model.getReplyUserId());
						}
					}	
				});
			
				if(listData!=null&&listData.size()>0){
					TopicAnswerSnapModel model = listData.get(position-1);
					// The photo is set only when the reply has a non-empty URL.
					if(model!=null&&model.getPhotoUrl()!=null&&!model.getPhotoUrl().equals("")){
					authPhoto.setImageUrl(VolleyFrame.getImageUrl(model.getPhotoUrl()));
					}
					nickname.setText(model.getNick());
					writeTime.setText("回复时间: "+FormatUtils.dateView(model.getPublishTime()));
					contents.setText(model.getTopicContent());
				}
				
				view = contentView;
			}
			return view;	
		}
	}
	
	/**
	 * Gallery adapter that shows one NetworkImageView per URL, each stretched to a fixed 180 by
	 * 150 pixels.
	 */
	public static class NetworkImageShowAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> data;

		public NetworkImageShowAdapter(Context c,List<String> data){
			mContext = c;
			this.data =data;
		}
		//显示数量
		@Override
		public int getCount() {
			return data!=null?data.size():0;
		}

		//获取图片数据内容
		@Override
		public Object getItem(int position) {
			// Returns null when the list is null or empty, and the URL at position otherwise.
			return (data!=null&&data.size()>0)?data.get(position):null;
		}
		//获取图片的ID
		@Override
		public long getItemId(int position) {
			return position;
		}

		//为Gallery创建视图
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Views are created in code, and a view the Gallery hands back is reused with only
				// its URL changed.
				convertView = new NetworkImageView (mContext);
			}
			NetworkImageView tmp = (NetworkImageView)convertView;

			tmp.setScaleType(ImageView.ScaleType.FIT_XY);
			//设置布局 宽180px 高150px
			tmp.setLayoutParams(new Gallery.LayoutParams(180, 150));
			//加载图片
			tmp.setImageUrl(data.get(position));
			return convertView;
		}
	}
}
