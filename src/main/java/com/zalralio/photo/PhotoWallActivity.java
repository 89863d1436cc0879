/*
 * Shows the device's images as a selectable grid with a camera cell first, and returns the chosen
 * image paths to the caller. onCreate queries the media store, hands the paths to PhotoWallAdapter
 * and wires the confirm button. In normal mode the picks are re-encoded into the image cache by
 * CompressImages; in crop mode the single pick goes to the system crop activity. The camera path
 * writes to a file whose path is kept in an app preference, then either returns a shrunk copy or
 * feeds the photo into the crop step. Successful endings go through closeWindow, which sets a
 * result only for a non-empty list, while back finishes directly.
 */
package com.zalralio.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.zalralio.base.YchActivity;
import com.zalralio.common.FileUtils;
import com.zalralio.common.ImageTools;
import com.zalralio.common.PreferenceUtils;
import com.zalralio.common.ScreenUtils;
import com.zalralio.yochongapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册底层activity
 */
public class PhotoWallActivity extends Activity {

	/**
	 * REQUEST_CODE is sent back as the "code" extra and RESPONSE_CODE is the result code
	 * closeWindow sets; normal and crop are the values of the "mode" extra.
	 */
	public static final int REQUEST_CODE = 100;
	public static final int RESPONSE_CODE = 101;
	public static final int normal = 1;
	public static final int crop = 2;

	/**
	 * Request codes for this activity's own startActivityForResult calls, switched on in
	 * onActivityResult; CAMERA_CROP and CROP_PICTURE lead into cropping, CAMERA_TAKE does not.
	 */
	private static final int CAMERA_TAKE = 0;//拍照
	private static final int CAMERA_CROP = 2;//拍照裁剪
	private static final int CROP_PICTURE = 3;

	private GridView mPhotoWall;
	private ArrayList<String> list;
	private PhotoWallAdapter adapter;
	/**
	 * Stays normal when the starting intent has no "mode" extra; the adapter is given the same
	 * value.
	 */
	private int mode = normal;

	/**
	 * The result later arrives with RESPONSE_CODE and the picked paths in the "paths" extra.
	 */
	public static void openChooseImage(YchActivity context, int mode, int requestCode) {
		Intent intent = new Intent(context, PhotoWallActivity.class);
		intent.putExtra("mode", mode);
		context.startActivityForResult(intent, requestCode, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("mode")) {
			mode = getIntent().getIntExtra("mode", normal);
		}

		setContentView(R.layout.photo_wall);
		// The adapter's image loader and CompressImages read the ScreenUtils sizes, so the screen
		// is set up before either runs.
		ScreenUtils.initScreen(this);
		Button backBtn = (Button) findViewById(R.id.topbar_left_btn);
		Button confirmBtn = (Button) findViewById(R.id.topbar_right_btn);
		mPhotoWall = (GridView) findViewById(R.id.photo_wall_grid);
		//获取所有图片数据
		list = query();
		// The adapter shows this same list after a leading camera cell, so grid position n holds
		// list item n-1.
		adapter = new PhotoWallAdapter(this, list);
		adapter.setMode(mode);
		//设置拍照事件监听器
		adapter.setCameraListener(new cameralOnclickListener());

		mPhotoWall.setAdapter(adapter);

		// The select cache is emptied first because crop results are saved there.
		ImageTools.deleteAllPhoto(FileUtils.getSelectCache());
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the adapter's own selection list, read at the moment of the tap.
				ArrayList<String> selected = getSelectImagePaths();
				//如果是裁剪模式 回传裁剪后的图片
				if (mode == crop) {
					// With nothing picked in crop mode the tap does nothing and the window stays
					// open.
					if (selected.isEmpty()) {
						return;
					}
					Uri uri = Uri.fromFile(new File(selected.get(0)));//只有一张,所有取第0个
					cropImage(uri, CROP_PICTURE);
				} else {
					// An empty selection gives an empty list, so closeWindow then finishes without
					// setting a result.
					List<String> imgs = CompressImages(selected);
					closeWindow((ArrayList<String>) imgs);
				}
			}
		});


		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backAction();

			}
		});
	}
	//关闭back事件
	private void backAction() {
		// Finishing without setResult leaves the caller with the default cancelled result.
		finish();
	}

	//点击完成后执行动作
	private void closeWindow(ArrayList<String> list) {
		// The starting intent is reused as the result, so its "mode" extra goes back along with
		// "code" and "paths".
		if (list != null && list.size() > 0) {
			Intent data = getIntent();
			data.putExtra("code", REQUEST_CODE);
			data.putStringArrayListExtra("paths", list);
			setResult(RESPONSE_CODE, data);
		}
		finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		boolean returnValue = false;
		// Back is consumed and finishes like the back button; every other key keeps the default
		// handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				backAction();
				returnValue = true;
				break;
			default:
				returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	/**
	 * 压缩图片
	 *
	 * @param paths 图片原始路径
	 * @return 保存在SD卡中的图片路径
	 */
	public List<String> CompressImages(List<String> paths) {
		// Gives one path per decodable input, in input order. Files whose size cannot be read are
		// dropped, and when opening or writing the copy throws, the original path is added
		// instead.
		List<String> tmpfiles = new ArrayList<>();
		//利用Bitmap对象创建缩略图
		if (paths == null || paths.size() <= 0)
			return tmpfiles;

		for (int j = 0; j < paths.size(); j++) {

			String imagepath = paths.get(j);

			BitmapFactory.Options opt = new BitmapFactory.Options();
			// 设置为true则不会加载图片，仅获取图片尺寸
			opt.inJustDecodeBounds = true;
			// The first pass reads only the dimensions. Zero (file unreadable) or -1 (not an image)
			// means it could not be decoded, so the file is skipped.
			BitmapFactory.decodeFile(imagepath, opt); // 此时返回bm为空
			int picWidth = opt.outWidth; // 获得图片实际的宽高
			int picHeight = opt.outHeight;
			if (picWidth <= 0 || picHeight <= 0)
				continue;
			// Images that fit the screen decode at full size. Larger ones start at a factor of 4,
			// multiplied by how many whole screen widths (when wider than tall) or heights
			// (otherwise) the long side spans; if that side itself fits, the factor stays 4. For a
			// 1080x1920 screen, a 4000x3000 photo gives 4 * (4000 / 1080) = 4 * 3 = 12.
			if (picWidth <= ScreenUtils.getScreenW() &&
					picHeight <= ScreenUtils.getScreenH()) {
				opt.inSampleSize = 1;
			} else {
				opt.inSampleSize = 4;
				// 计算缩放比
				if (picWidth > picHeight) {
					if (picWidth > ScreenUtils.getScreenW())
						opt.inSampleSize *= (picWidth / ScreenUtils.getScreenW());
				} else {
					if (picHeight > ScreenUtils.getScreenH())
						opt.inSampleSize *= (picHeight / ScreenUtils.getScreenH());
				}
			}
			// 压缩图片Options
			opt.inJustDecodeBounds = false;
			// The second pass decodes the pixels with the chosen sample size, and this reduced
			// bitmap is what gets written.
			Bitmap bmp = BitmapFactory.decodeFile(imagepath, opt);

			// The path from its last dot is taken as the extension, such as ".jpg" or ".jpeg". It
			// sets both the copy's name and its format.
			String endprofix = FileUtils.getExtension(imagepath);
			// The index j follows the time in the name, so copies made in one call still get
			// distinct names.
			String target = FileUtils.getImageCachePath() + File.separator + System.currentTimeMillis() + j + endprofix;
			File f = new File(target);
			try {
				OutputStream output = new FileOutputStream(f);
				// Only a ".png" extension, in any letter case and ignoring spaces, keeps PNG; any
				// other extension is written as JPEG, both at quality 100.
				Bitmap.CompressFormat cf = Bitmap.CompressFormat.JPEG;
				if (endprofix.trim().toLowerCase().equals(".png")) {
					cf = Bitmap.CompressFormat.PNG;
				}
				if (bmp.compress(cf, 100, output)) {
					output.flush();
				}
				output.close();
				tmpfiles.add(target);
			} catch (FileNotFoundException e) {
				tmpfiles.add(imagepath);
			} catch (IOException e) {
				tmpfiles.add(imagepath);
			}
		}
		return tmpfiles;
	}

	/**
	 * 查询SD卡中所有的图片
	 *
	 * @return 图片路径列表
	 */
	public ArrayList<String> query() {

		// Returns an empty list when the resolver gives no cursor, leaving a grid with only the
		// camera cell.
		ArrayList<String> tList = new ArrayList<String>();

		String[] filePathColumn = {MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.MIME_TYPE};

		// Sorting by DATE_ADDED descending puts the newest images first in the grid.
		Cursor cursor = this.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				filePathColumn, null, null, MediaStore.Images.Media.DATE_ADDED
						+ " desc");
		if (cursor == null) {
			return tList;
		}
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			String filepath = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

			String type = cursor
					.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
			// Rows with an empty MIME type, or one that does not contain "image", are skipped.
			if (!TextUtils.isEmpty(type)) {
				boolean isimage = type.contains("image");
				if (isimage) {
					tList.add(filepath);
				}
			}
			cursor.moveToNext();

		}
		cursor.close();
		return tList;
	}

	/**
	 * 获取已选择的图片路径列表
	 *
	 * @return
	 */
	private ArrayList<String> getSelectImagePaths() {
		return adapter.getSelectionQueue();
	}


	//获取拍照事件监听
	private class cameralOnclickListener implements View.OnClickListener {

		/**
		 * In crop mode the photo goes through the crop step; in normal mode it is returned
		 * directly.
		 */
		@Override
		public void onClick(View v) {
			//打开相机拍照，裁剪模式下拍照后裁剪
			showCameraPicker(PhotoWallActivity.this, mode == crop);
		}

	}

	/**
	 * 打开相机拍照
	 */
	public void showCameraPicker(Context context, boolean isCrop) {
		//声明需要跳转的类型
		int requestCode = CAMERA_TAKE;
		// CAMERA_CROP makes onActivityResult crop the photo, and CAMERA_TAKE makes it return a
		// shrunk copy.
		if (isCrop) {
			requestCode = CAMERA_CROP;
		}
		//设置拍照后照片保存的名字
		String tmpImage = "camera" + System.currentTimeMillis() + ".jpg";
		//创建该名字的文件
		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator + tmpImage);
		// If the empty file cannot be created, the error is only printed and the camera is still
		// pointed at the path.
		try {
			//创建一个空文件
			f.createNewFile();

		} catch (IOException e) {
			e.printStackTrace();
		}
		//将该文件路径记录在配置中
		PreferenceUtils.writeAppPreference("Camerm_image_name", f.getAbsolutePath());
		//获取该空文件的地址
		Uri imageUri = Uri.fromFile(f);
		//intent获取拍照
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to this file; both camera branches of onActivityResult
		// find it through the "Camerm_image_name" preference saved just above.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled camera or crop, is ignored and the
		// wall stays open.
		ArrayList<String> imagesList = new ArrayList<String>();
		Uri uri = null;
		String path = null;
		//判断startActivityForResult返回的类型
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// The photo is scaled to a quarter of its width and a fifth of its height, for
				// example 4000x3000 to 1000x600. It is then saved where the picks' compressed
				// copies go, which opening the wall does not empty, and returned.
				case CAMERA_TAKE:
					// 此处不裁切图片 返回图片地址
					String tmpImage = PreferenceUtils.readAppPreference("Camerm_image_name");
					Bitmap bitmap = BitmapFactory.decodeFile(tmpImage);

					//设置拍摄图片的限定宽高
					Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 5);

					path = ImageTools.savePhotoToSDCard(newBitmap, FileUtils.getImageCachePath(),
							System.currentTimeMillis() + "tmp", ".jpg");
					imagesList.add(path);
					//关闭当前页面
					closeWindow(imagesList);
					break;
				case CAMERA_CROP:
					// 裁切图片 返回图片地址
					if (data != null) {
						// The crop source is the EXTRA_OUTPUT extra when data holds one, otherwise
						// the file the camera was told to write (saved by showCameraPicker).
						uri = (Uri) data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
					}
					if (uri == null) {
						uri = Uri.fromFile(new File(PreferenceUtils.readAppPreference("Camerm_image_name")));
					}
					cropImage(uri, CROP_PICTURE);
					break;
				case CROP_PICTURE:

					// For cropImage results, a file path in data's Uri is tried first, then the
					// bitmap under the "data" extra that return-data asks for, which is saved as
					// tmpCamera.jpg in the select cache.
					Uri photoUri = data.getData();
					Bitmap photo = null;
					if (photoUri != null) {
						photo = BitmapFactory.decodeFile(photoUri.getPath());
					}
					if (photo == null) {
						Bundle extra = data.getExtras();
						if (extra != null) {
							photo = (Bitmap) extra.get("data");
							String tmppath = ImageTools.savePhotoToSDCard(photo, FileUtils.getSelectCache(), "tmpCamera.jpg", ".jpg");
							photoUri = Uri.fromFile(new File(tmppath));
						}
					}

					// When neither source gives a picture, the list stays empty and closeWindow
					// finishes without a result.
					if (photoUri != null) {
						imagesList.add(photoUri.getPath());
					}
					closeWindow(imagesList);

					break;
			}
		}
	}

	/**
	 * 裁剪图片
	 *
	 * @param uri
	 */
	public void cropImage(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The whole file is decoded only to read its width and height.
		Bitmap bmap = BitmapFactory.decodeFile(uri.getPath());
		// A file that does not decode is no picture to crop.
		if (bmap == null) {
			return;
		}

		int outputX, outputY;
		// The output is a square whose side is the shorter image side capped at 200: 3000x4000
		// gives 200x200, and 150x100 gives 100x100.
		if (bmap.getWidth() < bmap.getHeight()) {
			if (bmap.getWidth() > 200) {
				outputX = 200;
			} else {
				outputX = bmap.getWidth();
			}
			outputY = outputX;
		} else {
			if (bmap.getHeight() > 200) {
				outputX = 200;
			} else {
				outputX = bmap.getHeight();
			}
			outputY = outputX;
		}
		// aspectX and aspectY of 1 keep the crop box square to match the output; the result comes
		// back to onActivityResult under the given request code.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		// 将数据保存在Bitmap中
		intent.putExtra("return-data", true);
		// 输出
		startActivityForResult(intent, requestCode);
	}
}
