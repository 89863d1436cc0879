/*
 * Shows the logged-in user's nickname, account number and photo, all read from UserController, and
 * sends taps on the profile entries to other screens. Tapping the photo opens an image chooser
 * with request code 100. When that result arrives, onActivityResult previews the first chosen
 * image at once and queues it for upload through ImageRunnable. When the upload succeeds, the new
 * relative photo path is written into the user object and the user's JSON is saved to
 * UserController.UserConfig. Returning from the basic-info screen (request code 111) calls
 * updateUI again to redraw the labels.
 */
package com.zalralio.feature.me.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalralio.feature.normal.mine.view.MineBasicActivity;
import com.zalralio.feature.normal.mine.view.MineMoreTopicActivity;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.photo.PhotoWallActivity;
import com.zalralio.service.ImageRunnable;
import com.zalralio.yochongapp.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 功能：个人信息管理
 */
public class MineFragment extends YchFragment {
    /**
     * Shows the avatar and also acts as the button that starts a photo change.
     */
    private ImageView userPhoto;
    private View basicMine, aboutYch, showTopic, sendTopic;
    private TextView nickName, ychNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        userPhoto = (ImageView) view.findViewById(R.id.mine_photo);
        basicMine = view.findViewById(R.id.mine_basic_edit);
        sendTopic = view.findViewById(R.id.mine_send_share);
        showTopic = view.findViewById(R.id.mine_atten_ych);
        aboutYch = view.findViewById(R.id.mine_about_pet);
        nickName = (TextView) view.findViewById(R.id.mine_name);
        ychNo = (TextView) view.findViewById(R.id.mine_nunmber);

        // Must run after every view field above is bound, because updateUI writes into nickName,
        // ychNo and userPhoto.
        updateUI();

        aboutYch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "about" entry runs a version check instead of opening a page.
                ResourceUtils.checkVersion(getActivity(), true);
            }
        });

        userPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 100 is the one matched in onActivityResult to handle the chosen
                // photo.
                PhotoWallActivity.openChooseImage((YchActivity) getActivity(), PhotoWallActivity.crop, 100);
            }
        });

        basicMine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineBasicActivity.class);
                // Started from the fragment, so 111 comes back to this fragment's
                // onActivityResult, which refreshes the labels whatever the result code is.
                startActivityForResult(intent, 111);
            }
        });

        sendTopic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same screen is used for both topic entries and is told apart only by the
                // mode argument, 1L here and 2L below.
                MineMoreTopicActivity.openWindow((YchActivity) getActivity(), 1L);
            }
        });

        showTopic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MineMoreTopicActivity.openWindow((YchActivity) getActivity(), 2L);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any return with a "paths" extra is processed.
        if (requestCode == 100) {
            if (data != null && data.hasExtra("paths")) {
                ArrayList<String> paths = data.getStringArrayListExtra("paths");
                // A user is required because the user id names the upload folder and the server
                // parameter; only the first chosen path is used.
                if (paths != null && paths.size() > 0 && UserController.getinstance().getUser() != null) {
                    final String source = paths.get(0);
                    // The local file is shown right away, before the upload finishes, and stays
                    // shown even if the upload fails.
                    userPhoto.setImageDrawable(Drawable.createFromPath(source));
                    // The folder comes from the user id, so all of one user's photos share a
                    // folder.
                    final String folder = Md5Utils.encryption(UserController.getinstance().getUser().getId() + "");
                    // 文件名保留原文件的扩展名(最后一个点起)
                    String fileName = Md5Utils
                            .encryption(System.currentTimeMillis() + "")
                            + FileUtils.getExtension(source);

                    // For example, folder "F" and fileName "N.jpg" give "F/N.jpg". This relative
                    // path is what gets stored as photopath, and updateUI later turns it into a
                    // URL with VolleyFrame.getImageUrl.
                    final String imagePath = folder + "/" + fileName;
                    String param = "command=user_photo&id=" + UserController.getinstance().getUser().getId();
                    // The upload runs from a queue, so the callbacks fire later, after this method
                    // has returned.
                    ImageRunnable.addQueue(new ImageRunnable(folder, fileName, paths.get(0), param, new ImageRunnable.UploaderCallBack() {

                        @Override
                        public void Success(String path) {
                            // Stores the locally built imagePath and ignores the path passed to
                            // Success.
                            UserController.getinstance().getUser().setPhotopath(imagePath);
                            JSONObject object = JsonUtils.toJSONObject(UserController.getinstance().getUser());
                            try {
                                // Saves the whole user as JSON so the new photo path survives a
                                // reload; a save failure is only logged, and the success toast
                                // still shows.
                                FileUtils.saveConfig(UserController.UserConfig, object.toString());
                            } catch (YchFileException e) {
                                e.printStackTrace();
                            }
                            ResourceUtils.showToast("图片上传完成");
                        }

                        @Override
                        public void Error(int code, String error) {
                            // The user object is left as it was, so the old photopath remains the
                            // saved one.
                            ResourceUtils.showToast("图片上传失败,原因：" + error);
                        }
                    }));
                }
            }
        } else if (requestCode == 111) {
            updateUI();
        }
    }

    /**
     * Does nothing when no user is loaded; otherwise it sets the nickname only if it is non-null
     * and always sets the account and photo.
     */
    public void updateUI() {
        if (UserController.getinstance().getUser() != null) {
            String nick = UserController.getinstance().getUser().getNickname();
            if (nick != null) {
                nickName.setText(nick);
            }
            // Concatenating with "" turns the account into a String before it is shown.
            String yoNo = UserController.getinstance().getUser().getAccount() + "";
            if (yoNo != null) {
                ychNo.setText(yoNo);
            }
            VolleyFrame.LoadURLImage(userPhoto, VolleyFrame.getImageUrl(UserController.getinstance().getUser().getPhotopath()));
        }
    }
}
