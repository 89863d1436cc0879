/*
 * Home screen fragment that shows the user's pet photo, four reminder buttons and four counters.
 * Each button opens SetupListActivity with a Bundle of title, type key and background. Tapping the
 * photo opens the image picker with request code 100. onActivityResult shows the picked file at
 * once and queues its upload through ImageRunnable. On success, the new path is stored on the user
 * and saved to the config file. updateCount fills the counters from a server request.
 */
package com.zalralio.feature.home.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralio.base.YchActivity;
import com.zalralio.base.YchFragment;
import com.zalralio.common.FileUtils;
import com.zalralio.common.JsonUtils;
import com.zalralio.common.Md5Utils;
import com.zalralio.common.ResourceUtils;
import com.zalralio.exception.YchFileException;
import com.zalralio.feature.me.controller.UserController;
import com.zalralio.feature.normal.setup.view.SetupListActivity;
import com.zalralio.frame.ExceptionManager;
import com.zalralio.model.ConfigModel;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.VolleyError;
import com.zalralio.photo.PhotoWallActivity;
import com.zalralio.service.ImageRunnable;
import com.zalralio.yochongapp.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeFragment extends YchFragment {
	/**
	 * 主要按钮项
	 */
	private Button feedBtn, outBtn, beautyBtn, sexyBtn;

	private ImageView petPhoto;
	private TextView petSpreak;

	private TextView eatcount, actioncount, beautycount, othercount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);

		feedBtn = (Button) view.findViewById(R.id.home_btn_setting_feed);
		outBtn = (Button) view.findViewById(R.id.home_btn_setting_out);
		beautyBtn = (Button) view.findViewById(R.id.home_btn_setting_beauty);
		sexyBtn = (Button) view.findViewById(R.id.home_btn_setting_sexy);

		petPhoto = (ImageView) view.findViewById(R.id.pet_header_photos);
		petSpreak = (TextView) view.findViewById(R.id.pet_header_label);

		eatcount = (TextView) view.findViewById(R.id.eatcount);
		actioncount = (TextView) view.findViewById(R.id.actioncount);
		beautycount = (TextView) view.findViewById(R.id.beautycount);
		othercount = (TextView) view.findViewById(R.id.othercount);

		// The remote photo is loaded only for a logged-in user with a non-empty path; otherwise
		// the layout's own image stays.
		if (UserController.getinstance().getUser() != null
				&& UserController.getinstance().getUser().getPetphotopath() != null
				&& !UserController.getinstance().getUser().getPetphotopath()
						.equals("")) {
			VolleyFrame.LoadURLImage(
					petPhoto,
					VolleyFrame.getImageUrl(UserController.getinstance()
							.getUser().getPetphotopath()));
		}

		// Typeface.createFromAsset throws if the font asset is missing, so the asset must ship
		// with the app.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
				"yhy.ttf");
		petSpreak.setTypeface(face);

		// The four listeners differ only in title and ntype; all use the same background.
		feedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();

				data.putString("title", "进食时间");
				data.putString("ntype", "feed");
				data.putInt("bg", R.drawable.winbg3);

				openWindow(data);
			}
		});

		outBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();

				data.putString("title", "户外活动");
				data.putString("ntype", "outdoor");
				data.putInt("bg", R.drawable.winbg3);

				openWindow(data);
			}
		});

		beautyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();

				data.putString("title", "美容妆扮");
				data.putString("ntype", "beauty");
				data.putInt("bg", R.drawable.winbg3);

				openWindow(data);
			}
		});

		sexyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();

				data.putString("title", "其它提醒");
				data.putString("ntype", "sexy");
				data.putInt("bg", R.drawable.winbg3);

				openWindow(data);
			}
		});

		petPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 100 must match the check in onActivityResult, or the picked image
				// is ignored.
				PhotoWallActivity.openChooseImage(
						((YchActivity) getActivity()), PhotoWallActivity.crop, 100);
			}
		});

		// Counters are requested anew each time the view is created.
		updateCount();
		
		return view;
	}

	/**
	 * The Bundle is nested under the extra "data", so the receiver must read it with
	 * getBundleExtra("data").
	 */
	private void openWindow(Bundle data) {
		Intent intent = new Intent(getActivity(), SetupListActivity.class);
		intent.putExtra("data", data);

		startActivity(intent);
	}

	private void updateCount() {
		JSONObject param = UserController.getinstance().getDefaultParam(
				"Default");

		VolleyFrame.LoadJSONObject("POST",
				VolleyFrame.getURL("ConfigServlet"), param,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// A null model leaves the counters showing their previous text; each count
						// becomes text by string concatenation.
						ConfigModel model = JsonUtils.toBean(
								response.toString(), ConfigModel.class);

						if (model != null) {
							eatcount.setText(model.getEatcount() + "");
							actioncount.setText(model.getActioncount() + "");
							beautycount.setText(model.getBeautycount() + "");
							othercount.setText(model.getOthercount() + "");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only passed to ExceptionManager; the counters keep whatever
						// they showed.
						ExceptionManager.collectException(error);
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first returned path is used, and nothing happens unless a user is logged in.
		if (requestCode == 100) {
			if (data != null && data.hasExtra("paths")) {
				ArrayList<String> paths = data.getStringArrayListExtra("paths");
				if (paths != null && paths.size() > 0) {
					if (UserController.getinstance().getUser() != null) {
						String filePath = paths.get(0);
						petPhoto.setImageDrawable(Drawable
								.createFromPath(filePath));

						// The folder is the MD5 of the user id and the file name is the MD5 of the
						// current millis, so each upload gets a new name under the user's folder.
						String presavepath = Md5Utils
								.encryption(UserController.getinstance()
										.getUser().getId() + "");

						String post = Md5Utils.encryption(System
								.currentTimeMillis() + "");
						// Keeps the file's extension; a path without a dot adds nothing.
						post += FileUtils.getExtension(filePath);

						String savepath = presavepath + "/" + post;

						// The condition names the command and user id sent with the upload.
						String condition = "command=user_pet_photo&id="
								+ UserController.getinstance().getUser()
										.getId();

						ImageRunnable.addQueue(new ImageRunnable(presavepath,
								post, paths.get(0), condition,
								new ImageRunnable.UploaderCallBack() {

									@Override
									public void Success(String url) {
										// The stored path is the locally built savepath, not the
										// url the callback receives; the whole user is then
										// serialized and written to UserConfig so the path
										// survives restarts.
										UserController
												.getinstance()
												.getUser()
												.setPetphotopath(
														savepath);

										JSONObject sessionJson = JsonUtils
												.toJSONObject(UserController
														.getinstance()
														.getUser());
										try {
											FileUtils
													.saveConfig(
															UserController.UserConfig,
															sessionJson
																	.toString());
										} catch (YchFileException e) {
											// A save failure is only printed; the success toast
											// still shows.
											e.printStackTrace();
										}
										
										ResourceUtils.showToast("图片上传完成");
									}

									@Override
									public void Error(int errorcode,
											String message) {
										// On failure the user's stored path is unchanged, though
										// the image view already shows the local file.
										ResourceUtils
												.showToast("图片上传失败,原因："
														+ message);
									}
								}));
					}
				}
			}
		}
	}

}
