/*
 * Lets the user create or edit one scheduled voice reminder of a given setup type, with every edit
 * kept in the single SetupSnapModel held in modelInstance. onCreate takes either a fresh model or
 * the one passed in the intent, fills the widgets through explainModel, and wires dialogs that
 * write type, day of month and time straight into the model. Weekday boxes, name and content are
 * copied back only by bringModel when commit is pressed; CoreBroadCast then saves the entry and
 * refreshes before the screen closes. A voice comes either from the recorder button, whose target
 * path is set in onCreate, or from an audio file picked through onActivityResult and copied onto
 * that same path.
 */
package com.zalralio.feature.normal.setup.view;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalralio.base.YchBaseAdapter;
import com.zalralio.common.FileUtils;
import com.zalralio.common.ResourceUtils;
import com.zalralio.control.MediaRecorderButton;
import com.zalralio.feature.normal.setup.controller.CoreBroadCast;
import com.zalralio.frame.NormalActivity;
import com.zalralio.model.SetupSnapModel;
import com.zalralio.yochongapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SetupDetailActivity extends NormalActivity {
	private TextView titleLabel;
	private ImageButton btn_back;
	private Button btn_type, btn_day, btn_time, btn_commit, btn_restore,btn_test;
	private EditText edt_name, edt_content;
	/**
	 * Read from the "status" extra, which defaults to true, so an intent without it opens in
	 * create mode.
	 */
	private Boolean status;// true :new or false:modify
	private String setupType,sTitle="";
	private CheckBox w1, w2, w3, w4, w5, w6, w7;// 星期
	/**
	 * The one model that every listener reads and writes; it is set in onCreate and again by
	 * explainModel, and it stays null if edit mode gets no "model" extra.
	 */
	private SetupSnapModel modelInstance;
	private Button btn_choose;
	private MediaRecorderButton btn_spreak;
	/**
	 * Kept so that the day grid's choice callback, which is built before the dialog is shown, can
	 * close the dialog it sits in.
	 */
	private AlertDialog dayDialog;
	
	// ===============================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_setup_detail);

		Intent intent = this.getIntent();
		status = intent.getBooleanExtra("status", true);
		setupType = intent.getStringExtra("setupType");
		sTitle = intent.getStringExtra("title");
		
		titleLabel = (TextView) findViewById(R.id.title_content);
		btn_back = (ImageButton) findViewById(R.id.return_btn);
		btn_type = (Button) findViewById(R.id.choose_setup_type);
		btn_day = (Button) findViewById(R.id.choose_setup_day);
		btn_time = (Button) findViewById(R.id.choose_setup_time);

		btn_commit = (Button) findViewById(R.id.commit_setup);
		btn_restore = (Button) findViewById(R.id.restore_setup);

		edt_name = (EditText) findViewById(R.id.edt_setup_item_name);
		edt_content = (EditText) findViewById(R.id.content_record);
		
		btn_spreak = (MediaRecorderButton) findViewById(R.id.btn_pressed_spreak);
		btn_choose = (Button) findViewById(R.id.btn_choose_audiofile);
		
		btn_test = (Button) findViewById(R.id.btn_test_liscense);

		w1 = (CheckBox) findViewById(R.id.week1);
		w2 = (CheckBox) findViewById(R.id.week2);
		w3 = (CheckBox) findViewById(R.id.week3);
		w4 = (CheckBox) findViewById(R.id.week4);
		w5 = (CheckBox) findViewById(R.id.week5);
		w6 = (CheckBox) findViewById(R.id.week6);
		w7 = (CheckBox) findViewById(R.id.week7);

		String targetPath = "";
		// Create mode: the new model starts switched on, and its voice path is named after its id
		// inside the cache directory, so a recording gets a file of its own.
		if (status) {
			titleLabel.setText("自定义"+sTitle);
			modelInstance = new SetupSnapModel();
			modelInstance.setOn_off(CoreBroadCast.ON);
			targetPath = FileUtils.getVedioCachePath()+File.separator+modelInstance.getId();
			modelInstance.setAudioPath(targetPath);
		} else {
			titleLabel.setText("修改"+sTitle);
			// Without a model extra, onCreate stops here and no button gets a listener.
			if(!intent.hasExtra("model"))return;
			modelInstance = (SetupSnapModel) intent
					.getSerializableExtra("model");
			// preset voices are not recorded over; a new recording goes to the cache path instead
			if(!CoreBroadCast.default_file
					.contains(modelInstance.getAudioPath()+",")){
				targetPath = modelInstance.getAudioPath();
			}
			// Either the stored path was a preset voice or the model had no path; both cases fall
			// back to the cache file named after the id.
			if(targetPath == null || targetPath.equals("")){
				targetPath = FileUtils.getVedioCachePath()+File.separator+modelInstance.getId();
			}
		}
		explainModel(modelInstance);
		btn_spreak.setTargetPath(targetPath);
		// The recorder hands back the path it wrote, and the model takes that path only if the
		// user confirms the dialog; otherwise it keeps its old voice.
		btn_spreak.setCallBack(new MediaRecorderButton.RecorderResult() {
			
			@Override
			public void callBack(final String path) {
				ResourceUtils.MessageBox(SetupDetailActivity.this, "提示", "确定要更改当前语音吗！",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						modelInstance.setAudioPath(path);
						
					}
				});
				
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetupDetailActivity.this.finish();
			}
		});

		btn_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						SetupDetailActivity.this);
				dialog.setTitle("选择类型");
				dialog.setItems(new String[] { "每月", "每日" },new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Item 0 is monthly and shows the day button; the other item is
								// daily, where a day of month does not apply, so the button is
								// hidden and the stored day stays as it was.
								if (which == 0) {
									btn_type.setText("每月");
									modelInstance.setSetType(CoreBroadCast.perMonth);
									btn_day.setVisibility(View.VISIBLE);
								} else {
									btn_type.setText("每日");
									modelInstance.setSetType(CoreBroadCast.perDay);
									btn_day.setVisibility(View.INVISIBLE);
								}
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});

		btn_day.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GridView view = new GridView(SetupDetailActivity.this);
				view.setPadding(10, 10, 10, 10);
				view.setNumColumns(7);
				// Days 1 to 31 are offered for every month; with 7 columns the grid lays them out
				// in five rows.
				List<Integer> mList = new ArrayList<Integer>();
				for (int i = 0; i < 31; i++)
					mList.add(i + 1);
				DayAdapter mAdapter = new DayAdapter(
						SetupDetailActivity.this, mList,
						new OnChooseItemListener() {
							@Override
							public void onChoose(int chooseId) {
								btn_day.setText(chooseId + "日");
								modelInstance.setDays(chooseId);
                               // dayDialog is assigned only after show() returns, but a choice can
                               // only come from a grid that is already shown, so the field is set
                               // by then.
                               if(dayDialog!=null)dayDialog.dismiss();
							}
						});
				view.setAdapter(mAdapter);
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						SetupDetailActivity.this);
				dialog.setTitle("选择日期");
				dialog.setView(view);
				dayDialog =  dialog.show();

			}
		});

		btn_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Date tmpDate = Calendar.getInstance(Locale.CHINA).getTime();
				
				TimePickerDialog dialog = new TimePickerDialog(
						SetupDetailActivity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// Each part is zero-padded to two digits, so hour 7 and minute 5
								// show as 07:05, the same format explainModel uses.
								btn_time.setText(String.format("%02d",
										hourOfDay)
										+ ":"
										+ String.format("%02d", minute));
								modelInstance.setHour(hourOfDay);
								modelInstance.setMinute(minute);
								// The dialog offers no seconds, and a picked time always sets the
								// second to 1.
								modelInstance.setSecond(1);

							}
						},(modelInstance != null)?modelInstance.getHour():tmpDate.getDate(), (modelInstance != null)?modelInstance.getMinute()
								:tmpDate.getMinutes(), true);
				
				
				dialog.setCancelable(true);
				dialog.setTitle("设置时间");
				dialog.show();
			}
		});
		
		btn_choose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("audio/*");
				Intent wrapperIntent = Intent.createChooser(intent, null);
				// Request code 2 is the code that onActivityResult checks for the picked audio
				// file.
				startActivityForResult(wrapperIntent,2,true);				
			}
		});

		btn_test.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A test play is skipped when the model has no voice path yet.
				if(modelInstance.getAudioPath() != null &&!modelInstance.getAudioPath().equals("")){
					CoreBroadCast.playVoice(SetupDetailActivity.this, modelInstance.getAudioPath());
				}
				
			}
		});

		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Weekdays, name and content reach the model only here; the other fields were
				// written as they were picked.
				SetupSnapModel tmp = bringModel();
				// Saved under the setup type from the intent; after finish() the list screen
				// reloads its rows in its onActivityResult.
				CoreBroadCast.saveAlerm(setupType, tmp);
				CoreBroadCast.refresh(SetupDetailActivity.this);
				SetupDetailActivity.this.finish();
			}
		});

		btn_restore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ResourceUtils.MessageBox(SetupDetailActivity.this, "提示", "是否恢复默认设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						// Restoring acts on the whole setup type, not just this entry, and runs
						// only after the user confirms.
						CoreBroadCast.restoreAlerm(setupType);
						CoreBroadCast.refresh(SetupDetailActivity.this);
						SetupDetailActivity.this.finish();						
					}
				});
			}
		});

	}

	// ===============================================
	public SetupSnapModel bringModel() {
		// Each checkbox is stored as 1 when checked and 0 otherwise, which is the encoding
		// explainModel reads back.
		modelInstance.setW1(w1.isChecked() ? 1 : 0);
		modelInstance.setW2(w2.isChecked() ? 1 : 0);
		modelInstance.setW3(w3.isChecked() ? 1 : 0);
		modelInstance.setW4(w4.isChecked() ? 1 : 0);
		modelInstance.setW5(w5.isChecked() ? 1 : 0);
		modelInstance.setW6(w6.isChecked() ? 1 : 0);
		modelInstance.setW7(w7.isChecked() ? 1 : 0);
		modelInstance.setName(edt_name.getText().toString());
		modelInstance.setSetContent(edt_content.getText().toString());
		return modelInstance;
	}

	/**
	 * Fills every widget from the model and makes it the model this screen edits; only the value 1
	 * counts as a checked weekday, a null content shows as empty, and the day text is set even
	 * when the button is hidden.
	 */
	public void explainModel(SetupSnapModel model) {
		modelInstance = model;
		edt_name.setText(model.getName());
		btn_type.setText(model.getSetType() == CoreBroadCast.perMonth ? "每月" : "每日");
		btn_day.setVisibility(model.getSetType() == CoreBroadCast.perMonth ? View.VISIBLE
				: View.INVISIBLE);
		btn_day.setText(model.getDays() + "日");
		w1.setChecked(model.getW1() == 1 ? true : false);
		w2.setChecked(model.getW2() == 1 ? true : false);
		w3.setChecked(model.getW3() == 1 ? true : false);
		w4.setChecked(model.getW4() == 1 ? true : false);
		w5.setChecked(model.getW5() == 1 ? true : false);
		w6.setChecked(model.getW6() == 1 ? true : false);
		w7.setChecked(model.getW7() == 1 ? true : false);
		edt_content.setText((model.getSetContent() != null) ? model.getSetContent() : "");
		btn_time.setText(String.format("%02d", model.getHour()) + ":"
				+ String.format("%02d", model.getMinute()));

	}
	
	
	@Override
	protected void onActivityResult(final int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Only the audio pick started with request code 2 is handled; a cancelled pick brings no
		// intent or no uri and ends here.
		if (requestCode == 2) {
			String audioPath = "";
			if( intent == null)return;
			
			Uri audioUri = intent.getData();
			if(audioUri == null)return;
	        // MediaStore.Images.Media.DATA is the shared "_data" column, so it also gives the file
	        // path of an audio entry.
	        String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = managedQuery(audioUri, projection, null, null, null);
			if(cursor != null){
				int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
				// Only the first row is read, as the pick names one item.
				cursor.moveToFirst();
				audioPath = cursor.getString(columnIndex);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					cursor.close();
				}
			}
			
			// With no cursor audioPath stays "", which names no existing file, so the method
			// returns.
			final File fv = new File(audioPath);
			if(!fv.exists())return;
			
			ResourceUtils.MessageBox(SetupDetailActivity.this, "提示","确定要更改当前语音吗！",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The picked file is copied onto the recorder's target path (a preset voice's
					// asset name is no file to write) and becomes the model's voice.
					File	fi = new File(btn_spreak.getTargetPath());
					FileUtils.copyfile(fv, fi, true);
					modelInstance.setAudioPath(fi.getPath());
				}
			});
			
		}

	}
	
	/**
	 * Shows each number of the list as a tappable label in the grid and reports a tapped number to
	 * the listener by parsing the label's text back to an int.
	 */
	public static  class DayAdapter extends YchBaseAdapter<Integer> {
		OnChooseItemListener mListener;
         public DayAdapter(Context mContext, List<Integer> list,OnChooseItemListener listener) {
			super(mContext, list);
			mListener = listener;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}  
		
		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			// A recycled view is reused; its label gets the new number and a new listener, so a
			// tap reports the number it shows.
			if(itemView == null){
				itemView = LayoutInflater.from(mContext).inflate(R.layout.grid_days, null);
			}			
			if(itemView != null){
				final TextView label = (TextView) itemView.findViewById(R.id.day_label);
				label.setText(""+list.get(position));
				label.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mListener != null)mListener.onChoose(Integer.parseInt(label.getText().toString()));
					}
				});
			}
			
			return itemView;

		}
	}
	
	 /**
	  * Callback from DayAdapter to the screen; it receives the chosen day, from 1 to 31.
	  */
	 interface OnChooseItemListener{
		public abstract void onChoose(int chooseId);
	}

}
