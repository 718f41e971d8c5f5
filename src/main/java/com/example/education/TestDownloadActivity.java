/*
 * Shows the questions of one exam, chosen by the examId and examName extras, as a list of question
 * images read from the local examT table and the app's files directory. initSlidingMenu sets up a
 * left sliding menu holding TestDownloadLeftFragment before the content view is set; initView then
 * loads the list, shares it with MyApp and wires the buttons. Tapping a row opens
 * QuestionItemActivity with that question's id, and the bottom buttons move to the other sections,
 * some of them finishing this screen.
 */
package com.example.education;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.education.db.TestDB;
import com.example.education.fragment.TestDownloadLeftFragment;
import com.example.education.slidingfragment.BaseSlidingFragmentActivity;
import com.example.education.slidingfragment.SlidingMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TestDownloadActivity extends BaseSlidingFragmentActivity implements View.OnClickListener {

	private Button answer_question;
	private ImageButton titleBtLeft;
	private ListView reseach_list;
	private ListView title_list;
	private Button error;
	private Button practice;
	private Button news;
	private TextView download;
	private View view;
	private SimpleAdapter simpleAdapter;
	private PopupWindow popupWindow;
	private MyApp myApp;
	
	
	
	/**
	 * Obtained from the base activity in initSlidingMenu and null until then, so showMenu in
	 * onClick relies on onCreate having run.
	 */
	protected SlidingMenu mSlidingMenu;
	/**
	 * Rows for the list adapter, each with a Bitmap under "practice_image" and the question id
	 * under "practice_id"; the adapter holds this same list.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private ArrayList<HashMap<String, Object>> list;
	private TextView practiceType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since requestWindowFeature is rejected once content has
		// been added.
		initSlidingMenu();
		setContentView(R.layout.test_download);
		initView();
	}

	private void initView(){
		myApp = (MyApp) TestDownloadActivity.this.getApplication();
		titleBtLeft = (ImageButton)findViewById(R.id.titleBtLeft);
		title_list = (ListView)findViewById(R.id.title_list);
		download = (TextView)findViewById(R.id.download);
		practiceType = (TextView)findViewById(R.id.practiceType);
		error = (Button)findViewById(R.id.error);
		practice = (Button)findViewById(R.id.practice);
		news = (Button)findViewById(R.id.news);
		answer_question = (Button)findViewById(R.id.answer_question);
		// Marks the practice tab as the current one.
		practice.setBackgroundResource(R.drawable.menu_bg_selected);
		
		// practiceType must already be looked up, because setPracticeData writes the exam name
		// into it.
		data = setPracticeData();
		// An empty list leaves the test data MyApp already holds unchanged.
		if(data.size() > 0){
	       myApp.setTestData(data);
		}
		simpleAdapter = new SimpleAdapter(this, data,
				R.layout.question_list_item,
				new String[]{"practice_image","practice_id"}, 
				new int[]{R.id.practice_image,R.id.practice_id});
		// Binds Bitmap values to ImageViews directly; returning false leaves every other value to
		// SimpleAdapter's default binding.
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if(view instanceof ImageView && data instanceof Bitmap){
		            ImageView i = (ImageView)view;
		            i.setImageBitmap((Bitmap) data);
		            return true;
		        }
				return false;
			}
		});
		title_list.setAdapter(simpleAdapter);
	    simpleAdapter.notifyDataSetChanged(); 
		
		titleBtLeft.setOnClickListener(this);
		download.setOnClickListener(this);
		error.setOnClickListener(this);
		practice.setOnClickListener(this);
		news.setOnClickListener(this);
		answer_question.setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		title_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The row is the adapter's HashMap, so practice_id is the pk_examT string stored
				// by setPracticeData; the exam name shown in the header goes along as
				// practiceName.
				intent.putExtra("practice_id", ((Map)title_list.getItemAtPosition(position))
                .get("practice_id").toString());
				intent.putExtra("practiceName", practiceType.getText().toString());
				intent.setClass(TestDownloadActivity.this, QuestionItemActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 设置试题数据
	 */
	private ArrayList<HashMap<String, Object>> setPracticeData(){
		// Replaces the field and returns the same list, so initView's assignment keeps both names
		// pointing at one object.
		data = new ArrayList<HashMap<String,Object>>();
		Intent intent = getIntent();
		// Without an examId extra no query runs and an empty list is returned, as when this
		// activity is restarted from the practice button.
		if(intent.getStringExtra("examId") != null){
			practiceType.setText(intent.getStringExtra("examName"));
			Bitmap bitmap = null;
			TestDB helper = new TestDB(this, "mydb.db", null, 1);
			SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
			// Casting number to int sorts questions numerically, so "2" comes before "10" rather
			// than after it as text order would place it.
			Cursor chiledCursor = sqliteDatabase.rawQuery("select * from examT where pk_exam=? order by CAST(number AS int) asc", new String[]{intent.getStringExtra("examId")});
			while(chiledCursor.moveToNext()){
				// Rows without probImagePath1 are skipped; the stored path is relative to the
				// app's files directory.
				if(chiledCursor.getString(chiledCursor.getColumnIndex("probImagePath1")) != null){
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					File Path = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+chiledCursor.getString(chiledCursor.getColumnIndex("probImagePath1")));
					// A missing image file yields a null Bitmap, and the row is still added.
					bitmap = decodeUriAsBitmap(Uri.fromFile(Path));
					hashMap.put("practice_image", bitmap);
					hashMap.put("practice_id", chiledCursor.getString(chiledCursor.getColumnIndex("pk_examT")));
					data.add(hashMap);
				}
		    }
			chiledCursor.close();
			sqliteDatabase.close();
		}
		return data;
	}
	
	/**
	 * 将图片转化成比特图
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            // For a missing file openInputStream throws FileNotFoundException, which returns null
            // below.
            InputStream in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error:
			// 响应错题集按钮
			startActivity(new Intent(TestDownloadActivity.this, MainActivity.class));
			break;
		case R.id.practice:
			//监听点击事件
			int countTotal = 0;
			TestDB helper = new TestDB(this, "mydb.db", null, 1);
			SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
			// The count query returns a single row, whose total column gives the number of exam
			// categories.
			Cursor chiledCursor = sqliteDatabase.rawQuery("select count(*) total from examClassify", null);
			while(chiledCursor.moveToNext()){
				countTotal = chiledCursor.getInt(chiledCursor.getColumnIndex("total"));
			}
			chiledCursor.close();
			sqliteDatabase.close();
				
			// With exam categories present this activity is restarted without extras, otherwise
			// TestActivity opens; either way the current screen is finished.
			if(countTotal > 0){
				startActivity(new Intent(TestDownloadActivity.this, TestDownloadActivity.class));
			}else{
				startActivity(new Intent(TestDownloadActivity.this, TestActivity.class));
			}
			
			finish();
			break;
		case R.id.news:
			//新闻
			startActivity(new Intent(TestDownloadActivity.this, NewActivity.class));
			break;
		case R.id.answer_question: 
			//答疑
			startActivity(new Intent(TestDownloadActivity.this, AnswerQuestionActivity.class));
			finish();
			break;
		case  R.id.search_btn:
			// 响应查询按钮
			startActivity(new Intent(TestDownloadActivity.this, TestSearchActivity.class));
			break;
		case R.id.titleBtLeft:
			mSlidingMenu.showMenu(true);
			break;
		case R.id.download:
			//题库大厅
			startActivity(new Intent(TestDownloadActivity.this, TestActivity.class));
			break;
		default:
			break;
		}
	}
	
	
	private void initSlidingMenu(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		
		setBehindContentView(R.layout.main_left_layout);
		FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
		Fragment mFrag = new TestDownloadLeftFragment();
		mFragementTransaction.replace(R.id.main_right_fragment, mFrag);
		mFragementTransaction.commit();
		
		//customize the SlidingMenu
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// The shadow width equals the screen width, e.g. 1080 on a screen 1080 pixels wide.
		mSlidingMenu.setShadowWidth(mScreenWidth /  1);
		mSlidingMenu.setBehindOffset(980);
		mSlidingMenu.setFadeDegree(0.35f);
		
		//set the SlidingMenu
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.slidingmenu_shadow);
		
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.333f);
	}
}
