/*
 * Press-and-hold voice recording button. Pressing shows a small popup and starts recording the
 * microphone into targetPath. Lifting or cancelling the touch stops the recorder and closes the
 * popup, and if a recording was produced it passes the path to the RecorderResult callback. The
 * recorder exists only between a successful start and the next stop, and the null check on
 * mediaRecorder joins the two halves.
 */
package com.zalralio.control;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalralio.common.FormatUtils;
import com.zalralio.frame.ExceptionManager;
import com.zalralio.yochongapp.R;

import java.io.IOException;

/**
 * 录制按钮
 * 
 */
public class MediaRecorderButton extends Button {

	/**
	 * 录制成功后的返回
	 *
	 */
	public interface RecorderResult{
		public void callBack(String recorderPath);
	}
	
	/** 录制结果回调 */
	private RecorderResult resultInstance;
	/** 录制弹出窗口 */
	private PopupWindow pw;
	
	/***********************************
	 * 音频控制定义
	 ***********************************/
	private MediaRecorder mediaRecorder;
	// 生成的目标路径
	private String targetPath = "";
	private Context context;
	
	public MediaRecorderButton(Context context) {
		super(context);
		this.context = context;
	}
	public MediaRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public MediaRecorderButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * 开始录音
	 */
	private void startAudio() {
		// MediaRecorder requires this order: source, output format, encoder and output file, then
		// prepare and start; a different order throws IllegalStateException.
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		// targetPath is read here at the start of each recording, so setTargetPath must be called
		// before the user presses.
		mediaRecorder.setOutputFile(targetPath);
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IllegalStateException e) {
			ExceptionManager.collectException(e);
			e.printStackTrace();
			// After a failed start the recorder is released and set to null, so the matching stop
			// does nothing and no callback fires.
			mediaRecorder.release();
			mediaRecorder = null;
		} catch (IOException e) {
			ExceptionManager.collectException(e);
			e.printStackTrace();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
	
	/**
	 * 结束录音
	 */
	private void stopAudion() {
		if (mediaRecorder != null) {
			// A press too short to record anything makes stop throw; there is no recording then.
			boolean recorded = true;
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				ExceptionManager.collectException(e);
				recorded = false;
			}
			// Released in both outcomes, so each press builds a fresh recorder.
			mediaRecorder.release();
			mediaRecorder = null;
			
			// The callback gets the same path for every recording unless setTargetPath is called
			// between presses.
			if(recorded && resultInstance != null)
				resultInstance.callBack(targetPath);
		}
	}
	
	/**
	 * 获取声音存储的路径地址
	 * @return
	 */
	public String getTargetPath() {
		return targetPath;
	}
	/**
	 * 设置声音存储的路径地址
	 * @param targetPath
	 */
	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				openRecorderView();
				startAudio();
				break;
			case MotionEvent.ACTION_UP:
				stopAudion();
				closeRecorderView();
				break;
			case MotionEvent.ACTION_CANCEL:
				stopAudion();
				closeRecorderView();
				break;
		}
		// Passing the event on to Button keeps its pressed state and click handling working
		// alongside the recording.
		return super.onTouchEvent(event);
	}
	
	/**
	 * 打开录制对话框
	 */
	private void openRecorderView() {
		/* 取得声音录制弹窗 */
		View view = LayoutInflater.from(context).inflate(R.layout.recorder_popwindow, null);
		// A focusable popup 100dp square, shown at the top of the window with a 200-pixel downward
		// offset; the empty background lets it dismiss normally.
		pw = new PopupWindow(view, FormatUtils.dip2px(context, 100), FormatUtils.dip2px(context, 100),true);
		pw.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAtLocation(this, Gravity.TOP, 0, 200);
	}
	
	/**
	 * 关闭录制对话框
	 */
	private void closeRecorderView() {
		if (pw != null) {
			if (pw.isShowing()) {
				pw.dismiss();
			}
		}
	}
	
	/**
	 * 录制完成后的回调函数
	 * @param result
	 */
	public void setCallBack(RecorderResult result) {
		resultInstance = result;
	}
	
}
