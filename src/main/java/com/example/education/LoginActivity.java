/*
 * Runs the first screen of the app, using a local SQLite database (mydb.db) through TestDB. On
 * start it reads the saved profile from perInfo. If a profile exists, it stores a default subject,
 * kpoint and bugtype for the saved grade on the application object, reports per-subject bug counts
 * to the server when a network is present, and opens MainActivity. With no profile it shows four
 * pickers (region, area, grade, interest) in a drop-down popup; picking a region builds the list
 * the area picker later shows. The next button validates the picks, inserts a profile row, repeats
 * the default lookups and registers with the server, and the comms1 value it writes decides what
 * the next launch sends.
 */
package com.example.education;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.education.db.TestDB;
import com.example.education.util.HttpUtil;
import com.example.education.util.JsonUtil;
import com.example.education.util.NetworkDetector;
import com.example.education.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Each picker writes two views: a name view that shows the choice and an id view that the next
 * button checks for emptiness.
 */
public class LoginActivity extends Activity {

	/**
	 * Holds "1" once a region is picked and stays empty until then; the next button treats empty
	 * as not chosen.
	 */
	private TextView city_id;
	private TextView city_name;

	/**
	 * Set to "1" by an area pick and cleared again whenever a new region is picked, because the
	 * area list depends on the region.
	 */
	private TextView area_id;
	private TextView area_name;

	/**
	 * Holds the pk_grade of the chosen grade, copied from the row's item_id; it is saved as the
	 * profile's grade and used to find the default subject.
	 */
	private TextView class_id;
	private TextView class_name;

	/**
	 * Set to "1" by any interest pick; interest rows carry no id of their own.
	 */
	private TextView interest_id;
	private TextView interest_name;

	private Button next_btn;
	private ListView login_list;
	/**
	 * Application object that receives the MAC address and the class, subject, point and bugtype
	 * ids chosen here.
	 */
	private MyApp myApp;
	
	/**
	 * Set to null by each picker click so that showWindow builds a new popup whose rows match the
	 * clicked picker.
	 */
	private PopupWindow popupWindow;
	private View view;
	/**
	 * Set in onCreate to the pk_userID of the last perInfo row read.
	 */
	private String userId;

	/**
	 * Rows returned by the latest setData call; each map has item_info (shown text) and usually
	 * item_id (value copied into the id view).
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Filled when a region is picked and shown by the area picker; while it is still null, the
	 * area popup opens with no rows.
	 */
	private ArrayList<HashMap<String, Object>> areaList;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// 启用严格模式
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		// penaltyDeath ends the process when a SQLite cursor or database object is released
		// without being closed, so every cursor and connection opened in this class must be closed
		// on every path.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());

		super.onCreate(savedInstanceState);

		// Opens and closes the database once before the layout is set, so the queries below run
		// against a database that has already been opened through TestDB.
		initDB();
		setContentView(R.layout.login);
		
		myApp = (MyApp)getApplication();
		myApp.setMac(Util.getMacAddress(getBaseContext()));

		// This connection serves the profile check and the default lookups, and stays open until
		// the end of onCreate.
		TestDB helper = new TestDB(this, "mydb.db", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// The loop keeps the values of the last row read. An empty perInfo leaves userId1 and
		// manClass null, which selects the form branch below.
		String sql = "select * from perInfo";
		Cursor cursor = db.rawQuery(sql, null);
		String userId1 = null;
		String manClass = null;
		while (cursor.moveToNext()) {
			userId1 = cursor.getString(cursor.getColumnIndex("pk_userID"));
			manClass = cursor.getString(cursor.getColumnIndex("grade"));
			userId = userId1;
		}
		// A saved profile needs both an id and a grade; a row missing either one falls through to
		// the form.
		if (userId1 != null && manClass != null) {
			String subjectId1 = null;
			String kpointId1 = null;
			String bugtypeId1 = null;
			myApp.setClassId(manClass);
			// 获取第一个默认的学科
			if (manClass != null) {
				// distinct=true, ordered by name, limit "0,1" (offset 0, count 1): at most one
				// subject row comes back. If the grade has no subjects, subjectId1 stays null and
				// null is still stored on myApp.
				Cursor cursor2 = db.query(true, "subject",
						new String[] { "pk_subject" }, "pk_grade=?",
						new String[] { manClass }, null, null, "name asc",
						"0,1");
				while (cursor2.moveToNext()) {
					subjectId1 = cursor2
							.getString(cursor2.getColumnIndex("pk_subject"));
				}
				cursor2.close();
				myApp.setSubjectId(subjectId1);
			}
			
			// 获取第一个默认的知识点
			if (subjectId1 != null) {
				// Takes the kpoint with the lowest sort value for the chosen subject; it runs only
				// when a subject was found.
				Cursor cursor3 = db
						.query(true, "kpoint",
								new String[] { "pk_kpoint", "sort" },
								"pk_subject=?", new String[] { subjectId1 },
								null, null, "sort asc", "0,1");

				while (cursor3.moveToNext()) {
					kpointId1 = cursor3.getString(cursor3
							.getColumnIndex("pk_kpoint"));
				}
				cursor3.close();
				myApp.setPointId(kpointId1);
			}
			
			// 获取第一个默认的错题类型
			if (kpointId1 != null) {
				// The bound argument is the fixed string shown, so kpointId1 decides only whether
				// this query runs, not which rows it matches; the earliest credate wins.
				Cursor cursor4 = db.query(true, "bugtype", new String[] {
						"pk_bugtype", "pk_kpoint", "name", "credate" },
						"pk_kpoint=?", new String[] { "***" }, null, null,
						"credate asc", "0,1");
				while (cursor4.moveToNext()) {
					bugtypeId1 = cursor4.getString(cursor4
							.getColumnIndex("pk_bugtype"));
				}
				cursor4.close();
				myApp.setBugtypeId(bugtypeId1);
			}
			
			// Without a network the report is skipped entirely and the app goes straight to
			// MainActivity.
			if(NetworkDetector.detect(LoginActivity.this)){
				
				//注册统计错题总数
				StringBuffer str = new StringBuffer();
				str.append(getString(R.string.server_url) + "//macUserAppReg.do?method=macUserAppReg&device=Android");
				// A second connection from a new helper, used only for the report and closed after
				// the request; the first connection is still open at this point.
				SQLiteDatabase userDB = new TestDB(this,"mydb.db", null, 1).getWritableDatabase();
				Map<String,String> params = new HashMap<String,String>();
				// As above, the last row's values win. The MAC comes from the device each time,
				// not from the database.
				Cursor c = userDB.rawQuery("select * from perInfo", null);
				//获得相应列的位置，可以避免当数据库重建后字段可能会发生移位
				while(c.moveToNext()){
				    params.put("mac", Util.getMacAddress(getBaseContext())); 
				    params.put("pk_macid", c.getString(c.getColumnIndex("pk_userID")));
				    params.put("city", c.getString(c.getColumnIndex("city")));
				    params.put("region", c.getString(c.getColumnIndex("region")));
				    params.put("grade", c.getString(c.getColumnIndex("grade")));
				    params.put("hobby", c.getString(c.getColumnIndex("hobby")));
				    params.put("comms1", c.getString(c.getColumnIndex("comms1"))); 
				}
				
				c.close();
				// Profile fields are added only when the stored comms1 reads "1". For example, a
				// row saved as city A, grade 3 with comms1 1 adds
				// &mac=…&pk_macid=…&city=A&grade=3; with any other value the URL carries only
				// device and counts.
				if("1".equals(params.get("comms1"))){
					str.append("&mac="+params.get("mac"));
					str.append("&pk_macid="+params.get("pk_macid"));
					str.append("&city="+params.get("city"));
					str.append("&region="+params.get("region"));
					str.append("&grade="+params.get("grade"));
					str.append("&hobby="+params.get("hobby"));
				}
				
				// Subjects of the stored grade, in pk_subject order; that order decides which
				// subject lands in which URL slot below.
				Cursor numSubject = userDB.rawQuery("select * from subject where pk_grade=? order by pk_subject asc", new String[]{params.get("grade")});
				// n counts slots from 1. The fill loop below always sets subject1 to subject3, so
				// numParams never has fewer than three keys, and the first branch covers zero to
				// three subjects. One subject with 5 bugs gives sx=5&yy=0&yw=0&wl=0&hx=0.
				int n = 1;
				Map<String,Integer> numParams = new HashMap<String,Integer>();
				while(numSubject.moveToNext()){
				    String pk_subjectid = numSubject.getString(numSubject.getColumnIndex("pk_subject"));
				    // count(*) always yields exactly one row, so each subject adds exactly one key
				    // subjectN. After k subjects, n is k+1.
				    Cursor c1 = userDB.rawQuery("select count(*) total from bugs where pk_subject=?", new String[]{pk_subjectid});
				    while(c1.moveToNext()){
				        int total = c1.getInt(c1.getColumnIndex("total"));
				        
				        numParams.put("subject"+n, total);
				    }
				    c1.close();
				    n++;
				}
				numSubject.close(); 
				// 不足三个学科时，缺少的学科按0道错题上报
				for (int i = n; i <= 3; i++) {
					numParams.put("subject"+i, 0);
				}
				// Counts map by position in pk_subject order: subject1 to sx, subject2 to yy,
				// subject3 to yw, subject4 to wl, subject5 to hx. With three subjects counting 4,
				// 0 and 2, the URL gets sx=4&yy=0&yw=2&wl=0&hx=0; missing ones are 0. With more than
				// four, the last branch runs. Beyond five subjects, only the first five are sent.
				if(numParams.size()>0 && numParams.size()<4){
					str.append("&sx="+String.valueOf(numParams.get("subject1")));
					str.append("&yy="+String.valueOf(numParams.get("subject2")));
					str.append("&yw="+String.valueOf(numParams.get("subject3")));
					str.append("&wl="+0);
					str.append("&hx="+0);
				}else if(numParams.size()==4){
					str.append("&sx="+String.valueOf(numParams.get("subject1")));
					str.append("&yy="+String.valueOf(numParams.get("subject2")));
					str.append("&yw="+String.valueOf(numParams.get("subject3"))); 
					str.append("&wl="+String.valueOf(numParams.get("subject4")));
					str.append("&hx="+0); 
				}else{
					str.append("&sx="+String.valueOf(numParams.get("subject1")));
					str.append("&yy="+String.valueOf(numParams.get("subject2")));
					str.append("&yw="+String.valueOf(numParams.get("subject3"))); 
					str.append("&wl="+String.valueOf(numParams.get("subject4")));
					str.append("&hx="+String.valueOf(numParams.get("subject5"))); 
				}
				
				// A "300" statusCode sets comms1 to 1 for the reported user, and any other status
				// leaves it unchanged. Any exception during the request or the parsing also sets
				// it to 1.
				try{
				    String jsonStr = HttpUtil.getHttpContent(str.toString()); 
				    Map<String,String> errorParams = JsonUtil.getParams(jsonStr);
				    if("300".equals(errorParams.get("statusCode"))){
				       userDB.execSQL("update perInfo set comms1 = 1 where pk_userID ='"+params.get("pk_macid")+"'");
				    }
				}catch(Exception e){
				    userDB.execSQL("update perInfo set comms1 = 1 where pk_userID ='"+params.get("pk_macid")+"'");
				    e.printStackTrace();
				}
				
				// The report connection is closed here; the first connection is closed at the end
				// of onCreate.
				userDB.close();
			}
				
			// Request code 0. Calling finish removes this screen, so Back from MainActivity does
			// not return to it.
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainActivity.class);
			LoginActivity.this.startActivityForResult(intent, 0);
			LoginActivity.this.finish();
		} else {
			// 设置界面元素
			initView();
		}
		// These closes still run after finish, because finish does not end the method. They also
		// cover the form branch, which keeps the VM policy above satisfied.
		cursor.close();
		db.close();
	}

	/**
	 * Binds the picker views and wires the four name views to the popup and the next button to
	 * validation and saving.
	 */
	private void initView() {
		city_id = (TextView) findViewById(R.id.city_id);
		city_name = (TextView) findViewById(R.id.city_name);
		area_id = (TextView) findViewById(R.id.area_id);
		area_name = (TextView) findViewById(R.id.area_name);
		class_id = (TextView) findViewById(R.id.class_id);
		class_name = (TextView) findViewById(R.id.class_name);
		interest_id = (TextView) findViewById(R.id.interest_id);
		interest_name = (TextView) findViewById(R.id.interest_name);
		next_btn = (Button) findViewById(R.id.next_btn);

		// One listener serves all four name views. The clicked view is passed as parent, and its
		// id selects both the popup's rows and which fields an item click fills.
		View.OnClickListener longinListener = new View.OnClickListener() {

			public void onClick(View parent) {
				popupWindow = null;
				showWindow(parent);
			}
		};

		city_name.setOnClickListener(longinListener);
		area_name.setOnClickListener(longinListener);
		class_name.setOnClickListener(longinListener);
		interest_name.setOnClickListener(longinListener);

		// Validates the four choices, saves the profile, sets defaults, navigates, and then
		// registers with the server, all inside this click handler.
		next_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View parent) {
				String pk_cityid = city_id.getText().toString();
				String pk_countyid = area_id.getText().toString();
				String pk_gradeid = class_id.getText().toString();
				String pk_hobbyid = interest_id.getText().toString();
				// When any id view is empty, only one dialog appears per click, for the first
				// empty field in the order region, area, grade, interest.
				if ("".equals(pk_cityid) || pk_cityid == null
						|| "".equals(pk_countyid) || pk_countyid == null
						|| "".equals(pk_gradeid) || pk_gradeid == null
						|| "".equals(pk_hobbyid) || pk_hobbyid == null) {

					if ("".equals(pk_cityid) || pk_cityid == null) {
						new AlertDialog.Builder(LoginActivity.this)
								.setTitle("提示信息！").setMessage("请选择城市！")
								.setPositiveButton("确定", null).show();

					} else if ("".equals(pk_countyid) || pk_countyid == null) {

						new AlertDialog.Builder(LoginActivity.this)
								.setTitle("提示信息！").setMessage("请选择城区！")
								.setPositiveButton("确定", null).show();
					} else if ("".equals(pk_gradeid) || pk_gradeid == null) {

						new AlertDialog.Builder(LoginActivity.this)
								.setTitle("提示信息！").setMessage("请选择班级！")
								.setPositiveButton("确定", null).show();
					} else if ("".equals(pk_hobbyid) || pk_hobbyid == null) {

						new AlertDialog.Builder(LoginActivity.this)
								.setTitle("提示信息！").setMessage("请选择兴趣爱好！")
								.setPositiveButton("确定", null).show();

					}
				} else {
					// Holds pk_grade, as written by the grade picker, not the grade's display
					// name.
					String manClass = class_id.getText().toString();
					myApp.setClassId(manClass);
				    // A new connection from the clicked view's context; it is closed after the
				    // insert and update, before navigation.
				    TestDB helper = new TestDB(parent.getContext(), "mydb.db", null, 1);
				    SQLiteDatabase db = helper.getWritableDatabase();
					String subjectId2 = null;
					String kpointId2 = null;
					String bugtypeId2 = null;
					// 获取第一个默认的学科
					if (manClass != null) {
						// Same lookups as in onCreate, so myApp holds a subject, kpoint and
						// bugtype before MainActivity opens.
						Cursor cursor2 = db.query(true, "subject",
								new String[] { "pk_subject" }, "pk_grade=?",
								new String[] { manClass }, null, null,
								"name asc", "0,1");
						while (cursor2.moveToNext()) {
							subjectId2 = cursor2.getString(cursor2
									.getColumnIndex("pk_subject"));
						}
						cursor2.close();
						myApp.setSubjectId(subjectId2);
					}
					// 获取第一个默认的知识点
					if (subjectId2 != null) {
						Cursor cursor3 = db.query(true, "kpoint", new String[] {
								"pk_kpoint", "sort" }, "pk_subject=?",
								new String[] { subjectId2 }, null, null,
								"sort asc", "0,1");

						while (cursor3.moveToNext()) {
							kpointId2 = cursor3.getString(cursor3
									.getColumnIndex("pk_kpoint"));
						}
						cursor3.close();
						myApp.setPointId(kpointId2);
					}
					// 获取第一个默认的错题类型
					if (kpointId2 != null) {
						Cursor cursor4 = db.query(true, "bugtype",
								new String[] { "pk_bugtype", "pk_kpoint",
										"name", "credate" }, "pk_kpoint=?",
								new String[] { "***" }, null, null,
								"credate asc", "0,1");
						while (cursor4.moveToNext()) {
							bugtypeId2 = cursor4.getString(cursor4
									.getColumnIndex("pk_bugtype"));
						}
						cursor4.close();
						myApp.setBugtypeId(bugtypeId2);
					}

					// 把个人信息保存数据库
					String pk_userID = UUID.randomUUID().toString();
					// city, region and hobby are stored as the picked display text, while grade
					// stores the pk_grade id; comms1 is not given a value here.
					String sql = "insert into perInfo ('pk_userID','city','region','grade','hobby') values (?,?,?,?,?)";
					db.execSQL(sql, new Object[] {
							pk_userID,
							city_name.getText().toString().trim(),
							area_name.getText().toString().trim(),
							class_id.getText().toString().trim(),
							interest_name.getText().toString().trim() });
					// Sets display=1 on the chosen grade's row in the grade table.
					db.execSQL("update grade set display=1 where pk_grade = ?;", new Object[] { manClass });
					db.close();
					// 跳转首页
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, MainActivity.class);
					LoginActivity.this.startActivityForResult(intent, 0);
					LoginActivity.this.finish();

					// With a network, the profile is sent and comms1 depends on the reply; without
					// one, comms1 is set to 1 directly.
					if(NetworkDetector.detect(LoginActivity.this)){ 
							//注册统计错题总数
					        db = new TestDB(parent.getContext(),"mydb.db", null, 1).getWritableDatabase();
					        StringBuffer str = new StringBuffer();
					        // Parameters are the trimmed picker texts, the new UUID and the device
					        // MAC; the server URL is put in front at the next step.
					        str.append("/macUserAppReg.do?method=macUserAppReg&device=Android");  
					        str.append("&mac="+Util.getMacAddress(parent.getContext()));
					        str.append("&pk_macid="+pk_userID);
					        str.append("&city="+city_name.getText().toString().trim());
					        str.append("&region="+area_name.getText().toString().trim());
					        str.append("&grade="+class_id.getText().toString().trim());
					        str.append("&hobby="+interest_name.getText().toString().trim());
					        // The resource string is put in front with a "/" between.
					        String regUrl = getString(R.string.server_url)+"/"+str.toString();
							try{ 
							String jsonStr = HttpUtil.getHttpContent(regUrl);
							Map<String,String> param = JsonUtil.getParams(jsonStr);
							    // Same rule as in onCreate: a "300" reply or any exception sets
							    // comms1 to 1. Any other reply leaves comms1 as the insert left
							    // it, so the next launch sends counts without profile fields.
							    if("300".equals(param.get("statusCode"))){ 
							       db.execSQL("update perInfo set comms1 = 1 where pk_userID ='"+pk_userID+"'");
							    }
							}catch(Exception e){
								db.execSQL("update perInfo set comms1 = 1 where pk_userID ='"+pk_userID+"'");
							    e.printStackTrace(); 
							}
					        db.close();
					}else{
					    // With no network, comms1 is set to 1, so the next launch that has a
					    // network adds the profile fields to its count report.
					    db = new TestDB(parent.getContext(),"mydb.db", null, 1).getWritableDatabase();
					    db.execSQL("update perInfo set comms1 = 1 where pk_userID ='"+pk_userID+"'"); 
					    db.close();
					}
					
				}

			}
		});
	}

	/**
	 * Builds the popup only when popupWindow is null; the picker listener always clears it first,
	 * so each picker click gets rows from setData for the clicked view's id.
	 */
	private void showWindow(final View parent) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.login_list, null);
			login_list = (ListView) view.findViewById(R.id.login_list);
			// Binds item_info and item_id to the two TextViews of each row; the grade pick later
			// reads pk_grade back from the row's item_id view.
			SimpleAdapter simpleAdapter = new SimpleAdapter(this,
					setData(parent.getId()), R.layout.login_list_item,
					new String[] { "item_info", "item_id" }, new int[] {
							R.id.item_info, R.id.item_id });
			login_list.setAdapter(simpleAdapter);
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		// 设置背景后，点击外部区域或Back键可关闭弹框
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置好参数之后再show
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight() / 3;
		// Opens under the clicked view, shifted 8 pixels to the left.
		popupWindow.showAsDropDown(parent, -8, 0);
		// Set after showing. The captured parent decides which name and id views an item click
		// fills.
		login_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The picked text is read from the clicked row's item_info view; the view
				// parameter here is the row, not the view field.
				if (parent.getId() == R.id.city_name) {
					city_name.setText(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString());
					// "1" only marks that a city was picked. The area goes back to its prompt, and
					// its marker is cleared, because the area list changes with the city.
					city_id.setText("1");
					area_name.setText("请选择所在区域");
					area_id.setText("");

					// 市直属
					if ("北京市".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						// Each region branch replaces areaList with a fresh list; every name in
						// setData's region array has a matching branch. All area rows carry an
						// empty item_id, so area_id gets "1" rather than an id.
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area1Name = { "东城区", "西城区", "崇文区", "朝阳区",
								"丰台区", "石景山区", "海淀区", "门头沟区", "房山区", "通州区",
								"顺义区", "昌平区", "怀柔区", "大兴区", "平谷区", "延庆县",
								"密云县" };
						for (int i = 0; i < area1Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area1Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 市直属
					if ("天津市".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area2Name = { "和平区", "河东区", "河西区", "南开区",
								"河北区", "红桥区", "塘沽区", "汉沽区", "大港区", "东丽区",
								"西青区", "津南区", "北辰区", "武清区", "宝坻区", "宁河县",
								"静海县", "蓟县" };
						for (int i = 0; i < area2Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area2Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 市直属
					if ("上海市".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area3Name = { "黄浦区", "卢湾区", "徐汇区", "静安区",
								"长宁区", "普陀区", "闸北区", "虹口区", "杨浦区", "闵行区",
								"宝山区", "嘉定区", "浦东新区", "金山区", "松江区", "青浦区",
								"南汇区", "奉贤区", "川沙区", "崇明县" };
						for (int i = 0; i < area3Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area3Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 市直属
					if ("重庆市".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area4Name = { "万州区", "涪陵区", "渝中区", "大渡口区",
								"江北区", "沙坪坝区", "九龙坡区", "南岸区", "北碚区", "万盛区",
								"双桥区", "渝北区", "巴南区", "黔江区", "长寿区", "江津区",
								"合川区", "永川区", "南川区", "綦江县", "潼南县", "铜梁县",
								"大足县", "荣昌县", "璧山县", "梁平县", "城口县", "丰都县",
								"垫江县", "武隆县", "忠县", "开县", "云阳县", "奉节县", "巫山县",
								"巫溪县", "石柱土家族自治县", "秀山土家族苗族自治县", "酉阳土家族苗族自治县",
								"彭水苗族土家族自治县" };
						for (int i = 0; i < area4Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area4Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 河北省
					if ("河北省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area5Name = { "石家庄市", "唐山市", "秦皇岛市",
								"邯郸市", "邢台市", "保定市", "张家口市", "承德市",
								"沧州市", "廊坊市", "衡水市" };
						for (int i = 0; i < area5Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area5Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 山西省
					if ("山西省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area6Name = { "太原市", "大同市", "阳泉市", "长治市",
								"晋城市", "朔州市", "晋中市", "运城市", "忻州市", "临汾市",
								"吕梁市" };
						for (int i = 0; i < area6Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area6Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 江苏省
					if ("江苏省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area7Name = { "南京市", "无锡市", "徐州市", "常州市",
								"苏州市", "南通市", "连云港市", "淮安市", "盐城市", "扬州市",
								"镇江市", "泰州市", "宿迁市" };
						for (int i = 0; i < area7Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area7Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 浙江省
					if ("浙江省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area8Name = { "杭州市", "宁波市", "温州市", "嘉兴市",
								"湖州市", "绍兴市", "金华市", "衢州市", "舟山市", "台州市",
								"丽水市" };
						for (int i = 0; i < area8Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area8Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 安徽省
					if ("安徽省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area9Name = { "合肥市", "芜湖市", "蚌埠市", "淮南市",
								"马鞍山市", "淮北市", "铜陵市", "安庆市", "黄山市", "滁州市",
								"阜阳市", "宿州市", "巢湖市", "六安市", "毫州市", "池州市",
								"宣城市" };
						for (int i = 0; i < area9Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area9Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 福建省
					if ("福建省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area10Name = { "福州市", "厦门市", "莆田市", "三明市",
								"泉州市", "漳州市", "南平市", "龙岩市", "宁德市" };
						for (int i = 0; i < area10Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area10Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}

					// 江西省
					if ("江西省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area11Name = { "南昌市", "景德镇市", "萍乡市",
								"九江市", "新余市", "鹰潭市", "赣州市", "吉安市",
								"宜春市", "抚州市", "上饶市" };
						for (int i = 0; i < area11Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area11Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 山东省
					if ("山东省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area12Name = { "济南市", "青岛市", "淄博市", "枣庄市",
								"东营市", "烟台市", "潍坊市", "济宁市", "泰安市", "威海市",
								"日照市", "莱芜市", "临沂市", "德州市", "聊城市", "滨州市",
								"菏泽市" };
						for (int i = 0; i < area12Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area12Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 河南省
					if ("河南省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area13Name = { "郑州市", "开封市", "洛阳市", "平顶山市",
								"安阳市", "鹤壁市", "新乡市", "焦作市", "濮阳市", "许昌市",
								"漯河市", "三门峡市", "南阳市", "商丘市", "信阳市", "周口市",
								"驻马店市" };
						for (int i = 0; i < area13Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area13Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 湖北省
					if ("湖北省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area14Name = { "武汉市", "黄石市", "十堰市", "宜昌市",
								"襄樊市", "鄂州市", "荆门市", "孝感市", "荆州市", "黄冈市",
								"咸宁市", "随州市", "神农架", "恩施土家族苗族自治州" };
						for (int i = 0; i < area14Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area14Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 湖南省
					if ("湖南省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area15Name = { "长沙市", "株洲市", "湘潭市", "衡阳市",
								"邵阳市", "岳阳市", "常德市", "张家界市", "益阳市", "永州市",
								"怀化市", "郴州市", "湘西土家族苗族自治州" };
						for (int i = 0; i < area15Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area15Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 广东省
					if ("广东省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area16Name = { "广州市", "韶关市", "深圳市", "珠海市",
								"汕头市", "佛山市", "江门市", "湛江市", "茂名市", "肇庆市",
								"惠州市", "梅州市", "汕尾市", "河源市", "阳江市", "清远市",
								"东莞市", "中山市", "潮州市", "揭阳市", "云浮市" };
						for (int i = 0; i < area16Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area16Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 辽宁省
					if ("辽宁省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area17Name = { "沈阳市", "大连市", "鞍山市", "抚顺市",
								"本溪市", "丹东市", "锦州市", "营口市", "阜新市", "辽阳市",
								"盘锦市", "铁岭市", "朝阳市", "葫芦岛市" };
						for (int i = 0; i < area17Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area17Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 吉林省
					if ("吉林省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area18Name = { "长春市", "吉林市", "四平市", "辽源市",
								"通化市", "白山市", "松原市", "白城市", "延边朝鲜族自治区市" };
						for (int i = 0; i < area18Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area18Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 黑龙江省
					if ("黑龙江省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area19Name = { "哈尔滨市", "齐齐哈尔市", "鸡西市",
								"鹤岗市", "双鸭山市", "大庆市", "伊春市", "佳木斯市",
								"七台河市", "牡丹江市", "黑河市", "绥化市", "大兴安岭地区" };
						for (int i = 0; i < area19Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area19Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 广西壮族自治区
					if ("广西壮族自治区".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area20Name = { "南宁市", "柳州市", "桂林市", "梧州市",
								"北海市", "防城港市", "钦州市", "贵港市", "玉林市", "百色市",
								"贺州市", "河池市", "来宾市", "崇左市" };
						for (int i = 0; i < area20Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area20Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 四川省
					if ("四川省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area21Name = { "成都市", "自贡市", "攀枝花市", "泸州市",
								"德阳市", "绵阳市", "广元市", "遂宁市", "内江市", "乐山市",
								"南充市", "眉山市", "宜宾市", "广安市", "达州市", "雅安市",
								"巴中市", "资阳市", "阿坝藏族羌族自治州", "甘孜藏族自治州",
								"凉山彝族自治州" };
						for (int i = 0; i < area21Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area21Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 海南省
					if ("海南省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area22Name = { "海口市", "三亚市" };
						for (int i = 0; i < area22Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area22Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 贵州省
					if ("贵州省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area23Name = { "贵阳市", "六盘水市", "遵义市", "安顺市",
								"铜仁地区", "黔西南布依族苗族自治州", "毕节地区", "黔东南苗族侗族自治州",
								"黔南布依族苗族自治州" };
						for (int i = 0; i < area23Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area23Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 云南省
					if ("云南省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area24Name = { "昆明市", "曲靖市", "玉溪市", "宝山市",
								"邵通市", "丽江市", "思茅市", "临沧市", "楚雄彝族自治州",
								"红河哈尼族彝族自治州", "文山壮族苗族自治州", "西双版纳傣族自治州", "大理白族自治州",
								"德宏傣族景颇族自治州", "怒江傈僳族自治州", "迪庆藏族自治州" };
						for (int i = 0; i < area24Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area24Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 西藏自治区
					if ("西藏自治区".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area25Name = { "拉萨市", "昌都地区", "山南地区",
								"日喀则地区", "那曲地区", "阿里地区", "林芝地区" };
						for (int i = 0; i < area25Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area25Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 陕西省
					if ("陕西省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area26Name = { "西安市", "铜川市", "宝鸡市", "咸阳市",
								"渭南市", "延安市", "汉中市", "榆林市", "安康市", "商洛市" };
						for (int i = 0; i < area26Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area26Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 甘肃省
					if ("甘肃省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area27Name = { "兰州市", "嘉峪关市", "金昌市", "白银市",
								"天水市", "武威市", "张掖市", "平凉市", "酒泉市", "庆阳市",
								"定西市", "陇南市", "临夏回族自治州", "甘南藏族自治州" };
						for (int i = 0; i < area27Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area27Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 青海省
					if ("青海省".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area28Name = { "西宁市", "海东地区", "海北藏族自治州",
								"黄南藏族自治州市", "海南藏族自治州", "果洛藏族自治州", "玉树藏族自治州",
								"海西蒙古族藏族自治州" };
						for (int i = 0; i < area28Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area28Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 宁夏回族自治区
					if ("宁夏回族自治区".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area29Name = { "银川市", "石嘴山市", "吴忠市", "固原市",
								"中卫市" };
						for (int i = 0; i < area29Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area29Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 内蒙古自治区
					if ("内蒙古自治区".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area30Name = { "呼和浩特市", "包头市", "乌海市", "赤峰市",
								"通辽市", "鄂尔多斯市", "呼伦贝尔市", "巴彦卓尔市", "乌兰察布市",
								"兴安盟", "锡林郭勒盟", "阿拉善盟" };
						for (int i = 0; i < area30Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area30Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
					// 新疆维吾尔自治区
					if ("新疆维吾尔自治区".equals(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString())) {
						areaList = new ArrayList<HashMap<String, Object>>();
						String[] area31Name = { "乌鲁木齐市", "克拉玛依市", "吐鲁番地区",
								"哈密地区", "昌吉回族自治州", "博尔塔拉蒙古自治州",
								"巴音郭楞蒙古自治州", "阿克苏地区", "克孜勒苏柯尔克孜自治州", "喀什地区",
								"和田地区", "伊犁哈萨克自治州", "塔城地区", "阿勒泰地区", "石河子市",
								"阿拉尔市", "图木舒克市", "五家渠市" };
						for (int i = 0; i < area31Name.length; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("item_info", area31Name[i]);
							map.put("item_id", "");
							areaList.add(map);
						}
					}
				} else if (parent.getId() == R.id.area_name) {
					// Marks the area as chosen; the area's text goes into area_name and is saved
					// as region.
					area_id.setText("1");
					area_name.setText(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString());
				} else if (parent.getId() == R.id.class_name) {
					// The grade row's item_id is its pk_grade, which later becomes the saved grade
					// and the key for the default subject.
					class_id.setText(((TextView) view
							.findViewById(R.id.item_id)).getText().toString());
					class_name.setText(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString());
				} else {
					// Everything that is not the region, area or grade picker lands here, which in
					// this class means the interest picker.
					interest_id.setText("1");
					interest_name.setText(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString());
				}
				// Closes the popup after any pick; the next picker click builds a new one.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * flagId is the clicked picker's view id. The list field is reassigned on each call, and only
	 * the grade case reads the database.
	 */
	private ArrayList<HashMap<String, Object>> setData(int flagId) {
		String cityName[] = { "北京市", "天津市", "上海市", "重庆市", "河北省", "山西省",
				"江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省", "河南省", "湖北省",
				"湖南省", "广东省", "辽宁省", "吉林省", "黑龙江省", "广西壮族自治区", "四川省",
				"海南省", "贵州省", "云南省", "西藏自治区", "陕西省", "甘肃省", "青海省",
				"宁夏回族自治区", "内蒙古自治区", "新疆维吾尔自治区" };

		String interestName[] = { "机器人", "航模", "定向", "侧向", "古筝", "小提琴", "钢琴",
				"其他乐器", "舞蹈", "围棋", "美术" };

		list = new ArrayList<HashMap<String, Object>>();

		if (flagId == R.id.city_name) {
			for (int i = 0; i < cityName.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("item_info", cityName[i]);
				map.put("item_id", "");
				list.add(map);
			}
		} else if (flagId == R.id.area_name) {
			if (areaList != null) {
				// Returns areaList itself rather than a copy. When no region has been picked yet,
				// the empty list created above is returned instead.
				list = areaList;
			}
		} else if (flagId == R.id.class_name) {
			// Grade rows come from the database: distinct, ordered by pk_grade, name shown and
			// pk_grade kept as item_id. This connection is closed before returning.
			TestDB helper = new TestDB(this, "mydb.db", null, 1);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(true, "grade", new String[] { "pk_grade",
					"name" }, null, null, null, null, "pk_grade asc", null);
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("item_info",
						cursor.getString(cursor.getColumnIndex("name")));
				map.put("item_id",
						cursor.getString(cursor.getColumnIndex("pk_grade")));
				list.add(map);
			}
			cursor.close();
			db.close();
		} else {
			// Interest rows put no item_id key, unlike the other lists; interest_id is set to "1"
			// regardless of the row.
			for (int i = 0; i < interestName.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("item_info", interestName[i]);
				list.add(map);
			}
		}

		return list;
	}

	/**
	 * Opens and closes the database once so it exists before onCreate queries it. Any exception is
	 * caught here, and startup goes on.
	 */
	private void initDB() {
		try {
			TestDB helper = new TestDB(this, "mydb.db", null, 1);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.close();
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
}
