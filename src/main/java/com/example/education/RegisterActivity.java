/*
 * Collects a user name, password, confirmation and phone number, checks them on the UI thread, and
 * sends a registration request to the server on a worker thread. The worker hands either the
 * response text or the caught exception back to the UI thread, where the JSON reply is parsed. On
 * success the local perInfo row is rewritten with the new values and the user id is stored in
 * MyApp. Every outcome is reported through an AlertDialog, and a successful registration leads on
 * to ResetActivity once the dialog is confirmed.
 */
package com.example.education;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.education.db.TestDB;
import com.example.education.util.HttpUtil;
import com.example.education.util.JsonUtil;
import com.example.education.util.NetworkDetector;

import java.net.URLEncoder;
import java.util.Map;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private Button result; //返回
	private Button registerBtn; //注册
	private EditText phone_edit; //电话号码
	private EditText pwdConfirmEdit; //确认密码
	private EditText pwdEdit; //密码
	private EditText user_name; //用户名
	private MyApp myApp;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//HTTP网络
		StrictMode.setThreadPolicy(
				new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()
				.penaltyLog()
				.build());
		// The VM policy kills the process when an SQLite object is leaked, so every Cursor and
		// database opened in this class must be closed.
		StrictMode.setVmPolicy(
				new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.penaltyLog()
				.penaltyDeath()
				.build());
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		myApp = (MyApp) this.getApplication();
		initView();
	}
	
	/**
	 * Must run after setContentView, because findViewById only finds views of the layout already
	 * set; both buttons route to onClick.
	 */
	private void initView(){
		result = (Button)findViewById(R.id.result);
		registerBtn = (Button)findViewById(R.id.registerBtn);
		
		user_name = (EditText)findViewById(R.id.user_name);
		pwdEdit = (EditText)findViewById(R.id.pwdEdit);
		pwdConfirmEdit = (EditText)findViewById(R.id.pwdConfirmEdit);
		phone_edit = (EditText)findViewById(R.id.phone_edit);
		
		result.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result:
			finish();
			break;
		case R.id.registerBtn:
			// All four fields must be non-empty after trimming; otherwise the else branch reports
			// only the first empty one, in the order name, password, confirmation, phone.
			if(user_name.getText().toString().trim().length() > 0 && pwdEdit.getText().toString().trim().length() > 0
					&&pwdConfirmEdit.getText().toString().trim().length() > 0 
					&&phone_edit.getText().toString().trim().length() > 0){
				// Both passwords are compared after trimming, so "abc " and "abc" count as equal.
				if(pwdEdit.getText().toString().trim().equals(pwdConfirmEdit.getText().toString().trim())){
					// Without a network nothing is sent and only a dialog is shown.
					if(NetworkDetector.detect(this)){
						//服务器请求在子线程中进行，结果交回界面线程显示；发送和保存的是点击时的输入；界面已关闭时只保存，不再提示
						final String name = user_name.getText().toString().trim();
						final String password = pwdEdit.getText().toString().trim();
						final String tel = phone_edit.getText().toString().trim();
						new Thread(new Runnable() {
							public void run() {
								String result = null;
								Exception failure = null;
								try {
									// Each value is URL-encoded as UTF-8 so that characters such
									// as & or a space in a name cannot split the query string.
									String urlString  = "/userAppReg.do?method=userAppReg&pk_userid="+URLEncoder.encode(name, "UTF-8")+
											           "&password="+URLEncoder.encode(password, "UTF-8")+"&tel="+URLEncoder.encode(tel, "UTF-8");
									//HTTP请求过程开始
									result = HttpUtil.getHttpContent(getString(R.string.server_url)+"/"+urlString);
								} catch (Exception e) {
									// The exception is kept rather than reported here because
									// dialogs may only be shown from the UI thread.
									failure = e;
								}
								final String resultParamString = result;
								final Exception error = failure;
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											// Rethrowing sends worker failures to the same catch
											// as parse and database errors, so all of them end in
											// the one server-error dialog.
											if (error != null) throw error;
											Map<String, String> paramsMap = JsonUtil.getParams(resultParamString);
											// Only the string "200" under statusCode counts as
											// success; any other value, or a missing key, shows
											// the server's message instead.
											if("200".equals(paramsMap.get("statusCode"))){
												//更新本地
												//获取当前已登陆的用户名
												TestDB helper = new TestDB(RegisterActivity.this, "mydb.db", null, 1);
												//与数据库建立连接
												SQLiteDatabase db = helper.getWritableDatabase();
												// The loop keeps the pk_userID of the last row, so
												// with several rows only that one is targeted; with
												// no rows userName stays null.
												Cursor cursor = db.rawQuery("select * from perInfo", null);
												String userName = null;
												while(cursor.moveToNext()){
													userName = cursor.getString(cursor.getColumnIndex("pk_userID"));
												}
												cursor.close();
												 String sql = "update perInfo set pk_userID=?,password=?,tel=? where pk_userID=?";
												// String.valueOf turns a null userName into the text
												// "null", so the update then changes only a row
												// whose pk_userID is literally "null".
												db.execSQL(sql, new Object[]{name, password, tel, String.valueOf(userName)});
												db.close();
								
												// MyApp receives the id after the local write, even
												// when the dialog below is skipped.
												myApp.setUserId(name);
												if(isFinishing()) return;
												new AlertDialog.Builder(RegisterActivity.this).setTitle("提示信息！").setMessage(paramsMap.get("message")).setPositiveButton(
														"确定",
														new android.content.DialogInterface.OnClickListener() {
		
															public void onClick(DialogInterface dialog,int which) {
												
																// The register screen is not finished, so going back
																// from ResetActivity returns here.
																startActivity(new Intent(RegisterActivity.this, ResetActivity.class));
															}
														}).show();
											}else{
												if(isFinishing()) return;
												new AlertDialog.Builder(RegisterActivity.this)
												.setTitle("提示信息！")
												.setMessage(paramsMap.get("message"))
												.setPositiveButton("确定",
														null).show();
											}
										} catch (Exception e) {
											if(isFinishing()) return;
											new AlertDialog.Builder(RegisterActivity.this)
											.setTitle("提示信息！")
											.setMessage("服务器异常，请稍后再试！")
											.setPositiveButton("确定",
													null).show();
											e.printStackTrace();
										}
									}
								});
							}
						}).start();
					}else{
						new AlertDialog.Builder(this)
						.setTitle("提示信息！")
						.setMessage("当前网络不可用，请检查网络！")
						.setPositiveButton("确定",
								null)
						.show();
					}
					
					
				}else{
					new AlertDialog.Builder(this)
					.setTitle("提示信息！")
					.setMessage("确认密码不正确，请重新输入！")
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// requestFocus has no effect on a view that is not focusable, so both
							// focus flags are set first.
							pwdConfirmEdit.setFocusable(true);
							pwdConfirmEdit.setFocusableInTouchMode(true);
							pwdConfirmEdit.requestFocus();
						}
					})
					.show();
				}
			}else{
				if(user_name.getText().toString().trim().length() == 0){
					new AlertDialog.Builder(this)
					.setTitle("提示信息！")
					.setMessage("请输入用户名！！")
					.setPositiveButton("确定",
							null)
					.show();
				}else if(pwdEdit.getText().toString().trim().length() == 0){
					new AlertDialog.Builder(this)
					.setTitle("提示信息！")
					.setMessage("请输入密码！！")
					.setPositiveButton("确定",
							null)
					.show();
				}else if(pwdConfirmEdit.getText().toString().trim().length() == 0){
					new AlertDialog.Builder(this)
					.setTitle("提示信息！")
					.setMessage("请输入确认密码！！")
					.setPositiveButton("确定",
							null)
					.show();
				}else if(phone_edit.getText().toString().trim().length() == 0){
					new AlertDialog.Builder(this)
					.setTitle("提示信息！")
					.setMessage("请输入电话号码！")
					.setPositiveButton("确定",
							null)
					.show();
				}
			}
			break;
		default:
			break;
		}
	}

}
