/*
 * Shows the question images for one exercise and lets the learner close the screen, move to the
 * next exercise, or open its answer. onCreate reads practice_id and practiceName, loads the
 * question image paths from the examT row into imgIdArray, and clears flag when the row has no
 * usable AnsImagePath1. One image goes to a plain ImageView; two or more go through initView to a
 * ViewPager backed by the endless MyAdapter, with dots that onPageSelected keeps in step. onClick
 * uses flag to choose between opening QuestionAnswerActivity and showing a no-answer dialog, and
 * it walks MyApp's test list to open the next exercise.
 */
package com.example.education;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.education.db.TestDB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 *     练习做题界面
 */

public class QuestionItemActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private TextView answer;
	private Button result;
	private Button next_practice;
	private MyApp myApp;
	private List<Bitmap> imgIdArray;// 保存题目的Bitmap图片
	private ImageView imageView;// 显示单张题目ImageView
	private FrameLayout viewPagerFrame;// 多张题目显示的FrameLayout
	private ImageView[] mImageViews;// 保存多张题目的ImageView
	private ImageView[] tips;// 保存点的数量(即要显示的题目的数量)
	private ViewPager viewPager;// 多张题目滑动的Viewpager
	private TextView practice_type_view;// 显示题目类型标题
	private String practice_id;// 要回答的习题id
	/**
	 * Set from myApp.getTestData() each time next_practice is pressed.
	 */
	private ArrayList<HashMap<String, Object>> testList;
	/**
	 * True lets the answer screen open. It starts true and is cleared only in onCreate, so with no
	 * id or no matching row it stays true.
	 */
	private boolean flag=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_info);
	    myApp=(MyApp)getApplication();
		imageView = (ImageView)findViewById(R.id.practice_image);
		result = (Button)findViewById(R.id.result);
		next_practice = (Button)findViewById(R.id.next_practice);
		answer = (TextView)findViewById(R.id.answer);
		viewPagerFrame = (FrameLayout)findViewById(R.id.viewPagerFrame);
		practice_type_view = (TextView)findViewById(R.id.practice_type_view);

		answer.setOnClickListener(this);
		result.setOnClickListener(this);
		next_practice.setOnClickListener(this);

         //获取题目资源的主键(用于查询数据库)
		Intent intent = getIntent();
		// The paper's name comes as practiceName, and onClick hands it on to the next question and
		// to the answer screen.
		practice_id = intent.getStringExtra("practice_id");
		   //获取习题类型名称(用于显示到标题)
		practice_type_view.setText(intent.getStringExtra("practiceName"));
			// imgIdArray is created only here, so with a null or empty id it stays null; that is
			// why the checks further down test for null.
			if (practice_id!= null && !"".equals(practice_id)) {
					imgIdArray = new ArrayList<Bitmap>();
				    //数据库查询
				TestDB helper = new TestDB(QuestionItemActivity.this, "mydb.db",
						null, 1);
				SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
				Cursor cursor = sqliteDatabase.query(true, "examT",
						new String[] { "*" }, "pk_examT=?",
						new String[] { practice_id}, null, null, null, null);
				
				// Each matching row appends its non-null question paths in column order. With more
				// than one row, any row that lacks an answer clears flag.
				while(cursor.moveToNext()){
					  // 判断多张题目存入集合imgIdArray
					if(cursor.getString(cursor.getColumnIndex("probImagePath1"))!=null){
					// Paths are stored relative to the app's files directory; a stored value
					// p1.png becomes filesDir + "/p1.png".
					File Path=new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
					        + cursor.getString(cursor.getColumnIndex("probImagePath1")));
					// A null result from decodeUriAsBitmap is still added and counts as a page and
					// a dot.
					Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(Path));
					imgIdArray.add(bitmap);}
					
					if(cursor.getString(cursor.getColumnIndex("probImagePath2"))!=null){
					File Path=new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
					        + cursor.getString(cursor.getColumnIndex("probImagePath2")));
					Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(Path));
					imgIdArray.add(bitmap);}

					if(cursor.getString(cursor.getColumnIndex("probImagePath3"))!=null){
					File Path=new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
					        + cursor.getString(cursor.getColumnIndex("probImagePath3")));
					Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(Path));
					imgIdArray.add(bitmap);}	
				// The non-short-circuit | evaluates all three tests. A null value, the literal
				// text "null", or an empty string each clears flag.
				if((cursor.getString(cursor.getColumnIndex("AnsImagePath1"))==null)|("null".equals(cursor.getString(cursor.getColumnIndex("AnsImagePath1"))))|("".equals(cursor.getString(cursor.getColumnIndex("AnsImagePath1"))))){
					flag=false;
					
				}
				}
				//数据库关闭操作
				cursor.close();
				sqliteDatabase.close();
			}
			// Two or more images use the pager.
			if (imgIdArray != null && imgIdArray.size()> 1) {
				initView();
			} else {
				// A single bitmap goes to the plain ImageView; none leaves the layout's image as
				// it is.
				if (imgIdArray != null && imgIdArray.size() > 0) {
					imageView.setImageBitmap(imgIdArray.get(0));
				}
			}
			
		}
	
	//多张题目显示
	private void initView() {
		// Both arrays are sized from imgIdArray, so this must run after onCreate has finished
		// loading it.
		viewPagerFrame.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tips = new ImageView[imgIdArray.size()];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i] = imageView;
			// Dot 0 starts selected because the starting pager position maps to image 0.
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.no_unread_messages);
			} else {
				tips[i].setBackgroundResource(R.drawable.unread_messages);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			group.addView(imageView, layoutParams);
		}

		mImageViews = new ImageView[imgIdArray.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
			imageView.setImageBitmap(imgIdArray.get(i));
		}
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(QuestionItemActivity.this);
		// Starting at length * 100 allows swiping backwards. With 2 images the pager opens at item
		// 200, and 200 % 2 = 0 shows the first image.
		viewPager.setCurrentItem((mImageViews.length) * 100);
	}

	/**
	 * Makes the images an endless ring: getCount is Integer.MAX_VALUE and each position folds to
	 * position % mImageViews.length.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * A dropped page's view is removed, so each ImageView can be attached again and is reused for
		 * every position that maps to it.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// With two images both neighbours of a page map to the same ImageView: the one already
			// on a page stays there, and this page gets a new one in its place.
			if (mImageViews[position % mImageViews.length].getParent() != null) {
				mImageViews[position % mImageViews.length] = new ImageView(QuestionItemActivity.this);
				mImageViews[position % mImageViews.length].setImageBitmap(imgIdArray.get(position % mImageViews.length));
			}
			try {
				((ViewPager) container).addView(mImageViews[position
						% mImageViews.length], 0);
			} catch (Exception e) {
			}
			// The returned view is the page key that isViewFromObject compares by identity.
			return mImageViews[position % mImageViews.length];
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// For example, with 2 images position 201 folds to 1 and highlights the second dot.
		setImageBackground(position % mImageViews.length);
	}

	// 当前选中题目的状态
	private void setImageBackground(int selectItems) {
		// Exactly one dot is shown as selected and the rest are reset.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.no_unread_messages);
			} else {
				tips[i].setBackgroundResource(R.drawable.unread_messages);
			}
		}
	}

    /**
     * Returns null for a missing file, and BitmapFactory returns null for undecodable data.
     */
    private Bitmap decodeUriAsBitmap(Uri url) 
    {       
        Bitmap bitmap = null;        
        try {       
            InputStream in = getContentResolver().openInputStream(url);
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
	
    /* 判断习题是否有答案可看(在数据库中AnsImagePath1是否为空)，
     * 如果空则点击查看答案时弹框提示，反之查看到答案
     */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.result:
			this.finish();
			break;
		case R.id.next_practice:
			// Nothing happens when myApp.getData() is null; otherwise the search runs over
			// getTestData().
			if(myApp.getData()!=null){
				testList= myApp.getTestData();
				int number=-1;
				for(int i=0;i<testList.size();i++){
					    //遍历数组，相等时获取下标
					if(practice_id.equals(testList.get(i).get("practice_id").toString())){
						// If no entry matches, number stays -1 and the first entry is opened.
						number=i;
						break;
					}
					
				}
				
				//当前已是最后一题时作提示
				if(number==testList.size()-1){
				new AlertDialog.Builder(QuestionItemActivity.this).setTitle("提示信息！")
						.setMessage("已经是最后一题啦！")
						.setPositiveButton("确定", null)
						.show();  			
				}else{				                       //正常执行跳转
					Intent intent =new Intent();
				
					if(practice_id != null){
						intent.putExtra("practice_id", testList.get(number+1).get("practice_id").toString());
					}
					// The title comes back out of the TextView, so it is whatever onCreate set
					// from practiceName.
					intent.putExtra("practiceName", practice_type_view.getText().toString());
	                intent.setClass(QuestionItemActivity.this, QuestionItemActivity.class);
	                // Opens a fresh instance of this same screen on top; the current one is not
	                // finished, so Back returns to it.
	                startActivity(intent);
					
				}
				}

			break;
		case R.id.answer:       //若该题没有答案资源则给予提示
			// flag was fixed in onCreate from AnsImagePath1. When it is true, the answer screen
			// opens with this exercise's id and title.
			if(flag){
            Intent intent =new Intent();
			if(practice_id != null){
				intent.putExtra("practice_id", practice_id);
			}
			intent.putExtra("practiceName", practice_type_view.getText().toString());
            intent.setClass(QuestionItemActivity.this, QuestionAnswerActivity.class);
            // Request code 1. The answer screen's result button calls finish, which brings the
            // user back here.
            startActivityForResult(intent, 1);

		}else

				 {
			        new AlertDialog.Builder(QuestionItemActivity.this).setTitle("提示信息！")
					.setMessage("该题没有答案，敬请期待！")
					.setPositiveButton("确定", null)
					.setNegativeButton("取消", null)
					.show();

		 }	
			break;
		default:
			break;
		}
	}

}
