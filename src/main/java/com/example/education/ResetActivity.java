/*
 * Settings menu screen: each text entry starts its own activity and the back button closes this
 * screen. All views share this activity as their click listener, and onClick picks the target by
 * view id. No entry finishes the screen, so returning from any target lands here again.
 */
package com.example.education;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ResetActivity extends Activity implements View.OnClickListener {

	private Button result; //返回
	private TextView login_text; //登录
	private TextView personal_text; //个人信息
	private TextView subject_text; //我的题库
	private TextView backup_text; //备份缓存数据
	private TextView version_text; //最新版本
	private TextView service_text; //系统服务
	private TextView count_text; //统计次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset);
		initView();
	}

	/**
	 * Every id must exist in the reset layout; a missing one leaves a null field and the
	 * setOnClickListener call below fails.
	 */
	private void initView(){
		result = (Button)findViewById(R.id.result);
		login_text = (TextView)findViewById(R.id.login_text);
		personal_text = (TextView)findViewById(R.id.personal_text);
		subject_text = (TextView)findViewById(R.id.subject_text);
		backup_text = (TextView)findViewById(R.id.backup_text);
		version_text= (TextView)findViewById(R.id.version_text);
		service_text = (TextView)findViewById(R.id.service_text);
		count_text = (TextView)findViewById(R.id.count_text);
		
		result.setOnClickListener(this);
		login_text.setOnClickListener(this);
		personal_text.setOnClickListener(this);
		subject_text.setOnClickListener(this);
		backup_text.setOnClickListener(this);
		version_text.setOnClickListener(this);
		service_text.setOnClickListener(this);
		count_text.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes only this screen, returning to whichever activity started it, such as
		// RegisterActivity after a successful registration.
		case R.id.result:
			finish();
			break;
		case R.id.login_text:
			//登录
			startActivity(new Intent(ResetActivity.this,UserLoginActivity.class));
			break;
		case R.id.personal_text:
			//个人信息
			startActivity(new Intent(ResetActivity.this,PersonalActivity.class));
			break;
		case R.id.subject_text:
			//我的题库
			startActivity(new Intent(ResetActivity.this,SubjectActivity.class));
			break;
		case R.id.backup_text:
			//数据缓存
			startActivity(new Intent(ResetActivity.this,BackupActivity.class));
			break;
		case R.id.version_text:
			//最新版本
			startActivity(new Intent(ResetActivity.this,NewVersoinActivity.class));
			break;
			
		case R.id.service_text:
			//系统服务
			startActivity(new Intent(ResetActivity.this,RerviceActivity.class));
			break;
		case R.id.count_text:
			//统计次数
			startActivity(new Intent(ResetActivity.this,CountActivity.class));
			break;
		default:
			break;
		}
	}

}
