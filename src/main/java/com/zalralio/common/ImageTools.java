/*
 * Photo helpers: clearing a directory through FileUtils, scaling a bitmap with filtering, and
 * writing a bitmap to a file whose format follows the extension, with failures reported to
 * ExceptionManager.
 */
package com.zalralio.common;

import android.graphics.Bitmap;

import com.zalralio.frame.ExceptionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 */
public class ImageTools {

	/**
	 * 删除目录下的全部照片
	 */
	public static void deleteAllPhoto(String path) {
		FileUtils.clearSelectCache(new File(path));
	}

	/**
	 * 缩放图片到指定宽高
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 保存为 path/photoName+extension (".png" 存PNG,其它存JPEG),返回文件路径;失败返回 null
	 */
	public static String savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName, String extension) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File photoFile = new File(path, photoName + extension);
		// The check ignores case, so ".PNG" writes PNG, while ".jpg" or any other extension writes
		// JPEG.
		Bitmap.CompressFormat format = ".png".equalsIgnoreCase(extension) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoFile);
			// Quality 100 is the JPEG maximum; PNG output ignores it.
			photoBitmap.compress(format, 100, out);
			out.flush();
			return photoFile.getAbsolutePath();
		} catch (IOException e) {
			// The partly written file is removed so a failed save leaves nothing behind.
			photoFile.delete();
			ExceptionManager.collectException(e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					ExceptionManager.collectException(e);
				}
			}
		}
	}

}
