/*
 * Shows the news home screen: a WebView loading a server news page whose query string is built
 * from the saved profile rows, a list of saved titles that replaces the page when a "collection"
 * extra is passed, a bottom bar and side menu of buttons that start other screens, and a left
 * sliding menu. onCreate must set up the sliding menu before the layout, and initView then fills
 * the list and loads the page. Links tapped in the page and rows tapped in the list both open
 * NewsItemInfoActivity with the target in "action_url".
 */
package com.example.education;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.education.db.TestDB;
import com.example.education.fragment.NewsLeftFragment;
import com.example.education.slidingfragment.BaseSlidingFragmentActivity;
import com.example.education.slidingfragment.SlidingMenu;
import com.example.education.widget.MyRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 资讯首页
 */
public class NewActivity extends BaseSlidingFragmentActivity implements
		View.OnClickListener, MyRadioGroup.OnCheckedChangeListener {
	private MyApp myApp;
	private ImageButton titleBtLeft;// 左侧按钮
	private TextView add_error, notes, reset, print, review;
	private Button error, practice, news, answer_question;
	protected SlidingMenu mSlidingMenu;
	private WebView myWeb;
	/**
	 * Rows for title_list, one map per valueInfo row; setData both fills this field and returns
	 * it.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private SimpleAdapter simpleAdapter;
	private ListView title_list;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView because it calls requestWindowFeature, which Android only
		// accepts before content is set.
		initSlidingMenu();
		setContentView(R.layout.news_main);
		initView();

	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		myApp = (MyApp) this.getApplication();
		Intent intent = this.getIntent();
		titleBtLeft = (ImageButton) this.findViewById(R.id.titleBtLeft);
		title_list = (ListView) this.findViewById(R.id.title_list);
		add_error = (TextView) this.findViewById(R.id.add_error);
		notes = (TextView) this.findViewById(R.id.notes);
		reset = (TextView) this.findViewById(R.id.reset);
		print = (TextView) this.findViewById(R.id.print);
		review = (TextView) this.findViewById(R.id.review);
		error = (Button) this.findViewById(R.id.error);
		practice = (Button) this.findViewById(R.id.practice);
		news = (Button) this.findViewById(R.id.news);
		answer_question = (Button) this.findViewById(R.id.answer_question);
		myWeb =(WebView)this.findViewById(R.id.myWeb);
		news.setBackgroundResource(R.drawable.menu_bg_selected);
		// A non-empty "collection" extra hides the web page and shows the saved-title list
		// instead; the page below is still loaded into the hidden WebView.
		if(intent.getStringExtra("collection")!=null && !"".equals(intent.getStringExtra("collection"))){
			myWeb.setVisibility(View.GONE);
			title_list.setVisibility(View.VISIBLE);
		}
		
		data = this.setData();
		// Each row binds its "title_url" value to R.id.title_url and its "title_name" value to
		// R.id.title_name.
		simpleAdapter = new SimpleAdapter(this,
				data, R.layout.news_item, new String[] { "title_url",
						"title_name"}, new int[] {
						R.id.title_url, R.id.title_name });
		title_list.setAdapter(simpleAdapter);
		
		// 设置监听事件
		titleBtLeft.setOnClickListener(this);
		add_error.setOnClickListener(this);
		notes.setOnClickListener(this);
		reset.setOnClickListener(this);
		print.setOnClickListener(this);
		review.setOnClickListener(this);
		error.setOnClickListener(this);
		practice.setOnClickListener(this);
		news.setOnClickListener(this);
		answer_question.setOnClickListener(this);
		WebSettings webSettings = myWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		webSettings.setAllowFileAccess(true); // 启用或禁止 WebView 访问文件数据
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// These settings repeat, and the last setBuiltInZoomControls call wins, so JavaScript and
		// zoom support end up on while the built-in zoom buttons end up off.
		webSettings.setBuiltInZoomControls(false);
		// Builds the query suffix from every perInfo row; one row with city A, region B, grade C
		// and hobby D gives "&city=A&region=B&grade=C&hobby=D", more rows repeat the four keys,
		// and an empty table gives an empty suffix.
		TestDB db = new TestDB(this, "mydb.db", null, 1);
		SQLiteDatabase sqliteDatabase = db.getReadableDatabase(); // 得到数据库
		Cursor cursor = sqliteDatabase.rawQuery("select * from perInfo", null);
		StringBuffer sqlpro = new StringBuffer();
		while (cursor.moveToNext()) {
			sqlpro.append("&city="+ cursor.getString(cursor.getColumnIndex("city")));
			sqlpro.append("&region="+ cursor.getString(cursor.getColumnIndex("region")));
			sqlpro.append("&grade="+ cursor.getString(cursor.getColumnIndex("grade")));
			sqlpro.append("&hobby="+ cursor.getString(cursor.getColumnIndex("hobby")));
		}
		cursor.close();
		db.close();
		// An "action_url" extra replaces the default list path; the profile suffix is appended to
		// whichever path is used.
		if(intent.getStringExtra("action_url")!=null){
			myWeb.loadUrl(getString(R.string.server_url)+"/"+intent.getStringExtra("action_url")+sqlpro.toString());
		}else{
			myWeb.loadUrl(getString(R.string.server_url)+"/pubMobileGetInfoList.do?method=pubMobileGetInfoList"+sqlpro.toString());
		}
		// Returning true stops the WebView from following any link itself; every clicked URL is
		// instead handed to NewsItemInfoActivity as "action_url".
		myWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(NewActivity.this,
						NewsItemInfoActivity.class);
				intent.putExtra("action_url", url);
				NewActivity.this.startActivity(intent);
				return true;
			}
		});
		title_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The row map holds the valueInfo content column under "title_url", and that is
				// what is passed on as "action_url".
				Map<String, Object> paramMap = (Map<String, Object>) title_list
						.getItemAtPosition(position);
				 intent.putExtra("title_name", paramMap.get("title_name").toString());
				 intent.putExtra("action_url", paramMap.get("title_url").toString());
				 intent.setClass(NewActivity.this, NewsItemInfoActivity.class);
				 startActivity(intent);
			
			}

		});

	}
	/**
	 * 设置ListView text
	 */
	private ArrayList<HashMap<String, Object>> setData() {
		 // Reads valueInfo newest uptime first; an empty table gives an empty list and a blank
		 // ListView.
		 data = new ArrayList<HashMap<String, Object>>();
		 TestDB testDB=new TestDB(this, "mydb.db", null, 1);
		 SQLiteDatabase db=testDB.getReadableDatabase();
		  Cursor cursor=db.rawQuery("select * from valueInfo order by uptime desc",null);
		    while(cursor.moveToNext()){
		    	  HashMap<String, Object> item;
		    	  item = new HashMap<String, Object>();
		    	  item.put("title_name",cursor.getString(cursor.getColumnIndex("title")));
		    	  item.put("title_url",cursor.getString(cursor.getColumnIndex("content")));
		    	  data.add(item);
		    }
		    cursor.close();
		    db.close();
			return data;
	}



	@Override
	public void onClick(View v) {
		// Each button opens its own screen; only the practice and answer-question cases call
		// finish, so Back does not return here from those two.
		switch (v.getId()) {
		// 错题
		case R.id.error:
			startActivity(new Intent(NewActivity.this, MainActivity.class));
			break;
		// 练习
		case R.id.practice:
			// Counts examClassify rows: any rows send the user to TestDownloadActivity, none to
			// TestActivity.
			int number=0;
			// 判断练习试题是否下载
			Cursor chiledCursor = null;
			TestDB helper = new TestDB(this, "mydb.db", null, 1);
			SQLiteDatabase sqliteDatabase = helper.getReadableDatabase(); // 得到数据库
			chiledCursor = sqliteDatabase.rawQuery(
					"select count(*) total from examClassify", null);
			while (chiledCursor.moveToNext()) {
				number = chiledCursor
						.getInt(chiledCursor.getColumnIndex("total"));
			}
			chiledCursor.close();
			sqliteDatabase.close();
			
			if (number > 0) {
				startActivity(new Intent(NewActivity.this,TestDownloadActivity.class));
			} else {
				startActivity(new Intent(NewActivity.this, TestActivity.class));
			}
			finish();
			break;
		// 资讯
		case R.id.news:
			// Starts a fresh copy of this same screen on top of the current one.
			startActivity(new Intent(NewActivity.this, NewActivity.class));
			break;
		// 答疑
		case R.id.answer_question:
			startActivity(new Intent(NewActivity.this, AnswerQuestionActivity.class));
			finish();
			break;
		// 我的
		case R.id.reset:
			startActivity(new Intent(NewActivity.this, ResetActivity.class));
			break;
		case R.id.titleBtLeft:
			mSlidingMenu.showMenu(true);
			break;
		case R.id.add_error:
			// Empties both image URI collections held by MyApp before AddEditActivity opens.
			myApp.getPracticeImageUri().clear();
			myApp.getAnswerImageUri().clear();
			startActivity(new Intent(NewActivity.this, AddEditActivity.class));
			break;
		case R.id.notes:
			startActivity(new Intent(NewActivity.this, NotesActivity.class));
			break;
		case R.id.print:
			startActivity(new Intent(NewActivity.this, PrintActivity.class));
			break;
		case R.id.review:
			startActivity(new Intent(NewActivity.this, ReviewActivity.class));
			break;
		default:
			break;
		}

	}

	private void initSlidingMenu() {
		// Drops the title bar; this is why the method has to run before setContentView in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		// 设置左右滑菜单
		setBehindContentView(R.layout.main_left_layout);// 设置左滑菜单的布局文件

		// NewsLeftFragment goes into the main_right_fragment container, which lives in the behind
		// layout set just above.
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment mFrag = new NewsLeftFragment();
		// 设置左滑菜单的Fragment
		mFragementTransaction.replace(R.id.main_right_fragment, mFrag);
		mFragementTransaction.commit();

		// The menu comes from the base class, and its shadow width is the full screen width
		// because mScreenWidth is divided by 1.
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// 设置左滑菜单滑动时的阴影宽度
		mSlidingMenu.setShadowWidth(mScreenWidth / 1);

		// 设置菜单展开后主页面露出的宽度
		mSlidingMenu.setBehindOffset(950);

		// 设置滑动时菜单的渐变程度
		mSlidingMenu.setFadeDegree(0.35f);

		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.slidingmenu_shadow);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.333f);

	}

	@Override
	public void onCheckedChanged(MyRadioGroup group, int checkedId) {

	}

}
