/*
 * Shows the signed-in user's basic profile in editable fields and writes the edits back through
 * UserController. onCreate binds the views and wires the buttons, calls selectUser with the
 * current user's id when a user is set, and then calls init to fill the fields from getUser.
 * Commit calls save, which copies every field into that same model and passes it to updateUser,
 * while back closes the screen without saving. Both init and save do nothing to the model when
 * getUser returns null.
 */
package com.zalralio.feature.normal.mine.view;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalralio.feature.me.controller.UserController;
import com.zalralio.frame.NormalActivity;
import com.zalralio.model.UserModel;
import com.zalralio.yochongapp.R;

/**
 * 个人基本信息
 */
public class MineBasicActivity extends NormalActivity {
	private EditText edt_nick 			;
	private EditText edt_mobile 		;
	private EditText edt_birth			;
	private EditText edt_email			;
	private EditText edt_maxim			;
	private ImageButton btn_back		;
	private RadioButton rb_feman		;
	private RadioButton rb_man			;
	private Button btn_commit			;
	private TextView petNo				;
	private TextView petBean			;
	private TextView  petGrade			;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_mine_basic);
		btn_back = (ImageButton)findViewById(R.id.return_btn);
		petNo 	=(TextView)findViewById(R.id.pet_account);
		petBean =(TextView)findViewById(R.id.pet_bean);
		petGrade =(TextView)findViewById(R.id.pet_level);
		edt_nick = (EditText)findViewById(R.id.basic_nick);
		edt_mobile = (EditText)findViewById(R.id.basic_phone);
		edt_birth =(EditText) findViewById(R.id.basic_birthday);
		edt_email = (EditText)findViewById(R.id.basic_email);
		edt_maxim = (EditText)findViewById(R.id.basic_maxim);
		rb_feman = (RadioButton)findViewById(R.id.rd_grid);
		rb_man = (RadioButton)findViewById(R.id.rd_bay);
		btn_commit = (Button)findViewById(R.id.commit_basic);
		btn_commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
				MineBasicActivity.this.finish();
				
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MineBasicActivity.this.finish();
				
			}
		});
		// selectUser runs only when a user is set, and it runs before init reads the model.
		if(UserController.getinstance().getUser() != null )
			UserController.getinstance().selectUser(UserController.getinstance().getUser().getId());
		init();
	}
	
	public void init(){
		UserModel model = UserController.getinstance().getUser();
		// The account label is set before the null check, so it gets the placeholder text even
		// when no user is set.
		petNo.setText("约宠号："+(model != null ? model.getAccount() : "[xxxxx]"));
		if(model == null)
			return;
		// When the nickname equals the placeholder literal, it goes in as a hint and the field
		// stays empty, so a later save stores an empty string as the nickname.
		if(model.getNickname()!=null&&model.getNickname().equals("[没设昵称]")){
			edt_nick.setHint(model.getNickname());
		}else {
			edt_nick.setText(model.getNickname());
		}
		edt_mobile.setText(model.getMobile()!=null?model.getMobile():"");
		edt_email.setText(model.getEmail()!=null?model.getEmail():"");
		edt_maxim.setText(model.getMaxim()!=null?model.getMaxim():"");
		// Any sex value other than 1, for example 0 or 2, checks the female button.
		if(model!=null&&model.getSex()!=1){
			rb_feman.setChecked(true);
		}else {
			rb_man.setChecked(true);
		}
		// An age of 0 or less shows as an empty field, and save turns an empty field back into 0,
		// so a stored 0 survives the round trip.
		edt_birth.setText( model.getAge() <= 0 ? "" : model.getAge() + "");
	}

	public void save(){
		UserModel model = UserController.getinstance().getUser();
		if(model == null)
			return;
		model.setNickname(edt_nick.getText().toString());
		model.setMobile(edt_mobile.getText().toString());
		String age = edt_birth.getText().toString();
		// An empty field becomes "0". Text that is not an integer, such as "1990-01", makes
		// Integer.parseInt throw NumberFormatException, which nothing here catches.
		if(null == age || age.equals("")){
			age = "0";
		}
		model.setAge(Integer.parseInt(age));
		model.setEmail(edt_email.getText().toString());
		model.setMaxim(edt_maxim.getText().toString());
		// If neither button is checked, the model keeps its old sex value.
		if(rb_feman.isChecked()){
			model.setSex(0);
		}
		if(rb_man.isChecked()){
			model.setSex(1);
		}
		// The edited model goes back through updateUser before the activity closes.
		UserController.getinstance().updateUser(model);
		finish();
	}


}
