/*
 * Shows the answer images for one question and handles the learner's response to them. onCreate
 * reads the practice_id extra, loads that question's answer image paths from the examT table and
 * decodes them into imgIdArray. A single image goes to a plain ImageView; two or more go to
 * initView, which builds a ViewPager over the endless MyAdapter and a row of dots that
 * onPageSelected keeps in step. onClick handles the four buttons: finish, a "correct" dialog, a
 * "wrong" dialog that can copy the question's image paths into MyApp and open AddEditActivity, and
 * a jump to the next question in MyApp's test list.
 */
package com.example.education;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.example.education.db.TestDB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * 答案的显示页面
 */

public class QuestionAnswerActivity extends Activity implements ViewPager.OnPageChangeListener ,View.OnClickListener{
	private Button answer_true;
	private Button answer_error;
	private Button answer_result;
	private Button answer_next;
	private MyApp myApp;
	/**
	 * Filled once in onCreate, in row order and then column order 1 to 3. It can hold null entries
	 * when a file is missing or cannot be decoded, and its size decides between the single view
	 * and the pager.
	 */
	private ArrayList<Bitmap> imgIdArray;// 保存答案的Bitmap图片
	private ImageView answer_iamge;// 显示答案ImageView
	private FrameLayout viewPagerFrame;// 多张答案显示的FrameLayout
	/**
	 * Holds one view per image, built in initView. instantiateItem may replace an entry with a
	 * fresh view, so an entry is not fixed for the life of the activity.
	 */
	private ImageView[] mImageViews;// 保存多张答案的ImageView
	/**
	 * Dot i stands for image i. The array is only created in initView, so it stays null when there
	 * are fewer than two images.
	 */
	private ImageView[] tips;// 保存点的数量(即要显示的答案的数量)
	private ViewPager viewPager;// 多张答案滑动的Viewpager
	/**
	 * Primary key of the examT row. onClick also uses it to find the current place in MyApp's test
	 * list and to query the row again in the wrong-answer flow.
	 */
	private String  practice_id;//要回答的习题id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_view);
		 answer_true=(Button)findViewById(R.id.answer_true);
		 answer_error=(Button)findViewById(R.id.answer_error);
		 answer_result=(Button)findViewById(R.id.answer_result);
		 answer_next=(Button)findViewById(R.id.answer_next);
		 answer_iamge=(ImageView)findViewById(R.id.answer_iamge);
		 viewPagerFrame = (FrameLayout) findViewById(R.id.answerFrame);
		 
		 answer_true.setOnClickListener(this);
		 answer_error.setOnClickListener(this);
		 answer_result.setOnClickListener(this);
		 answer_next.setOnClickListener(this);
	 
		  //获取答案资源的主键（用于查询数据库）
		 Intent intent = getIntent();
		 practice_id = intent.getStringExtra("practice_id");
	  imgIdArray = new ArrayList<Bitmap>();
	  myApp=(MyApp)getApplication();
	
		// With a null or empty id the query is skipped, imgIdArray stays empty, and answer_iamge
		// keeps whatever the layout gave it.
		if (practice_id!= null && !"".equals(practice_id)) {
			TestDB helper = new TestDB(QuestionAnswerActivity.this, "mydb.db",
					null, 1);
			     //获取到数据库
			SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
			     //查询
			Cursor cursor = sqliteDatabase.query(true, "examT",
					new String[] { "*" }, "pk_examT=?",
					new String[] { practice_id }, null, null, null, null);
		// The query is distinct and keyed on pk_examT, so it usually returns one row. If several
		// rows match, each row's paths are appended in turn, which can give more than three
		// images.
		while(cursor.moveToNext()){
			// 判断多张答案存入集合imgIdArray
			if(cursor.getString(cursor.getColumnIndex("AnsImagePath1"))!=null){
			// Stored paths are relative to the app's internal files directory; a stored value
			// q1.png resolves to filesDir + "/q1.png".
			File Path=new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
			        + cursor.getString(cursor.getColumnIndex("AnsImagePath1")));
			// decodeUriAsBitmap can return null, and the null is still added, so it counts as a
			// page and as a dot.
			Bitmap	bitmap = decodeUriAsBitmap(Uri.fromFile(Path));
			imgIdArray.add(bitmap);}
			
			if(cursor.getString(cursor.getColumnIndex("AnsImagePath2"))!=null){
			File Path=new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
			        + cursor.getString(cursor.getColumnIndex("AnsImagePath2")));
			Bitmap	bitmap = decodeUriAsBitmap(Uri.fromFile(Path));
			imgIdArray.add(bitmap);}
			
			if(cursor.getString(cursor.getColumnIndex("AnsImagePath3"))!=null){
			File Path=new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
			        + cursor.getString(cursor.getColumnIndex("AnsImagePath3")));
			Bitmap	bitmap = decodeUriAsBitmap(Uri.fromFile(Path));
			imgIdArray.add(bitmap);}
		}
		
		   //关闭游标和数据库
		cursor.close();
		sqliteDatabase.close();
		}
		// 根据数量显示单张答案还是多张答案
		if (imgIdArray.size() > 1) {
			initView();
		} else {
			if (imgIdArray.size() > 0) {
				answer_iamge.setImageBitmap(imgIdArray.get(0));
			 }
		 }
	 }	
	
	//多张答案显示
	private void initView() {
		// Both arrays take their size from imgIdArray, so this must run only after onCreate has
		// finished filling it.
		answer_iamge.setVisibility(View.GONE);
		viewPagerFrame.setVisibility(View.VISIBLE);
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tips = new ImageView[imgIdArray.size()];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i] = imageView;
			// Dot 0 starts in the selected look because the pager opens on a position that maps to
			// image 0.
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
		viewPager.setOnPageChangeListener(QuestionAnswerActivity.this);
		// Starting at length * 100 lets the user swipe backwards as well as forwards. With 3
		// images the pager opens at item 300, and 300 % 3 = 0 shows the first image.
		viewPager.setCurrentItem((mImageViews.length) * 100);
	}

	/**
	 * Presents the images as an endless ring: getCount reports Integer.MAX_VALUE, and every
	 * position is folded to position % mImageViews.length, so neighbouring positions cycle through
	 * the same few views.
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
				mImageViews[position % mImageViews.length] = new ImageView(QuestionAnswerActivity.this);
				mImageViews[position % mImageViews.length].setImageBitmap(imgIdArray.get(position % mImageViews.length));
			}
			try {
				((ViewPager) container).addView(mImageViews[position
						% mImageViews.length], 0);

			} catch (Exception e) {
			}
			// The view itself is the page key; isViewFromObject matches it to the attached view by
			// identity.
			return mImageViews[position % mImageViews.length];
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Folds the pager position to an image index. For example, with 3 images position 301
		// highlights dot 1.
		setImageBackground(position % mImageViews.length);
	}

	/**
	 * Opens the file through the ContentResolver and decodes it. It returns null when the file is
	 * missing, and BitmapFactory also yields null for data it cannot decode, so callers may
	 * receive null.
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
	// 当前选中答案的状态
	private void setImageBackground(int selectItems) {
		// Exactly one dot gets the selected drawable and every other dot is reset, which clears
		// the highlight left from the previous page.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.no_unread_messages);
			} else {
				tips[i].setBackgroundResource(R.drawable.unread_messages);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.answer_result:       //返回题目信息界面
			this.finish();
			break;
		case R.id.answer_true:       //回答正确时给予回应
			new AlertDialog.Builder(QuestionAnswerActivity.this).setTitle("提示信息！")
			.setMessage("恭喜您答对了！")
		    .setPositiveButton("确定",null)
		    .show();
			break;
		case R.id.answer_error:		//回答错误时给予回应并可以添加到错题库中
			new AlertDialog.Builder(
					QuestionAnswerActivity.this)
					.setTitle("提示信息！")
					.setMessage("很抱歉您答错了，是否添加到错题库中？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Both MyApp lists are cleared first, so when AddEditActivity
									// starts they hold only this question's paths.
									myApp.getPracticeImageUri().clear();
									myApp.getAnswerImageUri().clear();
									TestDB helper = new TestDB(QuestionAnswerActivity.this, "mydb.db",
											null, 1);
									SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
									// imgIdArray holds only decoded answer bitmaps, so the row is
									// read again to get both the question and answer paths as
									// strings.
									Cursor cursor = sqliteDatabase.query(true, "examT",
											new String[] { "*" }, "pk_examT=?",
											new String[] { practice_id }, null, null, null,
											null);
									      //将某题的题目和答案信息存到myApp中，以便传递给AddEditActivity
									while (cursor.moveToNext()) {
										// Question paths go to getPracticeImageUri and answer
										// paths to getAnswerImageUri. Each list is filled in
										// column order 1 to 3, and null columns are skipped.
										if(cursor.getString(cursor.getColumnIndex("probImagePath1"))!=null){
											myApp.getPracticeImageUri().add(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
													+cursor.getString(cursor.getColumnIndex("probImagePath1")));}
										if(cursor.getString(cursor.getColumnIndex("probImagePath2"))!=null){
											myApp.getPracticeImageUri().add(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
													+cursor.getString(cursor.getColumnIndex("probImagePath2")));}
										if(cursor.getString(cursor.getColumnIndex("probImagePath3"))!=null){
											myApp.getPracticeImageUri().add(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
													+cursor.getString(cursor.getColumnIndex("probImagePath3")));}
										if(cursor.getString(cursor.getColumnIndex("AnsImagePath1"))!=null){
											myApp.getAnswerImageUri().add(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
													+cursor.getString(cursor.getColumnIndex("AnsImagePath1")));}
										if(cursor.getString(cursor.getColumnIndex("AnsImagePath2"))!=null){
											myApp.getAnswerImageUri().add(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
											        + cursor.getString(cursor.getColumnIndex("AnsImagePath2")));}
										if(cursor.getString(cursor.getColumnIndex("AnsImagePath3"))!=null){
											myApp.getAnswerImageUri().add(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
											        + cursor.getString(cursor.getColumnIndex("AnsImagePath3")));}
									}
									
									cursor.close();
									sqliteDatabase.close();
									// finish is not called, so this answer screen stays underneath
									// AddEditActivity.
									Intent intent = new Intent(QuestionAnswerActivity.this, AddEditActivity.class);
									startActivity(intent);	
								}

							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}

							}).show();

			break;
		case R.id.answer_next:     //切换到下一题
			// Nothing happens when myApp.getData() is null; otherwise the list that is searched is
			// getTestData().
			if(myApp.getData()!=null){
				   //获取列表，往下查看下一题
			ArrayList<HashMap<String, Object>> errorList=myApp.getTestData();
			// -1 means not found. For example, with ids [a, b, c] the current id b gives 1 and
			// opens c, while c gives 2, which equals size - 1, so the last-question dialog shows.
			// An empty list gives size - 1 = -1, the same as the not-found value, so the dialog
			// shows then too.
			int number=-1;
			for(int i=0;i<errorList.size();i++){
				 //遍历集合当相等时获取当前题的index
				if(practice_id.equals(errorList.get(i).get("practice_id").toString())){
					number=i;
					break;
				}
				
			}
			   //若当前题是集合中的最后一题，则给予提示
			if(number==errorList.size()-1){
			new AlertDialog.Builder(QuestionAnswerActivity.this).setTitle("提示信息！")
					.setMessage("已经是最后一题啦！")
					.setPositiveButton("确定", null)
					.show();  			
			}else{		//正常执行跳转
				Intent intent =new Intent();
				
				if(practice_id != null){
					// Only the next entry's id is sent; practiceName is passed on unchanged from
					// this screen's own intent.
					intent.putExtra("practice_id", errorList.get(number+1).get("practice_id").toString());
				}
				intent.putExtra("practiceName", getIntent().getStringExtra("practiceName"));
                intent.setClass(QuestionAnswerActivity.this, QuestionItemActivity.class);
                // A new question screen opens on top, and this answer screen is left open
                // underneath.
                startActivity(intent);
				
			}
			}
			break;
		default:
			break;
		}

	}	
}
