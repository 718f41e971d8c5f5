/*
 * Shows the stored answer images of one wrong-answer record chosen by the pk_bug intent extra,
 * lets the learner mark the answer right or wrong, and moves on to the next record. onCreate reads
 * at most one row of the bugs table and decodes up to three image files named in it. It then
 * either shows the single image or has initView build a looping ViewPager with indicator dots,
 * which MyAdapter and onPageSelected keep in step. The errorcount read here is the base that the
 * wrong-answer dialog increments and writes back, and flag limits that write to once per screen.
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

/**
 * 自定义界面显示，判断对错，返回错题界面
 */
public class AnswerImageActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener {
	private Button answer_true,answer_error,answer_result,answer_next;
	private ImageView answer_iamge,tips[];
	private FrameLayout viewPagerFrame;
	private MyApp myApp;
	/**
	 * pk_bug is the record key from the starting intent; errorcount holds the text of that
	 * record's errorcount column and stays null when no row was read.
	 */
	private String pk_bug,errorcount;
	/**
	 * Decoded answer images in column order AnsImageName1 to AnsImageName3; an entry is null when
	 * its file could not be opened.
	 */
	private ArrayList<Bitmap> imgIdArray;
	/**
	 * One view per image, reused by MyAdapter for every page position with the same remainder.
	 */
	private ImageView[] mImageViews;
	private ViewPager viewPager;
	/**
	 * True until the wrong-answer count has been written once; after that the error button only
	 * shows a notice.
	 */
	private Boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_view);
		answer_true = (Button)findViewById(R.id.answer_true);
		answer_error = (Button)findViewById(R.id.answer_error);
		answer_result = (Button)findViewById(R.id.answer_result);
		answer_next = (Button)findViewById(R.id.answer_next);
		answer_iamge = (ImageView)findViewById(R.id.answer_iamge);
		viewPagerFrame = (FrameLayout)findViewById(R.id.answerFrame);
		answer_true.setOnClickListener(this);
		answer_error.setOnClickListener(this);
		answer_result.setOnClickListener(this);
		answer_next.setOnClickListener(this);
		myApp = (MyApp)getApplication();
		pk_bug = getIntent().getStringExtra("pk_bug");
		imgIdArray = new ArrayList<Bitmap>();
		// Without a usable pk_bug nothing is queried and the list stays empty, so neither the
		// pager nor the single image is set.
		if(pk_bug!=null&&!"".equals(pk_bug)){
			TestDB helper=new TestDB(AnswerImageActivity.this, "mydb.db", null, 1);
			//得到一个可读的数据库
			SQLiteDatabase sqliteDatabase=helper.getReadableDatabase();
			// Distinct query limited by "0,1" to the first row in createtime order, so the loop
			// below runs at most once.
			Cursor cursor = sqliteDatabase.query(true, "bugs", new String[]{"*"},"pk_bug=?", new String[]{pk_bug}, null, null, "createtime asc","0,1");
			while(cursor.moveToNext()){
				errorcount = cursor.getString(cursor.getColumnIndex("errorcount"));
				// Each non-null file name column adds one bitmap, and the name is resolved against
				// the app's private files directory, e.g. a.jpg becomes <filesDir>/a.jpg.
				if(cursor.getString(cursor.getColumnIndex("AnsImageName1"))!=null){
					File imageFile = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+cursor.getString(cursor.getColumnIndex("AnsImageName1")));
					Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(imageFile));
					imgIdArray.add(bitmap);
				}
				if(cursor.getString(cursor.getColumnIndex("AnsImageName2"))!=null){
					File imageFile = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+cursor.getString(cursor.getColumnIndex("AnsImageName2")));
					Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(imageFile));
					imgIdArray.add(bitmap);
				}
				if(cursor.getString(cursor.getColumnIndex("AnsImageName3"))!=null){
					File imageFile = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+cursor.getString(cursor.getColumnIndex("AnsImageName3")));
					Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(imageFile));
					imgIdArray.add(bitmap);	
				}
			}
			cursor.close();
			sqliteDatabase.close();
		}
		// Two or three images use the swiping pager. A single image goes into the plain view.
		if(imgIdArray.size()>1){
			initView();
		}else if(imgIdArray.size()>0){
			answer_iamge.setImageBitmap(imgIdArray.get(0));
		}
	}
	/**
	 * Swaps the single-image view for the pager frame and adds one indicator dot per image to
	 * viewGroup, drawing only the first dot as selected.
	 */
	private void initView() {
		answer_iamge.setVisibility(View.GONE);
		viewPagerFrame.setVisibility(View.VISIBLE);
		ViewGroup group = (ViewGroup)findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tips = new ImageView[imgIdArray.size()];
		for(int i=0;i<tips.length;i++){
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10,10));
			tips[i] = imageView;
			if(i==0){
				tips[i].setBackgroundResource(R.drawable.no_unread_messages);
			}else{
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
		viewPager.setOnPageChangeListener(this);
		// Starting at a multiple of the image count puts the pager far from position 0, so it can
		// also be swiped backwards, and its remainder is 0 to match the first dot: with 3 images
		// it starts at 300, and 300 % 3 = 0.
		viewPager.setCurrentItem((mImageViews.length) * 100);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		// Maps the endless page index back to an image index, e.g. page 302 with three images
		// selects dot 2.
		setImageBackground(arg0 % mImageViews.length);
	}
	/**
	 * Opens the file URI through the content resolver and decodes the whole stream; it returns
	 * null when the file cannot be opened, and BitmapFactory also gives null for data it cannot
	 * decode.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (IOException e) {
			// Only closing the stream failed; the bitmap is already decoded.
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Maps any page position to position % image count, so page n and page n + count show the same
	 * image.
	 */
	public class MyAdapter extends PagerAdapter {
		// Practically endless page count so the images can be swiped in a loop
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the ImageView itself, so an identity check is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			// The same ImageView serves every position with the same remainder, and destroyItem
			// detaches it. With two images both neighbours of a page map to the same ImageView:
			// the one already on a page stays there, and this page gets a new one in its place.
			if (mImageViews[position % mImageViews.length].getParent() != null) {
				mImageViews[position % mImageViews.length] = new ImageView(AnswerImageActivity.this);
				mImageViews[position % mImageViews.length].setImageBitmap(imgIdArray.get(position % mImageViews.length));
			}
			// Any exception from addView is caught and ignored, and the same view is still
			// returned as the key for this page.
			try {
				((ViewPager) container).addView(mImageViews[position
						% mImageViews.length], 0);

			} catch (Exception e) {
			}
			return mImageViews[position % mImageViews.length];
		}
	}
	/**
	 * Marks the dot at selectItems as selected and resets every other dot.
	 */
	private void setImageBackground(int selectItems) {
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
		// Stays -1 when the current record is not found in the MyApp list.
		int number =-1;
		switch (v.getId()) {
		case R.id.answer_result:
			this.finish();
			break;
		case R.id.answer_next:
			// If pk_bug is not found under "practice_id", number stays -1 and the next item opened
			// is the first entry; an empty list only shows the notice.
			if(myApp.getData()!=null){
				ArrayList<HashMap<String, Object>> errorList = myApp.getData();
				for(int k=0;k<errorList.size();k++){
					if(pk_bug.equals(errorList.get(k).get("practice_id").toString())){
						number = k;
						break;
					}
				}
				// When the current record is the last entry, only a notice appears; e.g. with 5
				// entries and a match at index 4, no activity starts.
				if(number==errorList.size()-1){
					new AlertDialog.Builder(AnswerImageActivity.this).setTitle("提示信息！")
							.setMessage("已经是最后一题啦！").setPositiveButton("确定", null).show();
				}else{
					Intent intent = new Intent();
					if(pk_bug!=null){
						intent.putExtra("practice_id", errorList.get(number + 1).get("practice_id").toString());
					}
					intent.setClass(AnswerImageActivity.this, PracticeItemActivity.class);
					startActivity(intent);		
				}
			}
			break;
		case R.id.answer_true:
			new AlertDialog.Builder(AnswerImageActivity.this).setTitle("提示信息！")
					.setMessage("恭喜您答对了！").setPositiveButton("确定", null)
					.show();
			break;
		case R.id.answer_error:
			if(flag){
				new AlertDialog.Builder(AnswerImageActivity.this).setTitle("提示信息！")
				.setMessage("很抱歉您答错了，继续努力。。")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TestDB helper = new TestDB(AnswerImageActivity.this, "mydb.db", null, 1);
								// 得到一个可写的数据库
								SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
								// A stored count of null or "0" becomes "1"; any other value is
								// parsed and incremented, e.g. "2" becomes "3".
								if(errorcount!=null&&!"0".equals(errorcount)){
									errorcount = String.valueOf(Integer.parseInt(errorcount)+1);
								}else{
									errorcount = "1";
								}
								// The new count is written for this pk_bug only from the confirm
								// button's listener, and flag is cleared only there, so closing
								// the dialog another way allows another attempt.
								sqliteDatabase.execSQL("update bugs set errorcount = ? where pk_bug = ?", new Object[]{errorcount, pk_bug});
								sqliteDatabase.close();
								flag = false;
							}
						}).show();
			}else{
				new AlertDialog.Builder(AnswerImageActivity.this).setTitle("提示信息！")
				.setMessage("错误次数已添加，无需重复操作！")
				.setPositiveButton("确定", null).show();
			}
			break;
		default:
			break;
		}
	}
}
