/*
 * Resolves cache folders under the external storage root (Ych/FileCache, VedioCache, ImageCache,
 * Config), creates them on demand, and stores UTF-8 text, serialized objects and PNG bitmaps
 * there. Most read and write helpers go getCachePath, then getFile, then a stream, so the folder
 * and an empty file exist before any byte moves. A failure becomes a YchFileException, or it is
 * passed to ExceptionManager.collectException and turned into false, null or a silent return. The
 * delete helpers walk folder trees depth-first, and clearSDCache removes the whole Ych tree that
 * later getCachePath calls rebuild.
 */
package com.zalralio.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.zalralio.base.YchBase;
import com.zalralio.exception.YchFileException;
import com.zalralio.frame.ExceptionManager;
import com.zalralio.yochongapp.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils extends YchBase {
	public static final String FILECACHE = "FileCache";
	public static final String VEDIOCACHE = "VedioCache";
	public static final String IMAGECACHE = "ImageCache";
	public static final String CONFIG = "Config";
	/**
	 * A fixed app-data path ending in FileCache; unlike getCachePath, it does not depend on
	 * mounted storage.
	 */
	public static final String DEFAULT_PATH = "/data/data/com.zalralio.frame/"
			+ FILECACHE;
	public static final String YCH = "Ych";

	// ==================get Directory=============================
	public static String getCachePath(String cacheName) {
		String cachePath = "";
		String sdCardDir = FileUtils.getSDCardDirectory();
		if (sdCardDir != null && !sdCardDir.equals("")) {
			cachePath = sdCardDir + File.separator + YCH + File.separator
					+ cacheName;
			File file = new File(cachePath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return cachePath;
	}

	public static String getFileCachePath() {
		return getCachePath(FILECACHE);
	}

	public static String getVedioCachePath() {
		return getCachePath(VEDIOCACHE);
	}

	public static String getImageCachePath() {
		return getCachePath(IMAGECACHE);
	}

	/**
	 * 去掉首尾空白后,取路径最后一个点起的扩展名,如"/sd/pic.jpeg"得".jpeg";没有点时为""
	 */
	public static String getExtension(String path) {
		// A null path throws NullPointerException from trim. A dot in a folder name also counts:
		// "/a.b/file" has its last dot at index 2 and gives ".b/file".
		int dot = path.trim().lastIndexOf(".");
		return dot < 0 ? "" : path.trim().substring(dot);
	}

	public static String getConfigCachePath() {
		return getCachePath(CONFIG);
	}

	/**
	 * 获取拍照缓存文件夹,用于拍照
	 * @return
	 */
	public static String getSelectCache() {
		// Resolves to <storage root>/Ych/ImageCache/Camera, and getCachePath creates both levels.
		return getCachePath(IMAGECACHE + File.separator
				+ "Camera");
	}

	// ===========================================================================
	public static File getFile(String path, String filename)
			throws YchFileException {
		// Makes sure the folder and then the file exist, so the returned File is present on
		// return. An existing file is returned with its content untouched, and a new one is empty.
		// A failed createNewFile is rethrown as YchFileException.
		File file = new File(path);
		if (file == null || !file.exists()) {
			// 创建目录
			file.mkdirs();
		}

		String fileName = path + File.separator + filename;
		file = new File(fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new YchFileException(e);
			}
		}
		return file;
	}

	/**
	 * Creates only the file, not its parent folders, so the parent must already exist or
	 * createNewFile fails with YchFileException.
	 */
	public static File getFile(String filename) throws YchFileException {
		File file = new File(filename);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new YchFileException(e);
			}
		}
		return file;
	}

	// ===========================================================================

	public static boolean writeFile(File file, String content)
			throws YchFileException {
		FileOutputStream fout = null;
		try {
			// FileOutputStream truncates old content, so null content leaves an empty file. The
			// method returns true on every path that does not throw.
			fout = new FileOutputStream(file);
			if (content != null) {
				byte[] buf = content.getBytes("UTF-8");
				fout.write(buf);
				fout.flush();
			}
		} catch (IOException ex) {
			throw new YchFileException(ex);
		} finally {
			// Close errors go to ExceptionManager, so they never replace the outcome of the write.
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException ex) {
					ExceptionManager.collectException(ex);
				}
			}
		}
		return true;
	}

	public static String readFile(File file) throws YchFileException {
		// A missing file gives null and an empty file gives "".
		if (file.exists()) {
			FileInputStream fin = null;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				// Reads 3072-byte chunks until read returns -1, then decodes all bytes at once as
				// UTF-8, so a multi-byte character split across two chunks stays whole.
				byte[] tmpbuf = new byte[3072];
				fin = new FileInputStream(file);
				int flen = 0;
				while (flen > -1) {
					flen = fin.read(tmpbuf);
					if (flen > 0) {
						bytes.write(tmpbuf, 0, flen);
					}
				}
			} catch (FileNotFoundException ex) {
				throw new YchFileException(ex);
			} catch (IOException ex) {
				throw new YchFileException(ex);
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException ex) {
						ExceptionManager.collectException(ex);
					}
				}
			}

			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} else {
			return null;
		}
	}

	public static boolean saveConfig(String filename, String content)
			throws YchFileException {
		return saveStringToFile(getConfigCachePath(), filename, content);
	}

	public static String readConfig(String filename) throws YchFileException {
		// getFile creates the file if it is absent, so a config that was never saved reads as ""
		// instead of null.
		File file = getFile(getConfigCachePath(), filename);
		return readFile(file);
	}

	public static boolean saveStringToFile(String path, String filename,
			String content) throws YchFileException {
		File file = getFile(path, filename);
		return writeFile(file, content);
	}

	public static String readStringFromFile(String filename)
			throws YchFileException {
		// Same create-first rule as readConfig, applied in FileCache.
		File file = getFile(getFileCachePath(), filename);
		return readFile(file);
	}

	// ===========================================================================
	public static boolean writeObjectToFile(String filename, Object obj)
			throws YchFileException {
		return writeObjectToFile(FileUtils.getFileCachePath(), filename, obj);
	}

	public static boolean writeObjectToFile(String path, String filename,
			Object obj) throws YchFileException {
		// A null object returns false before any file is created.
		if (obj == null) {
			return false;
		}
		File file = FileUtils.getFile(path, filename);
		ObjectOutputStream obs = null;
		try {
			// obj must implement Serializable. Otherwise writeObject throws
			// NotSerializableException, which is collected, and the method returns false.
			obs = new ObjectOutputStream(new FileOutputStream(file));
			obs.writeObject(obj);
			obs.flush();
			obs.close();
			// obs is set to null once closed, so the catch block closes only a stream that is
			// still open.
			obs = null;
		} catch (Exception ex) {
			ExceptionManager.collectException(ex);
			if (obs != null) {
				try {
					obs.close();
				} catch (IOException e) {
				}
			}
			return false;
		}
		return true;
	}

	public static Object readObjectFromFile(String filename)
			throws YchFileException {
		// getFile creates an empty file when none exists. The ObjectInputStream constructor then
		// hits end of stream, the EOFException is collected, and null comes back.
		File file = getFile(FileUtils.getFileCachePath(), filename);
		return readObjectFromFile(file);
	}

	public static Object readObjectFromFile(File file) throws YchFileException {
		Object obj = null;
		FileInputStream stream = null;
		try {
			// A null or missing file gives null without error. Read and cast failures are
			// collected, never thrown, so null also stands for failure.
			if (file != null && file.exists()) {
				stream = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(stream);
				obj = ois.readObject();
				ois.close();
				stream.close();
			}
		} catch (Exception ex) {
			ExceptionManager.collectException(ex);
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return obj;
	}

	// ===========================================================================
	/**
	 * Get the SD Card directory
	 * 
	 * @return SD Card path
	 */

	public static String getSDCardDirectory() {
		// Returns null, not "", for any state other than MEDIA_MOUNTED, including a read-only
		// mount.
		String sdPath = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			sdPath = sdDir.getAbsolutePath();
		}
		return sdPath;
	}

	/**
	 * Write a file to the SD Card
	 * 
	 * @param filename
	 *            file name
	 * @param dataparem
	 *            file content
	 */
	public static void writeToSDCard(String filename, String dataparem) {
		// Writes to <storage root>/Ych/FileCache/<filename>, the folder that readStringFromSDCard
		// reads.
		writeToSDCard(YCH + File.separator + FILECACHE, filename, dataparem);
	}

	public static void writeToSDCard(String dirName, String filename,
			String dataparem) {
		FileOutputStream fos;
		try {
			String sdcardDir = getSDCardDirectory();
			if (sdcardDir != null && !sdcardDir.equals("")) {
				String pathName = sdcardDir + File.separator + dirName;
				File file = getFile(pathName, filename);
				// append=false replaces the whole file. Content is trimmed before UTF-8 encoding,
				// so outer whitespace is lost. A null dataparem throws NullPointerException to the
				// caller, because only IO and YchFileException errors are caught.
				fos = new FileOutputStream(file, false);
				fos.write(dataparem.trim().getBytes("utf-8"));
				fos.close();
			} else {
				ExceptionManager.collectException(ResourceUtils
						.getString(R.string.sd_path_fail));
			}
		} catch (FileNotFoundException e) {
			ExceptionManager.collectException(e);
		} catch (IOException e) {
			ExceptionManager.collectException(e);
		} catch (YchFileException e) {
			ExceptionManager.collectException(e);
		}
	}

	/**
	 * Read a file from the SD Card
	 * 
	 * @param filename
	 *            file name
	 * @return File Content, or null if the file does not exist or a mistake
	 */
	public static String readStringFromSDCard(String filename) {
		try {
			String sdcardDir = FileUtils.getSDCardDirectory();
			if (sdcardDir != null && !sdcardDir.equals("")) {
				String pathName = sdcardDir + File.separator + YCH
						+ File.separator + FILECACHE;
				// getFile creates a missing file, so this check always passes and a new file reads
				// as "".
				File file = getFile(pathName, filename);
				if (file.exists()) {
					StringBuffer sb = new StringBuffer();
					FileInputStream fis = new FileInputStream(file);
					// For an empty file, available gives 0, so the buffer has length 0, read
					// returns 0, the loop is skipped and the result is "".
					byte[] buffer = new byte[fis.available()];
					int fstatus = fis.read(buffer);
					while (fstatus > 0) {
						sb.append(new String(buffer, "utf-8"));
						fstatus = fis.read(buffer);
					}
					fis.close();
					return sb.toString();
				}
			} else {
				ExceptionManager.collectException(ResourceUtils
						.getString(R.string.sd_path_fail));
			}
		} catch (FileNotFoundException e) {
			ExceptionManager.collectException(e);
		} catch (IOException e) {
			ExceptionManager.collectException(e);
		} catch (YchFileException e) {
			ExceptionManager.collectException(e);
		}
		return null;
	}

	/**
	 * 将图片保存到SD卡中
	 */
	public static void saveBitmapToSDCard(Bitmap bm, String filename)
			throws IOException {
		String sdcardDir = getSDCardDirectory();
		// Writes <storage root>/Ych/ImageCache/<filename> as PNG, where quality 100 has no effect
		// because PNG is lossless. A stream IOException reaches the caller, while a
		// YchFileException from getFile is only printed.
		if (sdcardDir != null) {
			try {
				if (!sdcardDir.equals("")) {
					String pathName = sdcardDir + File.separator + YCH
							+ File.separator + IMAGECACHE;
					File file = getFile(pathName, filename);
					BufferedOutputStream bos;
					bos = new BufferedOutputStream(new FileOutputStream(file));
					bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
				}
			} catch (YchFileException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取SD卡中的图片
	 */
	public static Bitmap readBitmapFromSDCard(String filename) {
		String sdcardDir = FileUtils.getSDCardDirectory();
		if (sdcardDir != null && !sdcardDir.equals("")) {
			String pathName = sdcardDir + File.separator + YCH + File.separator
					+ IMAGECACHE;
			// Unlike the save path, this does not call getFile, so a missing image gives null
			// without creating an empty file. decodeFile also gives null for bytes it cannot
			// decode.
			File ef = new File(pathName + File.separator + filename);
			if (ef.exists()) {
				return BitmapFactory.decodeFile(pathName + File.separator
						+ filename);
			}
		}
		return null;
	}

	/**
	 * 删除SD卡上的文件
	 * 
	 * @param file
	 */
	public static void deleteSDFile(File file) {
		// Deletes depth-first: children go before their folder because File.delete fails on a
		// non-empty directory.
		if (file.isDirectory()) {// 如果是目录
			File[] files = file.listFiles(); // 遍历目录
			for (int i = 0; i < files.length; i++) {
				// 如果是目录，就迭代一次
				if (files[i].isDirectory()) {
					deleteSDFile(files[i]);
				} else {// 如果是文件就直接删除
					files[i].delete();
				}
			}
		}
		// 删除空目录
		file.delete();
	}

	/**
	 * 删除照片缓存
	 * 
	 * @param file
	 */
	public static void clearSelectCache(File file) {
		// Empties the folder but never deletes file itself, so the folder stays in place. A plain
		// file argument is left alone.
		if (file.isDirectory()) {// 如果是目录
			File[] files = file.listFiles(); // 遍历目录
			for (int i = 0; i < files.length; i++) {
				// 如果是目录，就迭代一次
				if (files[i].isDirectory()) {
					deleteSDFile(files[i]);
				} else {// 如果是文件就直接删除
					files[i].delete();
				}
			}
		}
	}

	/**
	 * 清除SD卡上的缓存
	 */
	public static void clearSDCache() {
		String sdcardDir = FileUtils.getSDCardDirectory();
		if (sdcardDir != null && !sdcardDir.equals("")) {
			// Removes the whole Ych tree, every cache folder included; later getCachePath calls
			// recreate the folders they need.
			String pathName = sdcardDir + File.separator + YCH;
			File disFile = new File(pathName);
			if (disFile.exists()) {
				FileUtils.deleteSDFile(disFile);
			}
		}
	}

	public static void clearCache() {
		// getFileCachePath creates FileCache, and deleteFile then removes the folder itself, not
		// just its contents.
		File f = new File(getFileCachePath());
		deleteFile(f);
	}

	/**
	 * Follows the same depth-first order as deleteSDFile, and ignores a null or missing file.
	 */
	public static void deleteFile(File f) {
		if (f != null && f.exists()) {
			if (f.isFile()) {
				f.delete();
			}
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
				f.delete();
			}
		}
	}

	// 拷贝文件
	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
		// Returns silently when the source is missing, is not a plain file or cannot be read, and
		// also when the target exists and rewrite is false. Stream errors are collected, not
		// thrown.
		if (!fromFile.exists()) {
			return;
		}
		if (!fromFile.isFile()) {
			return;
		}
		if (!fromFile.canRead()) {
			return;
		}
		// toFile must have a parent path, because getParentFile returns null for a bare name.
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		// rewrite is unboxed here, so it must be non-null whenever toFile exists.
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}
		if (toFile.exists() && !rewrite) {
			return;
		}

		try {
			FileInputStream fosfrom = new FileInputStream(fromFile);
			FileOutputStream fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			// Copies in 1024-byte chunks until read returns -1.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			fosfrom.close();
			fosto.close();
		} catch (Exception ex) {
			ExceptionManager.collectException(ex);
		}
	}

	// ===========================================================================
	/**
	 * 将应用的ico作为一个文件进行保存
	 * 
	 * @return 返回ico文件路径
	 */
	public static String loaderIcoToSDCard() {
		// The icon is decoded and written only while AppIco.png is absent from ImageCache; later
		// calls return the existing path. The path is returned even when the write failed.
		String pathName = FileUtils.getImageCachePath() + File.separator
				+ "AppIco.png";
		File f = new File(pathName);
		if (f.exists()) {
			return pathName;
		}

		Bitmap b = BitmapFactory.decodeResource(ResourceUtils.getResources(),
				R.drawable.yochong_ico);
		try {
			OutputStream output = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return pathName;
	}

	/**
	 * 将应用的ico作为一个文件进行保存
	 * 
	 * @return 返回ico文件路径
	 */
	public static String loaderIcoToSDCard(Drawable drawable) {
		// Every call writes the same shareTemp.png, so a path returned by an earlier call now
		// shows the newest image. The path is returned even if the write failed.
		String pathName = FileUtils.getImageCachePath() + File.separator
				+ "shareTemp.png";
		// 每次分享的图片不同，临时文件每次重写
		File f = new File(pathName);
		// 转化drawable为bitmap
		Bitmap b = FormatUtils.drawableToBitmap(drawable);
		try {
			OutputStream output = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return pathName;
	}
}
