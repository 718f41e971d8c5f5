/*
 * Lists exam papers fetched from the server that the device has not imported yet, and lets the
 * user filter them by year, school, term, period, grade and subject. A click on a row's button
 * starts a thread that saves the paper's zip into the app's files directory and unzips its images.
 * It then posts a message to a handler on the main thread, which fetches the paper's questions,
 * inserts them into examT, records the paper in examClassify and restarts this activity. The local
 * SQLite database ties the steps together: examClassify rows hide papers from the list and decide
 * where the practice tab leads. Popup lists fill the filter fields, and the sliding menu and
 * bottom tabs open other activities.
 */
package com.example.education;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.education.db.TestDB;
import com.example.education.fragment.TestLeftFragment;
import com.example.education.slidingfragment.BaseSlidingFragmentActivity;
import com.example.education.slidingfragment.SlidingMenu;
import com.example.education.util.DownLoaderTask;
import com.example.education.util.HttpUtil;
import com.example.education.util.JsonUtil;
import com.example.education.util.NetworkDetector;
import com.example.education.util.ZipExtractorTask;
import com.example.education.widget.MyRadioGroup;
import com.example.education.widget.MyRadioGroup.OnCheckedChangeListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class TestActivity extends BaseSlidingFragmentActivity implements
		OnClickListener,OnCheckedChangeListener {
	/**
	 * Set in initSlidingMenu; the title button uses it to open the left menu.
	 */
	protected SlidingMenu mSlidingMenu;
	private ListView title_list;
	private Button answer_question, practice,news,error;
	private TextView download;

	private MyAdapter myAdapter;
	private SimpleAdapter simpleAdapter;

	/**
	 * Rows shown by MyAdapter, each a map with "item_info" (paper name) and "item_id" (paper id).
	 * A search replaces the whole list, and the adapter always reads this field, so the new list
	 * shows after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Rows of the open filter popup, rebuilt by setData for each popup.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * onClick sets this to null before each showWindow call, so the popup and its list are built
	 * fresh for the tapped field rather than reused from the previous one.
	 */
	private PopupWindow popupWindow;
	private ImageButton titleBtLeft;
	/**
	 * Bytes written so far by down_file on the download thread; fileSize holds the Content-Length
	 * of the same response.
	 */
	int downLoadFileSize;
	int fileSize;
	String fileEx, fileNa;
	/**
	 * Ids of the chosen popup entries, read from the hidden item_id view of the clicked row. Of
	 * these, setPracticeData sends only class_id; the other filters send the visible names.
	 */
	private String year_id;
	private String xueqi_id;
	private String qibie_id;
	private String class_id;
	private String subject_id;
	private EditText school_name;
	TextView tv;
	private Button search_btn;
	private TextView year_name;
	private TextView xueqi_name;
	private TextView qibie_name;
	private TextView class_name;
	private TextView subject_name;
	private MyApp myApp;
	private ListView reseach_list;
	private View view;
	/**
	 * Set by setPracticeData and the handler to record whether the last HTTP fetch threw;
	 * setPracticeData's loop uses a local of the same name for its own test.
	 */
	private boolean flag = true;


	/**
	 * The thread policy only logs disk and network use on the main thread, so the HTTP calls in
	 * setPracticeData and in the download handler, which run there, don't stop the app. The VM
	 * policy kills the process on a leaked SQLite object, so every cursor and database opened
	 * below must be closed. initSlidingMenu comes before setContentView because it requests a
	 * window feature, which must happen before content is set.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build();
		StrictMode.setVmPolicy(vmPolicy);

		super.onCreate(savedInstanceState);
		initSlidingMenu();
		setContentView(R.layout.test_main);

		initView();

	}

	/**
	 * Finds the views and wires all their clicks to onClick; the practice tab is drawn as
	 * selected. The first paper list is fetched here. class_id is still null at this point, so the
	 * grade comes from MyApp, and the other filters use whatever text the fields hold at start.
	 */
	private void initView() {
		myApp = (MyApp) getApplication();
		
		titleBtLeft = (ImageButton) findViewById(R.id.titleBtLeft);
		title_list = (ListView) findViewById(R.id.title_list);
		download = (TextView) findViewById(R.id.download);
		error = (Button) findViewById(R.id.error);
		practice = (Button) findViewById(R.id.practice);
		news = (Button) findViewById(R.id.news);
		answer_question = (Button) findViewById(R.id.answer_question);
		practice.setBackgroundResource(R.drawable.menu_bg_selected);

		search_btn = (Button) findViewById(R.id.search_btn);
		year_name = (TextView) findViewById(R.id.year_name);
		school_name = (EditText) findViewById(R.id.school_name);
		xueqi_name = (TextView) findViewById(R.id.xueqi_name);
		qibie_name = (TextView) findViewById(R.id.qibie_name);
		class_name = (TextView) findViewById(R.id.class_name);
		subject_name = (TextView) findViewById(R.id.subject_name);

		search_btn.setOnClickListener(this);
		year_name.setOnClickListener(this);
		xueqi_name.setOnClickListener(this);
		qibie_name.setOnClickListener(this);
		class_name.setOnClickListener(this);
		subject_name.setOnClickListener(this);

		data = setPracticeData();
		myAdapter = new MyAdapter(this);
		title_list.setAdapter(myAdapter);

		
		titleBtLeft.setOnClickListener(this);
		download.setOnClickListener(this);
		error.setOnClickListener(this);
		practice.setOnClickListener(this);
		news.setOnClickListener(this);
		answer_question.setOnClickListener(this);
	}

	/**
	 * Shows a 408-pixel-wide popup under the tapped field, listing the choices setData gives for
	 * that field's id. The horizontal offset is a third of the display height: on a
	 * 1920-pixel-high screen the popup starts 640 pixels right of the field. Picking a row copies
	 * its name into the field and its id into the matching id field, then closes the popup.
	 */
	private void showWindow(final View parent) {
		if (popupWindow == null) {

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.login_list, null);
			reseach_list = (ListView) view.findViewById(R.id.login_list);
			SimpleAdapter simpleAdapterChild = new SimpleAdapter(
					TestActivity.this, setData(parent.getId()),
					R.layout.login_list_item,
					new String[] { "item_info", "item_id" }, new int[] {
							R.id.item_info, R.id.item_id });
			reseach_list.setAdapter(simpleAdapterChild);

			popupWindow = new PopupWindow(view,
					408,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, with outside touch enabled, a tap outside the
		// popup closes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager manager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int xPos = manager.getDefaultDisplay().getHeight() / 3;

		popupWindow.showAsDropDown(parent, xPos, 0);

		// The listener is set on every call. It tests the tapped field's id to choose which name
		// and id pair to fill; any id not named falls to the subject branch.
		reseach_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Ids are read back from the row's item_id TextView, so the Integer ids that
				// setData gives the fixed lists arrive here as strings, e.g. "3" for 2012.
				if (parent.getId() == R.id.year_name) {
					year_id = ((TextView) view.findViewById(R.id.item_id))
							.getText().toString();
					year_name.setText(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString());

				} else if (parent.getId() == R.id.xueqi_name) {
					xueqi_id = ((TextView) view.findViewById(R.id.item_id))
							.getText().toString();
					xueqi_name.setText(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString());
				} else if (parent.getId() == R.id.qibie_name) {
					qibie_id = ((TextView) view.findViewById(R.id.item_id))
							.getText().toString();
					qibie_name.setText(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString());

				} else if (parent.getId() == R.id.class_name) {
					class_id = ((TextView) view.findViewById(R.id.item_id))
							.getText().toString();
					class_name.setText(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString());

				} else {
					subject_id = ((TextView) view.findViewById(R.id.item_id))
							.getText().toString();
					subject_name.setText(((TextView) view
							.findViewById(R.id.item_info)).getText()
							.toString());
				}

				if (popupWindow != null) {
					popupWindow.dismiss();
				}

			}
		});

	}

	/**
	 * Builds the item-list query from the filter fields, fetches it, and returns only the papers
	 * with no row in examClassify, i.e. those not downloaded yet. Each filter is added only when
	 * its trimmed text is non-empty, and only the school name is URL-encoded. grade is always
	 * sent: the chosen class_id, or the grade from MyApp when none was picked. With no network, or
	 * when the fetch throws, an alert is shown and the returned list is empty.
	 */
	private ArrayList<HashMap<String, Object>> setPracticeData() {
		data = new ArrayList<HashMap<String, Object>>();
		if (NetworkDetector.detect(this)) {
			StringBuffer url = new StringBuffer();
			url.append(getString(R.string.server_url)
					+ "/pubAppGetExamItemList.do?method=pubAppGetExamItemList"
					+ "&pk_itemid=root");
			if (year_name.getText().toString().trim() != null
					&& !"".equals(year_name.getText().toString().trim())) {
				url.append("&beyear=" + year_name.getText().toString().trim());
			}
			if (school_name.getText().toString().trim() != null
					&& !"".equals(school_name.getText().toString().trim())) {
				try {
					url.append("&beschool="
							+ URLEncoder.encode(school_name.getText().toString().trim(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
			if (xueqi_name.getText().toString().trim() != null
					&& !"".equals(xueqi_name.getText().toString().trim())) {
				url.append("&udmid=" + xueqi_name.getText().toString().trim());
			}
			if (qibie_name.getText().toString().trim() != null
					&& !"".equals(qibie_name.getText().toString().trim())) {
				url.append("&bemid=" + qibie_name.getText().toString().trim());
			}
			if (class_id != null
					&& !"".equals(class_id)) {
				url.append("&grade=" + class_id);
			}else{
				url.append("&grade=" + myApp.getClassId());
			}
			if (subject_name.getText().toString().trim() != null
					&& !"".equals(subject_name.getText().toString().trim())) {
				url.append("&besubject="
						+ subject_name.getText().toString().trim());
			}
			String userInfo = null;
			flag = true;
			try {
				userInfo = HttpUtil.getHttpContent(url.toString());
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			if (flag) {
				List<Map<String, String>> examList = JsonUtil
						.getExamItemList(userInfo);
				// The database is opened under the same name and version wherever this class uses
				// it.
				TestDB helper = new TestDB(this, "mydb.db", null, 1);
				SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
				Cursor chiledCursor = null;

				boolean flag = true;
				// For each fetched paper the examClassify table is scanned again, and a match on
				// pk_exam clears the local flag so the paper is skipped. For example, three
				// fetched papers with one already in examClassify give a list of two.
				for (int i = 0; i < examList.size(); i++) {
					chiledCursor = sqliteDatabase.rawQuery(
							"select * from examClassify order by name asc",
							null);
					while (chiledCursor.moveToNext()) {
						if (examList.get(i).get("pk_itemid")
								.equals(chiledCursor
										.getString(chiledCursor
												.getColumnIndex("pk_exam")))) {
							flag = false;
							break;
						}
					}
					if (flag) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("item_info", examList.get(i).get("itemname"));
						hashMap.put("item_id", examList.get(i).get("pk_itemid"));
						data.add(hashMap);
					}
					// The flag is reset before the next paper, and the cursor is closed on every
					// pass, as the VM policy requires.
					flag = true;
					chiledCursor.close();
				}
				sqliteDatabase.close();
			}else{
				new AlertDialog.Builder(this).setTitle("提示信息！")
				.setMessage("获取网络数据失败，请稍后重试！")
				.setPositiveButton("确定", null)
				.show();
			}
		}else{
			new AlertDialog.Builder(this).setTitle("提示信息！")
			.setMessage("当前网络不可用，请检查网络！")
			.setPositiveButton("确定", null)
			.show();
	}
	return data;
}

/**
 * Returns the choices for the popup of the field with the given id. Year, term, period and subject
 * lists are fixed, with ids counted from 1 in list order, so "2013" has id 4 and the second term
 * has id 2. The grade list comes from the grade table as distinct rows ordered by pk_grade, with
 * pk_grade as the id. Any id not matched, including subject_name, gets the subject list.
 */
private ArrayList<HashMap<String, Object>> setData(int flagId) {
	String[] year = { "2010", "2011", "2012", "2013", "2014","2015", "2016", "2017" };
	String[] xueqi = { "上学期", "下学期" };
	String[] qibie = { "期中", "期末" };

	String[] subject = {"数学","英语", "语文", "化学", "物理" };
	list = new ArrayList<HashMap<String, Object>>();

	if (flagId == R.id.year_name) {
		for (int i = 0; i < year.length; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("item_info", year[i]);
			hashMap.put("item_id", i + 1);
			list.add(hashMap);
		}
	} else if (flagId == R.id.xueqi_name) {
		for (int i = 0; i < xueqi.length; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("item_info", xueqi[i]);
			hashMap.put("item_id", i + 1);
			list.add(hashMap);
		}
	} else if (flagId == R.id.qibie_name) {
		for (int i = 0; i < qibie.length; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("item_info", qibie[i]);
			hashMap.put("item_id", i + 1);
			list.add(hashMap);
		}
	} else if(flagId == R.id.class_name){
		TestDB helper = new TestDB(this, "mydb.db", null,
				1);
		SQLiteDatabase sb = helper.getReadableDatabase();
		Cursor cursor = sb.query(true, "grade", new String[] { "pk_grade",
				"name" }, null, null, null, null, "pk_grade asc", null);
		while (cursor.moveToNext()) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("item_info", cursor.getString(cursor
					.getColumnIndex("name")));
			hashMap.put("item_id", cursor.getString(cursor
					.getColumnIndex("pk_grade")));
			list.add(hashMap);
		}
		cursor.close();
		sb.close();
	} else{
		for (int i = 0; i < subject.length; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("item_info", subject[i]);
			hashMap.put("item_id", i + 1);
			list.add(hashMap);
		}
	}

		return list;
	}

	/**
	 * Click handler of one row's download button. The row position is fixed at construction and
	 * used to read that row's id and name from data.
	 */
	private class MyListener implements OnClickListener {
		int mPosition;

		public MyListener(int inPosition) {
			mPosition = inPosition;
		}

		@Override
		public void onClick(final View v) {
			// These are read at click time, so they refer to the list as it is at that moment.
			final String itmeId = data.get(mPosition).get("item_id").toString();
			final String itemInfo = data.get(mPosition).get("item_info").toString();
			// Each download has its own handler, made before its thread starts, so its messages
			// import this paper alone.
			final Handler handler=new Handler(){  
				@Override
				public void handleMessage(Message msg) {  
		            if (!Thread.currentThread().isInterrupted()){  
		            // Message codes: 1 is sent when down_file throws on the download thread, and 2
		            // when the zip was saved and unzipped; -1 shows the "error" string carried in
		            // the message data. On 0 or 1 a new TestActivity is started so the list and
		            // button come back, but this instance is not finished.
		            switch(msg.what) {  
		            	case -1:  
		            		String error=msg.getData().getString("error");  
		            		Toast.makeText(TestActivity.this,error,Toast.LENGTH_LONG).show(); 
		            		break;  
		            	case 0:  case 1:
		            		Toast.makeText(TestActivity.this,"下载失败，请稍后重试！",Toast.LENGTH_LONG).show();
		            		startActivity(new Intent(TestActivity.this,TestActivity.class));
		            		break;
		            	case 2:  
		            		// This runs on the main thread, where the handler was made; the
		            		// request and the inserts below finish before the activity is
		            		// restarted.
		            		String url = getString(R.string.server_url)
		            		+ "/pubGetExamList.do?method=pubGetExamList"
		            		+ "&pk_itemid=" + itmeId;
		            		String userInfo = null;
		            		flag = true;
		            		try {
		            			userInfo = HttpUtil.getHttpContent(url);
		            		} catch (Exception e) {
								flag = false;
		            		}
		            		if(flag){
		            		    List<Map<String, String>> examList = JsonUtil.getAllExamInfo(userInfo);

		            		    // sql is reused across rows and emptied at the end of each pass;
		            		    // sqlPro and sqlAnswer are made new each pass.
		            		    StringBuffer sql = new StringBuffer() ;
		            		    TestDB helper = new TestDB(TestActivity.this, "mydb.db", null,1);
		            		    SQLiteDatabase db = helper.getWritableDatabase(); //可写的
		            		    boolean numberFlag = false;
		            		    for (int i = 0; i < examList.size(); i++) {
		            		    	StringBuffer sqlPro = new StringBuffer();
		            		    	StringBuffer sqlAnswer = new StringBuffer();
		            		    	// 值通过绑定参数传入
		            		    	List<Object> bindArgs = new ArrayList<Object>();
		            		    	// Column names are fixed literals and every value is bound, so
		            		    	// only the number of columns changes between rows. For a
		            		    	// question with probImagePath1 and ansImagePath1 set, the
		            		    	// statement has six columns and ends "values (?,?,?,?,?,?);".
		            		    	sqlPro.append("insert into examT ('pk_examT','pk_exam','number','createtime'") ;
		            		    	sqlAnswer.append("values (?,?,?,?");
		            		    	bindArgs.add(String.valueOf(examList.get(i).get("pk_examid")));
		            		    	bindArgs.add(String.valueOf(examList.get(i).get("pk_itemid")));
		            		    	bindArgs.add(String.valueOf(examList.get(i).get("enumber")));
		            		    	bindArgs.add(String.valueOf(examList.get(i).get("createtime")));
		            		    	// An image path is stored only when it is non-null, non-empty
		            		    	// and not the text "null"; otherwise its column is left out of
		            		    	// the insert.
		            		    	if (examList.get(i).get("probImagePath1") != null&& 
		            		    			!"".equals(examList.get(i).get("probImagePath1")) &&
		            		    				!"null".equals(examList.get(i).get("probImagePath1"))) {
		            		    		sqlPro.append(",'probImagePath1'") ;
		            		    		sqlAnswer.append(",?");
		            		    		bindArgs.add(examList.get(i).get("probImagePath1"));
									}
		            		    	if (examList.get(i).get("probImagePath2") != null&& 
		            		    			!"".equals(examList.get(i).get("probImagePath2")) &&
		            		    				!"null".equals(examList.get(i).get("probImagePath2"))) {
		            		    		sqlPro.append(",'probImagePath2'") ;
		            		    		sqlAnswer.append(",?");
		            		    		bindArgs.add(examList.get(i).get("probImagePath2"));
									}
		            		    	if (examList.get(i).get("probImagePath3") != null&& 
		            		    			!"".equals(examList.get(i).get("probImagePath3")) &&
		            		    				!"null".equals(examList.get(i).get("probImagePath3"))) {
		            		    		sqlPro.append(",'probImagePath3'") ;
		            		    		sqlAnswer.append(",?");
		            		    		bindArgs.add(examList.get(i).get("probImagePath3"));
									}
		            		    	if (examList.get(i).get("ansImagePath1") != null&& 
		            		    			!"".equals(examList.get(i).get("ansImagePath1")) &&
		            		    				!"null".equals(examList.get(i).get("ansImagePath1"))) {
		            		    		sqlPro.append(",'ansImagePath1'") ;
		            		    		sqlAnswer.append(",?");
		            		    		bindArgs.add(examList.get(i).get("ansImagePath1"));
									}
		            		    	if (examList.get(i).get("ansImagePath2") != null&& 
		            		    			!"".equals(examList.get(i).get("ansImagePath2")) &&
		            		    				!"null".equals(examList.get(i).get("ansImagePath2"))) {
		            		    		sqlPro.append(",'ansImagePath2'") ;
		            		    		sqlAnswer.append(",?");
		            		    		bindArgs.add(examList.get(i).get("ansImagePath2"));
									}
		            		    	if (examList.get(i).get("ansImagePath3") != null&& 
		            		    			!"".equals(examList.get(i).get("ansImagePath3")) &&
		            		    				!"null".equals(examList.get(i).get("ansImagePath3"))) {
		            		    		sqlPro.append(",'ansImagePath3'") ;
		            		    		sqlAnswer.append(",?");
		            		    		bindArgs.add(examList.get(i).get("ansImagePath3"));
									}
		            		    	sql.append(sqlPro.toString()+")"+sqlAnswer.toString()+");");
		            		    	db.execSQL(sql.toString(), bindArgs.toArray());
		            		    	sqlPro.delete(0, sqlPro.length()-1);
		            		    	sqlAnswer.delete(0, sqlAnswer.length()-1);
		            		    	sql.delete(0, sql.length());
		            		    	// Set once any row has been inserted.
		            		    	numberFlag = true;
								}
		            		    // The paper is written to examClassify only when it had at least
		            		    // one question. An empty paper therefore stays in the list and can
		            		    // be downloaded again later, while a recorded paper drops out of
		            		    // setPracticeData's list after the restart.
		            		    if(numberFlag){
		            		    Toast.makeText(TestActivity.this,"文件下载完成",Toast.LENGTH_LONG).show(); 
		            		    db.execSQL("insert into examClassify ('pk_exam','name') values (?,?);",
		            		    		new Object[] { itmeId, itemInfo }); 
		            		    startActivity(new Intent(TestActivity.this,TestActivity.class));
		            		    }else{
		            		    	Toast.makeText(TestActivity.this,"该套题还未添加题目，敬请期待！",Toast.LENGTH_LONG).show(); 
		            		    	startActivity(new Intent(TestActivity.this,TestActivity.class));
		            		    }
		    					db.close();
		            		}else{
		            			Toast.makeText(TestActivity.this,"下载失败，请稍后重试！",Toast.LENGTH_LONG).show();
		            			startActivity(new Intent(TestActivity.this,TestActivity.class));
		            		}
		            		// In every case this activity finishes after starting the new instance
		            		// above, leaving only the new one.
		            		finish();
		            		break;  
		            	default:
		            		break;
		            	}  
		            }  
		            super.handleMessage(msg);  
					}  
				};
			//判断网络连接是否可用
			if (NetworkDetector.detect(TestActivity.this)) {
				((Button) v).setText("正在下载");
				//设置按键不可用
				((Button) v).setClickable(false);
				// The download runs off the main thread. Any exception from down_file, including
				// the size and stream checks there, becomes message 1. The button was relabelled
				// and made unclickable above so the same paper can't be started twice.
				new Thread(){  
					@Override  
					public void run() { 

						try {
							down_file(			
									getString(R.string.server_url)
									+ "/upload/pubexam/"
									+ itmeId
									+ ".zip",
									getApplicationContext().getFilesDir().getAbsolutePath()
									+ "/",
									itmeId, handler);
						} catch (Exception e) {
							sendMsg(handler, 1);
						}

					}  
				}.start();  
			}else{
				new AlertDialog.Builder(TestActivity.this).setTitle("提示信息！")
				.setMessage("网络不可用，请检查网络！")
				.setPositiveButton("确定", null)
				.show();
			}
		}

	}

	/**
	 * Views of one list row, stored as the row's tag so a recycled row skips the lookups.
	 */
	public final class ViewHolder {
		public TextView item_info;
		public TextView item_id;
		public Button viewBtn;
	}

	/**
	 * Shows data, one row per paper, each with a download button.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		/**
		 * Rows are read from data by position in getView and MyListener, not through getItem or
		 * getItemId.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * A new row is inflated only when none is recycled. The button's listener is replaced on
		 * every call with a new MyListener for this position, because a recycled row may still
		 * hold a listener for the row it showed before; the last setOnClickListener call is the
		 * one that stays.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			MyListener myListener = null;
			if (convertView == null) {
				holder = new ViewHolder();
				myListener = new MyListener(position);
				convertView = mInflater.inflate(R.layout.test_list_item, null);
				holder.item_info = (TextView) convertView
						.findViewById(R.id.item_info);
				holder.item_id = (TextView) convertView
						.findViewById(R.id.item_id);
				holder.viewBtn = (Button) convertView
						.findViewById(R.id.download);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// item_id is cast to String; the ids that setPracticeData puts in data are the Strings
			// from JsonUtil.
			holder.item_info.setText((String) data.get(position).get(
					"item_info"));
			holder.item_id
					.setText((String) data.get(position).get("item_id"));
			holder.viewBtn.setTag(position);
			holder.viewBtn.setOnClickListener(myListener);
			holder.viewBtn.setOnClickListener(new MyListener(position));
			return convertView;
		}
	}

	@Override
public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Asks for confirmation, then downloads photos.zip into the files directory through
	 * DownLoaderTask.
	 */
	private void showDownLoadDialog() {
		new AlertDialog.Builder(this).setTitle("确认").setMessage("是否下载？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDownLoadWork();
					}
				}).setNegativeButton("否", null).show();
	}

	/**
	 * Asks for confirmation, then extracts photos.zip from the files directory into that same
	 * directory through ZipExtractorTask.
	 */
	public void showUnzipDialog() {
		new AlertDialog.Builder(this).setTitle("确认").setMessage("是否解压？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doZipExtractorWork();
					}
				}).setNegativeButton("否", null).show();
	}

	public void doZipExtractorWork() {
		ZipExtractorTask task = new ZipExtractorTask(getApplicationContext().getFilesDir().getAbsolutePath()
				+ "/photos.zip", getApplicationContext().getFilesDir().getAbsolutePath()
				+ "/", this, true);
		task.execute();

	}

	private void doDownLoadWork() {
		DownLoaderTask task = new DownLoaderTask(
				getString(R.string.server_url) + "/upload/pubexam/photos.zip",
				getApplicationContext().getFilesDir().getAbsolutePath()
				+ "/", this);
		task.execute();
	}

	/**
	 * Saves the body at url under its last path segment in path, then unzips fileName + ".zip"
	 * from the files directory into that directory and sends message 2. MyListener passes the
	 * paper id as fileName, a URL ending in that id plus ".zip", and the files directory as path,
	 * so the saved file and the unzipped file are the same. It throws and sends nothing when the
	 * connection fails, when Content-Length is missing or zero, or when unzip cannot open the zip.
	 */
	public void down_file(String url, String path,String fileName,Handler handler) throws IOException {
		String filename = url.substring(url.lastIndexOf("/")+1);
		// 下载路径  
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		// getContentLength returns -1 when the length is unknown, which the check below rejects.
		this.fileSize = conn.getContentLength();// 根据响应获取文件大小  
		if (this.fileSize <= 0)
			throw new RuntimeException("无法获知文件大小 ");
		if (is == null)
			throw new RuntimeException("stream is null");
		FileOutputStream fos = new FileOutputStream(path+filename);
		// Reads 1 KB at a time. read returns -1 only at end of stream, and there the file is
		// closed before it is unzipped, so all bytes are on disk.
		byte buf[] = new byte[1024];
		downLoadFileSize = 0;
		do {
			// 循环读取  
			int numread = is.read(buf);
			if (numread == -1) {
				fos.close();
				// The questions are imported and the hall opened again by the handler, once the
				// images are unzipped.
				unzip(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+fileName+".zip", getApplicationContext().getFilesDir().getAbsolutePath()+"/");
				sendMsg(handler, 2);  
				break;
			}
			
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
		} while (true);

		try {
			is.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}

	}	

	/**
	 * Posts a message with only what set; the handler runs it on the thread where it was made,
	 * here the main thread.
	 */
	private void sendMsg(Handler handler, int flag) {  
		Message msg = new Message();  
		msg.what = flag;  
		handler.sendMessage(msg);  

	}

	/**
	 * Puts TestLeftFragment in the behind view and sets up the left sliding menu. The shadow width
	 * is the full screen width in pixels, while the behind offset is a fixed 980 pixels whatever
	 * the screen size.
	 */
	private void initSlidingMenu() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 得到屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;

		setBehindContentView(R.layout.main_left_layout);// 设置左视图
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment mFrag = new TestLeftFragment();
		mFragementTransaction.replace(R.id.main_right_fragment, mFrag);
		mFragementTransaction.commit();
		// 实例化滑动菜单对象
		mSlidingMenu = getSlidingMenu();

		// 设置滑动模式
		mSlidingMenu.setMode(SlidingMenu.LEFT);

		// 设置阴影宽度
		mSlidingMenu.setShadowWidth(mScreenWidth / 1);
		mSlidingMenu.setBehindOffset(980);
		// 设置渐入渐出效果的值
		mSlidingMenu.setFadeDegree(0.35f);
		// 设置触摸屏幕的模式
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		//设置滑动阴影的图像资源
		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);

		//设置下方视图的阴影图片
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.slidingmenu_shadow);
		// 启用淡入淡出效果
		mSlidingMenu.setFadeEnabled(true);

		//设置滑动时菜单的变化效果
		mSlidingMenu.setBehindScrollScale(0.333f);

	}
	/**
	 * Handles the title button, bottom tabs, filter fields and search. Every tab except download
	 * finishes this activity after starting the next one. Search fetches a new list and tells the
	 * adapter.
	 */
	@Override
public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtLeft:
			mSlidingMenu.showMenu(true);
			break;
		//答辩
		case R.id.answer_question:
			startActivity(new Intent(TestActivity.this,AnswerQuestionActivity.class));
			finish();
			break;
			//练习
		case R.id.practice:
			// Opens TestDownloadActivity when examClassify holds at least one downloaded paper,
			// otherwise this activity again. count(*) gives exactly one row, so the loop sets
			// number once.
			int number = 0;
			TestDB helper = new TestDB(this, "mydb.db", null,1);
		    SQLiteDatabase sqliteDatabase = helper.getReadableDatabase(); 
		    Cursor chiledCursor = sqliteDatabase.rawQuery("select count(*) total from examClassify", null);
		    while(chiledCursor.moveToNext()){
		    	number = chiledCursor.getInt(chiledCursor.getColumnIndex("total"));
		    }
		    chiledCursor.close();
		    sqliteDatabase.close();
		    if(number>0){
		    	startActivity(new Intent(TestActivity.this,TestDownloadActivity.class));
		    } else{
		    	startActivity(new Intent(TestActivity.this,TestActivity.class));
		    }
		    finish();
			break;
			//错题本
		case  R.id.error:
			startActivity(new Intent(TestActivity.this,MainActivity.class));
			finish();
			break;
			//新闻
		case  R.id.news:
			startActivity(new Intent(TestActivity.this,NewActivity.class));
			finish();
			break;
			//下载
		case R.id.download:
			startActivity(new Intent(TestActivity.this,TestDownloadActivity.class));
			break;
		case R.id.search_btn:
			data=null;
			data = setPracticeData();
			myAdapter.notifyDataSetChanged();
			break;
		// Clearing popupWindow makes showWindow build a new popup with this field's choices; the
		// four field cases below do the same.
		case R.id.year_name:
			popupWindow = null;
			showWindow(v);

			break;
		case R.id.xueqi_name:
			popupWindow = null;
			showWindow(v);

			break;
		case R.id.qibie_name:
			popupWindow = null;
			showWindow(v);

			break;

		case R.id.class_name:
			popupWindow = null;
			showWindow(v);

			break;
		case R.id.subject_name:
			popupWindow = null;
			showWindow(v);

			break;

		default:
			break;
		}
	}
	

	/**
	 * Does nothing; initView wires no radio group to this activity.
	 */
	@Override
	public void onCheckedChanged(MyRadioGroup group, int checkedId) {
		
	}
	/**
	 * FileOutputStream used for extracted entries; write passes the bytes straight to the file
	 * stream.
	 */
	private final class ProgressReportingOutputStream extends FileOutputStream {

		public ProgressReportingOutputStream(File file)
		throws FileNotFoundException {
			super(file);
		}

		@Override
		public void write(byte[] buffer, int byteOffset, int byteCount)
		throws IOException {
			super.write(buffer, byteOffset, byteCount);

		}
}
	/**
	 * Extracts every file entry of the zip at in into the directory out and returns the bytes
	 * written. Directory entries are skipped, since parent folders are made per file, and an entry
	 * whose path resolves outside out is logged and skipped. An IOException while reading entries
	 * is printed and stops the extraction, which returns the bytes written so far.
	 */
	private long unzip(String in, String out) throws IOException {
		long extractedSize = 0L;
		ZipFile zip = null;
		File mInput = new File(in);
		File mOutput = new File(out);
		if (!mOutput.exists()) {
			if (!mOutput.mkdirs()) {
				Log.e("ZipExtractorTask",
						"Failed to make directories:" + mOutput.getAbsolutePath());
			}
		}
		// A missing or broken zip throws here, before the finally that closes it, and the
		// download is reported as failed.
		zip = new ZipFile(mInput);
		try {
			getOriginalSize(zip);
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zip.entries();
			ZipEntry entry = null;
			while (entries.hasMoreElements()) {
				entry = entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				File destination = new File(mOutput, entry.getName());
				if (!isInsideDirectory(mOutput, destination)) {
					Log.e("ZipExtractorTask",
							"Skipping entry outside output directory:" + entry.getName());
					continue;
				}
				// Parent folders are made per entry: for example, "img/a/1.png" first creates
				// out/img/a.
				if (!destination.getParentFile().exists()) {
					Log.e("ZipExtractorTask",
							"make="
									+ destination.getParentFile().getAbsolutePath());
					destination.getParentFile().mkdirs();
				}
				ProgressReportingOutputStream outStream = new ProgressReportingOutputStream(
						destination);
				// copy closes both the entry's input stream and outStream through their buffered
				// wrappers before returning its count.
				extractedSize += copy(zip.getInputStream(entry), outStream);
				outStream.close();
			}
		} catch (ZipException zipException) {
			zipException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} finally {
			try {
				zip.close();
			} catch (IOException closeException) {
				closeException.printStackTrace();
			}
		}

		return extractedSize;
	}

	/**
	 * Compares canonical paths, so ".." parts and symbolic links are resolved first. The base gets
	 * a trailing separator so a sibling with a longer name does not pass: with base /files,
	 * /files/a is accepted and /files2/a is rejected. An entry such as "../x" resolves outside the
	 * base and is rejected.
	 */
	private boolean isInsideDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Adds up the uncompressed size of every entry; entries of unknown size report -1 and are left
	 * out.
	 */
	private long getOriginalSize(ZipFile file) {
		Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) file.entries();
		long originalSize = 0;
		ZipEntry entry = null;
		while (entries.hasMoreElements()) {
			entry = entries.nextElement();
			if (entry.getSize() >= 0) {
				originalSize += entry.getSize();
			}
		}
		return originalSize;
	}

	/**
	 * Copies input to output through 8 KB buffers and returns the number of bytes copied. A read
	 * or write error is printed and the count so far is returned, and both streams are closed in
	 * every case.
	 */
	private int copy(InputStream input, OutputStream output) {
		byte[] buffer = new byte[8 * 1024];
		BufferedInputStream in = new BufferedInputStream(input, 8 * 1024);
		BufferedOutputStream out = new BufferedOutputStream(output, 8 * 1024);
		int count = 0, n = 0;
		try {
			while ((n = in.read(buffer, 0, 8 * 1024)) != -1) {
				out.write(buffer, 0, n);
				count += n;
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

}
