/*
 * A modal dialog downloads an APK from the given URL on a background thread into a temporary file
 * under the Upgrade folder of external storage, then launches the system installer. The worker
 * only updates the shared byte counters and posts numbered messages: 0 start, 1 per chunk, 2 done,
 * 3 storage not mounted, 4 any failure. The handler turns these into view updates. In
 * forced-upgrade mode the cancel button is hidden and every dismissal exits the process.
 */
package com.ralterix.library;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * APK升级下载对话框
 * 
 */
public class DownloadProgressDialog extends Dialog {
	/** 下载文件目录 */
	private static final String APK_DIRECTORY = "Upgrade";
	/** 安装文件名称 */
	private static final String APK_FILENAME = "upgrade.apk";
	/** 临时文件名称 */
	private static final String APK_TEMPFILE = "upgrade.tp";
	private ProgressBar progressBar;
	private TextView tvProgress;
	private TextView tvSize;
	private long fileLength = 0;
	private long downedFileLength = 0;
	/**
	 * Set by the cancel button; the download loop checks it before each write.
	 */
	private boolean cancelThreadFlag = false;
	String filePrefSize = null;
	String prefUrl = null;

	/**
	 * Created without a Looper argument, so it runs messages on the thread that constructs the
	 * dialog, where the view updates below must happen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				// Percentage done, or 0 while the length is unknown or non-positive; e.g.
				// 1,310,720 of 2,621,440 bytes gives 50.
				long x = fileLength > 0 ? downedFileLength * 100L / fileLength : 0;
				switch (msg.what) {
				case 0:
					progressBar.setMax(100);
					progressBar.setProgress((int) x);
					tvProgress.setText(x + "%");
					// The MB branch runs after the KB one and overwrites it: 2,621,440 bytes shows
					// 2560.0KB, then 2.5MB. Lengths of 1024 or less leave the size text unchanged.
					double length = fileLength;
					if (fileLength > 1024) {
						String sfileLenth = DoubleUtil.add(length / 1024.0, 0D, (short) 2) + "KB";
						tvSize.setText(sfileLenth);
					}
					if (fileLength > (1024 * 1024)) {
						String sfileLenth = DoubleUtil.add(length / 1024.0 / 1024.0, 0D, (short) 2) + "MB";
						tvSize.setText(sfileLenth);
					}
					// Stores the expected size and source URL under the APKUpgrade preferences;
					// message 2 clears them again.
					UpgradeUtils.writePreference(context, "APKUpgrade", "filesize", fileLength + "");
					UpgradeUtils.writePreference(context, "APKUpgrade", "url", URL);
					break;
				
				case 1:
					progressBar.setProgress((int) x);
					tvProgress.setText(x + "%");
					break;
				
				case 2:
					progressBar.setProgress(100);
					tvProgress.setText("100%");
					Toast.makeText(context, R.string.download_apk_finish, Toast.LENGTH_SHORT).show();
					// The temp file is renamed before installAPK so the installer finds the final
					// name, and the process exits right after the install screen is started.
					UpgradeUtils.FileRename(apkPath(APK_TEMPFILE),apkPath(APK_FILENAME));
					UpgradeUtils.clearPreference(context, "APKUpgrade", "filesize");
					UpgradeUtils.clearPreference(context, "APKUpgrade", "url");
					installAPK(apkPath(APK_FILENAME));
					dismiss();
					System.exit(0);
					break;
				
				case 3:
					Toast.makeText(context, context.getString(R.string.file_access_power), Toast.LENGTH_LONG).show();
					dismiss();
					break;
				 
				case 4:
					Toast.makeText(context, context.getString(R.string.download_apk_network_error), Toast.LENGTH_LONG).show();
					dismiss();
					break;
		 
				}
			}
		}
	};
	private Context context;
	private String URL;
	/**
	 * 是否强制升级
	 */
	private boolean isPowergrade;

	public DownloadProgressDialog(Context context,
			String URL, boolean isPowergrade) {
		super(context,  R.style.AlertDialog);
		View view = LayoutInflater.from(context)
				.inflate(R.layout.download_progress_layout, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		this.setContentView(view, layoutParams);
		// 是否允许取消
		this.setCanceledOnTouchOutside(false);
		this.context = context;
		this.URL = URL;
		this.isPowergrade = isPowergrade;
		initView();
		setCancelButton();
		// The download starts at construction, before show(), so the views are bound and the
		// cancel button wired first, since messages may arrive at once.
		new Thread() {
			public void run() {
				DownFile(URL);
			}
		}.start();
	}
	/**
	 * 获取 升级路径
	 * @param fileName 下载文件名
	 * @return 升级路径
	 */
	private String apkPath(String fileName){
		// Stays empty when external storage is not mounted; DownFile checks the mounted state
		// itself before calling this.
		String rtnFilePath="";
		// 判断当前设备是否安装了SD卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 拼接apk存放地址
			String saveDir = Environment.getExternalStorageDirectory()
					+ File.separator + APK_DIRECTORY;
			File file1 = new File(saveDir);
			if (!file1.exists()) {
				file1.mkdir();
			}
			rtnFilePath=saveDir+File.separator+fileName ;
		}
		return rtnFilePath;
	}
	
	private void setCancelButton() {
		View cancelView = findViewById(R.id.download_cancel);
		if (isPowergrade) {
			cancelView.setVisibility(View.GONE);
		}else{
			cancelView.setVisibility(View.VISIBLE);
			cancelView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stops the worker at its next chunk; completion is then skipped and the
					// partial temp file is left as written.
					cancelThreadFlag = true;
					dismiss();
				}
			});
		}
	}

	public void dismiss() {
		// Every path that closes the dialog, including messages 3 and 4, comes through here, so a
		// forced upgrade exits instead of returning to the app.
		if (isPowergrade) {
			System.exit(0);
		}
		super.dismiss();
	}

	private void initView() {
		tvProgress = (TextView) findViewById(R.id.download_progress_text);
		tvSize = (TextView) findViewById(R.id.download_size_text);
		progressBar = (ProgressBar) findViewById(R.id.download_progressbar);
		WindowManager.LayoutParams lp2 = DownloadProgressDialog.this.getWindow().getAttributes();
		// Width is the screen width minus a margin dimension; the forced layout, which hides the
		// cancel button, gets a fixed 70dp height, the other a dimension resource.
		lp2.width = UpgradeUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.download_progress_window_width);
		if (isPowergrade) {
			lp2.height = UpgradeUtils.dip2px(context, 70.0f);
		}else{
			lp2.height = context.getResources().getDimensionPixelSize(R.dimen.download_progress_window_height);
		}
		// Reads the size and URL saved by an earlier message 0; a missing size or the text "null"
		// becomes "0L".
		filePrefSize = UpgradeUtils.readPreference(context, "APKUpgrade", "filesize");
		if (filePrefSize == null || filePrefSize.trim().toLowerCase().equals("null")) {
			filePrefSize = "0L";
		}
		prefUrl = UpgradeUtils.readPreference(context, "APKUpgrade", "url");
		DownloadProgressDialog.this.getWindow().setAttributes(lp2);
	}

	private void DownFile(String URL) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			 
			HttpURLConnection urlc = null;
			byte[] bt = new byte[1024 * 4];
			try {
				URL url = new URL(URL);
				try {
					urlc =  (HttpURLConnection) url.openConnection();
					if (urlc.getReadTimeout() == 5) {
						Message message4 = handler.obtainMessage(4);
						handler.sendMessage(message4);
						return;
					}
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// The first connection only supplies the content length, which is -1 when the
				// server sends none; a fresh connection then performs the GET with 5-second
				// connect and read timeouts.
				fileLength = urlc.getContentLength();
				urlc.disconnect();
				urlc = (HttpURLConnection) url.openConnection();
				urlc.setConnectTimeout(5 * 1000);
				urlc.setReadTimeout(5 * 1000);
				urlc.setRequestMethod("GET"); 

				 
				if (filePrefSize == null
						|| filePrefSize.trim().toLowerCase().equals("null")
						|| filePrefSize.equals("")) {
					filePrefSize = "0";
				}
				// 每次都从头开始下载
				downedFileLength = 0;

				// Mode "rwd" writes file content synchronously to storage; seeking and truncating
				// to 0 discard any earlier partial file, so each run starts from byte 0.
				RandomAccessFile raFile = new RandomAccessFile(apkPath(APK_TEMPFILE), "rwd");
				raFile.seek(downedFileLength);
				raFile.setLength(downedFileLength);
				InputStream ins = urlc.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(ins);
				int len = 0;
				 
				// Posted once after the stream opens, so the total size shows before the first
				// chunk.
				Message message0 = handler.obtainMessage(0);
				handler.sendMessage(message0);
				while ((len = bis.read(bt)) > 0) {
					if (cancelThreadFlag) {
						break;
					} else {
						raFile.write(bt, 0, len);
					}
					downedFileLength += len;
					Message curPross = handler.obtainMessage(1);
					handler.sendMessage(curPross);
				}
				
				if (bis != null) {
					bis.close();
				}
				raFile.close(); 
				// Completion is reported only for a read loop that was not cancelled, and only
				// after the file is closed, so the rename sees the full content.
				if (!cancelThreadFlag) {
				Message message2 = handler.obtainMessage(2);
				handler.sendMessage(message2);
			}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4);
			} finally {
				if (urlc != null) {
					urlc.disconnect();
				}
			}
		} else {
			Message message3 = handler.obtainMessage(3);
			handler.sendMessage(message3);
		}
	}

 
	/**
	 * Hands the file to the system installer through an ACTION_VIEW intent with the
	 * package-archive MIME type; a missing file only shows a toast.
	 */
	private void installAPK(String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			Toast.makeText(context, R.string.install_apk_file_not_found,
					Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(i);
		}
	}

}
