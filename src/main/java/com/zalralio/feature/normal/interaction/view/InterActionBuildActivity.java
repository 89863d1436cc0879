/*
 * Form for publishing a post, with the kind chosen by the "category" extra: 2 shows the prize
 * field and uses the "CreateLoss" command, and any other value hides it and uses "Create". Picked
 * images (request 101) are added to the Gallery as local paths and queued for upload at once, and
 * the server-relative path of each is recorded in pics. The commit button runs prepareData to
 * validate the form and fill newModel, and only if that passes runs commitData to POST the model
 * and pictures to ThemeServlet. A reply with status 1 sets result 100 and closes the screen.
 */
package com.zalralio.feature.normal.interaction.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalralio.common.FileUtils;
import com.zalralio.common.JsonUtils;
import com.zalralio.common.Md5Utils;
import com.zalralio.common.ResourceUtils;
import com.zalralio.common.SDCardImageLoader;
import com.zalralio.common.ScreenUtils;
import com.zalralio.feature.me.controller.UserController;
import com.zalralio.frame.ExceptionManager;
import com.zalralio.frame.NormalActivity;
import com.zalralio.model.ThemeModel;
import com.zalralio.model.ThemePicturesModel;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.VolleyError;
import com.zalralio.photo.PhotoWallActivity;
import com.zalralio.service.ImageRunnable;
import com.zalralio.yochongapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterActionBuildActivity extends NormalActivity implements ViewSwitcher.ViewFactory {
	private Button commitButton;
	private EditText edt_title, edt_content, edt_prize;
	private ImageButton btn_back, new_image;
	private TextView title_label;
	private Gallery smallImage;
	/**
	 * Server-relative paths ("folder/fileName"), added in the same loop and order as the local
	 * paths in data.
	 */
	private List<ThemePicturesModel> pics = new ArrayList<>();
	private ThemeModel newModel;
	SDCardImageLoader loader;
	/**
	 * Local file paths shown in the Gallery; the same list object is handed to the adapter.
	 */
	private List<String> data;
	private ImageShowAdapter adapter;
	private int category=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_interaction_publish);
		category=getIntent().getIntExtra("category", 1);//2:发布走失启示,其他:发布宠乐帖
		smallImage = (Gallery) findViewById(R.id.img_collection);
		btn_back = (ImageButton) findViewById(R.id.return_btn);
		new_image = (ImageButton) findViewById(R.id.add_small_img_to_panel);
		commitButton = (Button) findViewById(R.id.commit_setup);
		edt_title = (EditText) findViewById(R.id.edt_inter_title);
		edt_content = (EditText) findViewById(R.id.content_record);
		edt_prize = (EditText) findViewById(R.id.edt_inter_prize);
		title_label=(TextView) findViewById(R.id.title_content);
		if(category==2){
			title_label.setText("发布走失启示");
		}else{
			title_label.setText("发布宠乐帖");
		}
		// With the prize field hidden its text normally stays empty, so prepareData leaves the
		// prize unset.
		if (category != 2)
			edt_prize.setVisibility(View.GONE);
		newModel = new ThemeModel();
		ScreenUtils.initScreen(InterActionBuildActivity.this);
		// The image loader is sized to the screen measured just above.
		loader = new SDCardImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
		data = new ArrayList<>();
		adapter = new ImageShowAdapter(this, data, loader);
		smallImage.setAdapter(adapter);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 101 is the one matched in onActivityResult.
				PhotoWallActivity.openChooseImage(InterActionBuildActivity.this, 1, 101);
			}
		});
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent unless every check in prepareData passes.
				if(prepareData()) commitData();
			}
		});
	}

	/**
	 * Checks title, then prize, then content, and stops at the first failure with one toast. For
	 * example, title "a", prize "12.5" and content "b" set prize 12.5 and return true, while prize
	 * "abc" returns false.
	 */
	private boolean prepareData() {
		boolean valid=false;
		String title = edt_title.getText().toString();
		if (title == null || title.equals("")) {
			ResourceUtils.showToast("标题不能为空");
			return valid;
		}
		newModel.setTitle(title == null || title.equals("") ? "" : title);
		String pzs = edt_prize.getText().toString();
		// An empty prize is allowed and leaves the model's prize unchanged.
		if (pzs != null && !pzs.equals("")) {
			try {
				newModel.setPrize(Double.parseDouble(pzs));
			} catch (NumberFormatException e) {
				ResourceUtils.showToast("报酬只能是数字");
				return valid;
			}
		}
		String content = edt_content.getText().toString();
		if (content == null || content.equals("")) {
			ResourceUtils.showToast("内容不能为空");
			return valid;
		}
		newModel.setEtext(content);
		// The publish time is formatted in the device's local time zone.
		newModel.setPublishdate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
		// Assumes a logged-in user is present.
		newModel.setPublishuser(UserController.getinstance().getUser().getId());
		// The main picture is the first queued image's server path; pics is filled when images are
		// queued, not when their uploads finish.
		if (pics != null && pics.size() > 0)
			newModel.setMainpicpath(pics.get(0).getPicpath());
		valid=true;
		return valid;
	}

	private void commitData() {
		JSONObject param=null;
		if(category==2)
			param = UserController.getinstance().getDefaultParam("CreateLoss");
		else
			param = UserController.getinstance().getDefaultParam("Create");
		JSONObject newJson = JsonUtils.fromBean(newModel, null);
		JSONArray picsArray = JsonUtils.fromArray(pics, null);
		try {
			param.put("model", newJson);
			param.put("pictures", picsArray);
			VolleyFrame.LoadJSONObject("POST", VolleyFrame.getURL("ThemeServlet"), param, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						// Only status 1 counts as success; any other reply leaves the screen open
						// with no message.
						if (response != null && response.has("status") && response.getInt("status") == 1) {
							// Result code 100 tells the caller a post was created.
							InterActionBuildActivity.this.setResult(100);
							InterActionBuildActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network errors go to ExceptionManager only, with nothing shown to the user.
					ExceptionManager.collectException(error);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public View makeView() {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && data != null && data.hasExtra("paths")) {
			ArrayList<String> paths = data.getStringArrayListExtra("paths");
			if (paths != null && paths.size() > 0) {
				// Because the adapter holds this same list, adding to it and notifying is enough
				// to refresh the Gallery.
				this.data.addAll(paths);
				adapter.notifyDataSetChanged();
				final String folder = Md5Utils.encryption(UserController.getinstance().getUser().getId() + "");
				// Upload results are ignored; the pics entry is added whether or not the upload
				// later succeeds.
				ImageRunnable.UploaderCallBack cback = new ImageRunnable.UploaderCallBack() {

					@Override
					public void Success(String path) {

					}

					@Override
					public void Error(int code, String error) {

					}
				};
				if (paths != null && paths.size() > 0) {
					for (int j = 0; j < paths.size(); j++) {
						final String source = paths.get(j);
						// 文件名由时间戳与序号生成,保留原文件的扩展名
						String fileName = Md5Utils.encryption(System.currentTimeMillis() + "" + j) + FileUtils.getExtension(source);
						// The server parameter is null here, unlike the profile-photo upload.
						ImageRunnable.addQueue(new ImageRunnable(folder, fileName, source, null, cback));
						pics.add(new ThemePicturesModel(folder + "/" + fileName));
					}
				}
			}
		}
	}

	/**
	 * Static, so it gets its context, paths and loader only through the constructor.
	 */
	public static class ImageShowAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> data;
		private SDCardImageLoader loader;

		public ImageShowAdapter(Context context, List<String> data, SDCardImageLoader loader) {
			this.mContext = context;
			this.data = data;
			this.loader = loader;
		}

		@Override
		public int getCount() {
			// A null list counts as zero items.
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (data != null && data.size() > 0) ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new ImageView(mContext);
			}
			ImageView tmp = (ImageView) convertView;
			tmp.setScaleType(ImageView.ScaleType.FIT_XY);
			tmp.setTag(data.get(position));
			loader.loadImage(1, data.get(position), tmp);
			// Each thumbnail is given a fixed size of 180 by 150 pixels in the Gallery.
			tmp.setLayoutParams(new Gallery.LayoutParams(180, 150));
			return convertView;
		}

	}
}
