/*
 * Handles sign-in. The login button checks the two fields and connectivity, then reads the local
 * perInfo table. If a stored id and password exist, the input is compared with them, and on a
 * match the id goes into MyApp and MainActivity opens. If none exist, the server is asked on a
 * worker thread and the reply is handled back on the UI thread, storing the user in MyApp and
 * perInfo. StrictMode is set before super.onCreate, so every cursor and database opened here must
 * be closed. Register opens RegisterActivity.
 */
package com.example.education;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

/**
 * 用户登录界面
 *
 */
public class UserLoginActivity extends Activity implements View.OnClickListener{

	private Button loginBtn,registerBtn,retrieveBtn;

	private Button result;
	
	private EditText user_name,pwdEdit;
	
	/**
	 * Set from perInfo in the login branch; because they are fields, they keep earlier values when
	 * the table yields nothing new.
	 */
	private String userId,username,pwd;
	
	private MyApp myApp;
	
	private ProgressDialog dialog;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState){
		// The thread policy only logs disk and network access on the UI thread. The VM policy
		// kills the process if a SQLite cursor or database leaks, so the closes below are
		// required.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork() .penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build();
		StrictMode.setVmPolicy(vmpolicy);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		myApp = (MyApp) getApplication();
		
		initView();

	}
	
	private void initView(){
		
		result = (Button) findViewById(R.id.result);
		user_name = (EditText) findViewById(R.id.user_name);
		pwdEdit = (EditText) findViewById(R.id.pwdEdit);
		
		loginBtn = (Button) findViewById(R.id.loginBtn);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		retrieveBtn = (Button) findViewById(R.id.retrieveBtn);
		
		result.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		retrieveBtn.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.result:
			finish();
			break;
		case R.id.loginBtn:
			String nameStr = user_name.getText().toString().trim();
			String passwordStr = pwdEdit.getText().toString().trim();
			// Input is trimmed first, so blank or whitespace-only entries fall through to the
			// prompt dialog at the end.
			if(nameStr != null && !"".equals(nameStr) && passwordStr != null && !"".equals(passwordStr)){
				boolean ok = NetworkDetector.detect(UserLoginActivity.this);  
				if (ok) {
					//说明网络可用
					//先查找数据库
					TestDB helper = new TestDB(this, "mydb.db", null, 1);
					SQLiteDatabase sqliteDatabase  = helper.getReadableDatabase();
					Cursor cursor = sqliteDatabase.rawQuery("select * from perInfo", null);
					// Walks every row. With several rows the last one wins; with none, the fields
					// keep their previous values.
					while(cursor.moveToNext()){
						userId = cursor.getString(cursor.getColumnIndex("pk_userID"));
						username = cursor.getString(cursor.getColumnIndex("nickname"));
						pwd = cursor.getString(cursor.getColumnIndex("password"));
					}
					cursor.close();
					sqliteDatabase.close();

					
					// The stored credentials are checked only locally here, and the typed name is
					// matched against pk_userID, not nickname.
					if(userId !=null && pwd !=null){
							if(userId.equals(nameStr) && pwd.equals(passwordStr)){
								myApp.setUserId(userId);
								startActivity(new Intent(UserLoginActivity.this,MainActivity.class));
							}else{
								new AlertDialog.Builder(UserLoginActivity.this)
								.setTitle("提示信息！")
								.setMessage("用户名或密码错误！")
								.setPositiveButton("确定",null)
								.show();
							}
					}else{
						//数据库为空，则网络登录
						//服务器请求在子线程中进行，结果交回界面线程显示；界面已关闭时只保存，不再提示
						new Thread(new Runnable() {
							// Runs the request off the UI thread, and any exception is captured
							// rather than thrown so the UI thread can report it.
							public void run() {
								String content = null;
								Exception failure = null;
								try{
									// Both values are URL-encoded as UTF-8 so characters such as &
									// or spaces cannot break the query string.
									String url = getString(R.string.server_url) + "/userAppLogin.do?method=userAppLogin&pk_userid="+URLEncoder.encode(nameStr, "UTF-8")+"&password="+URLEncoder.encode(passwordStr, "UTF-8");
									content = HttpUtil.getHttpContent(url);
								}catch(Exception e){
									failure = e;
								}
								// Copied into final locals so the UI-thread Runnable can capture
								// them.
								final String userInfo = content;
								final Exception error = failure;
								runOnUiThread(new Runnable() {
									public void run() {
										try{
											// Rethrowing sends a request failure to the same catch
											// as a parsing failure, so both end in the generic
											// retry dialog.
											if(error != null) throw error;
											Map<String , String> userInfoMap = JsonUtil.getUser(userInfo,nameStr);
											// Only statusCode 200 and 300 are handled; any other
											// value leaves the screen unchanged.
											if("200".equals(userInfoMap.get("statusCode"))){
												myApp.setUserId(nameStr);
												myApp.setUserName(userInfoMap.get("nickname"));
												//更新用户信息  将返回的用户信息存入数据库
												TestDB helper1 = new TestDB(UserLoginActivity.this, "mydb.db", null, 1);
												SQLiteDatabase sqliteDatabase1  = helper1.getReadableDatabase();
												// Overwrites the row keyed by the userId read
												// earlier with the typed id and password and the
												// server's nickname.
												String sql = "update perInfo set pk_userID=?,nickname=?,password=? where pk_userID=?";
												sqliteDatabase1.execSQL(sql, new Object[]{nameStr, String.valueOf(userInfoMap.get("nickname")), passwordStr, String.valueOf(userId)});
												sqliteDatabase1.close();
												if(isFinishing()) return;
												new AlertDialog.Builder(UserLoginActivity.this)
												.setTitle("提示信息！")
												.setMessage(userInfoMap.get("message"))
												.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Confirming the success message opens ResetActivity
														// and finishes the login screen so it leaves the
														// back stack.
														startActivity(new Intent(UserLoginActivity.this,ResetActivity.class));
														finish();
													}
												})
												.show();
	
											}else if("300".equals(userInfoMap.get("statusCode"))){
												if(isFinishing()) return;
												new AlertDialog.Builder(UserLoginActivity.this)
												.setTitle("提示信息！")
												.setMessage(userInfoMap.get("message"))
												.setPositiveButton("确定",null)
												.show();
											}
										}catch(Exception e){
											// Showing a dialog needs a live window, so each branch
											// returns early once the activity is finishing.
											if(isFinishing()) return;
											new AlertDialog.Builder(UserLoginActivity.this)
											.setTitle("提示信息！")
											.setMessage("登入失败，请稍后再试")
											.setPositiveButton("确定", null)
											.show();
										}
									}
								});
							}
						}).start();
					}
				}else{
					// No request is made and no database is read when the detector reports no
					// network.
					new AlertDialog.Builder(UserLoginActivity.this)
					.setTitle("提示信息！")
					.setMessage("当前网络不可用，请检查网络！")
					.setPositiveButton("确定", null)
					.show();
				}
			}else{
				new AlertDialog.Builder(UserLoginActivity.this)
				.setTitle("提示信息！")
				.setMessage("请输入用户名和密码！")
				.setPositiveButton("确定", null)
				.show();
			}
			break;
		case R.id.registerBtn:
			startActivity(new Intent(UserLoginActivity.this,RegisterActivity.class));
			break;
		case R.id.retrieveBtn:
			// Only shows fixed contact details; nothing is looked up or sent.
			new AlertDialog.Builder(this)
			.setTitle("                  请联系我们")
			.setMessage("               QQ：123456789\n            电话：010-00000000")
			.setPositiveButton("确定",null)
			.show();
			break;
		default:
			break;
		}
	}
	
	
}
