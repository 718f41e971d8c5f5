/*
 * Shows one practice question, read by the practice_id extra from the local SQLite database. It
 * displays the row's difficulty, error count and creation time, the type name from bugtype, the
 * knowledge point name from kpoint, and up to three problem pictures from the app's files folder.
 * One picture goes into a plain ImageView; two or more go into a ViewPager that wraps around, with
 * one dot per picture marking the current one. Next finds the id in the list held by MyApp and
 * opens a new instance for the following entry. The answer button opens the answer pictures or
 * offers to add an answer, depending on flag.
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
import android.widget.TextView;

import com.example.education.db.TestDB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 题库练习界面
 * 
 */
public class PracticeItemActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	
	private MyApp myApp;
	private Button result;// 返回练习界面

	private Button next_practice;// 下一题

	private TextView practice_type;// 题目归属知识点

	private TextView practice_level;// 题目难度
	private TextView error_number;// 错误次数

	private TextView practice_type_view;

	private ImageView imageView;

	private TextView creat_date;// 创建时间
	private TextView answer;// 附加功能
	private FrameLayout viewPagerFrame;
	private  String practice_id;
	private  ArrayList<HashMap<String,Object>> errorList;
	private List<Bitmap> imgIdArray = new ArrayList<Bitmap>();
	private ViewPager viewPager;
	private ImageView[] mImageViews;
	private ImageView[] tips;
	/**
	 * True unless the loaded row's AnsImageName1 is null, empty or the text "null"; it stays true
	 * when no row is found.
	 */
	private boolean flag=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_info);
		//获取全局对象，取出传递的值
		myApp = (MyApp)this.getApplication();   
		imageView = (ImageView)findViewById(R.id.practice_image);// 题目图片
		result = (Button)findViewById(R.id.result);// 返回练习界面
		practice_type_view = (TextView)findViewById(R.id.practice_type_view);// 题目类型
		next_practice = (Button)findViewById(R.id.next_practice);// 下一题
		answer = (TextView)findViewById(R.id.answer);// 添加答案
		viewPagerFrame = (FrameLayout)findViewById(R.id.viewPagerFrame);
		practice_type = (TextView)findViewById(R.id.practice_type);// 根据知识点得到的类型名称
		practice_level = (TextView)findViewById(R.id.practice_level);// 难度星级
		error_number = (TextView)findViewById(R.id.error_number);// 错误次数
		creat_date = (TextView)findViewById(R.id.creat_date);// 题目上传时间
		//绑定监听
		answer.setOnClickListener(this);
		result.setOnClickListener(this);	
		next_practice.setOnClickListener(this);
		
		Intent it = getIntent();
		practice_id = it.getStringExtra("practice_id");
		if(practice_id!=null&&!"".equals(practice_id)){			
			imgIdArray=new ArrayList<Bitmap>();
			Bitmap bitmap;
			TestDB helper=new TestDB(this, "mydb.db", null, 1);
			SQLiteDatabase sqliteDatabase=helper.getReadableDatabase();
			// The "0,1" limit returns at most one row, so the loop body runs at most once. The
			// type and knowledge point names are looked up from the row's pk_bugtype and pk_kpoint
			// the same way.
			Cursor cursorBugs=sqliteDatabase.query(true,"bugs", new String[]{"*"}, "pk_bug=?", new String[]{practice_id},null, null, "createtime asc", "0,1");	
			while(cursorBugs.moveToNext()){				
				// The type name is looked up from this bug row's pk_bugtype.
				Cursor cursorType=sqliteDatabase.query(true,"bugtype", new String[]{"pk_bugtype","name"}, "pk_bugtype=?", new String[]{cursorBugs.getString(cursorBugs.getColumnIndex("pk_bugtype"))}, null, null, null, "0,1");
				while(cursorType.moveToNext()){
					practice_type_view.setText(cursorType.getString(cursorType.getColumnIndex("name")));
				}
				cursorType.close();
				Cursor cursorPoint=sqliteDatabase.query(true,"kpoint", new String[]{"pk_kpoint","name"}, "pk_kpoint=?", new String[]{cursorBugs.getString(cursorBugs.getColumnIndex("pk_kpoint"))},null, null, null, "0,1");
				while(cursorPoint.moveToNext()){
					practice_type.setText(cursorPoint.getString(cursorPoint.getColumnIndex("name")));
				}
				practice_level.setText("难度："+cursorBugs.getString(cursorBugs.getColumnIndex("degree"))+" 星");
				// A null errorcount is shown as 0.
				if(cursorBugs.getString(cursorBugs.getColumnIndex("errorcount"))!=null){
					error_number.setText("错误次数："+cursorBugs.getString(cursorBugs.getColumnIndex("errorcount"))+"次");
				}else{
					error_number.setText("错误次数：0次");
				}
				creat_date.setText(cursorBugs.getString(cursorBugs.getColumnIndex("createtime")));
				// Each non-null picture name is a file under getFilesDir. A missing file decodes
				// to null, and that null is still added to imgIdArray.
				if(cursorBugs.getString(cursorBugs.getColumnIndex("probImageName1"))!=null){
					File Path=new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" +cursorBugs.getString(cursorBugs.getColumnIndex("probImageName1")));
					bitmap =decodeUriAsBitmap(Uri.fromFile(Path));
					imgIdArray.add(bitmap);
				}
				if(cursorBugs.getString(cursorBugs.getColumnIndex("probImageName2"))!=null){
					File Path=new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" +cursorBugs.getString(cursorBugs.getColumnIndex("probImageName2")));
					bitmap =decodeUriAsBitmap(Uri.fromFile(Path));
					imgIdArray.add(bitmap);
				}
				if(cursorBugs.getString(cursorBugs.getColumnIndex("probImageName3"))!=null){
					File Path=new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/" +cursorBugs.getString(cursorBugs.getColumnIndex("probImageName3")));
					bitmap =decodeUriAsBitmap(Uri.fromFile(Path));
					imgIdArray.add(bitmap);
				}
				// The literal text "null" is treated like a missing answer picture.
				if (cursorBugs.getString(cursorBugs.getColumnIndex("AnsImageName1")) == null
						|| "null".equals(cursorBugs.getString(cursorBugs
								.getColumnIndex("AnsImageName1")))
						|| "".equals(cursorBugs.getString(cursorBugs
								.getColumnIndex("AnsImageName1")))) {
					flag = false;
				}
				cursorPoint.close();
			}
			cursorBugs.close();
			// The database is closed before the pictures are shown; only the decoded bitmaps are
			// kept.
			sqliteDatabase.close();
		}
		
		// Two or more pictures use the pager and exactly one uses the static ImageView. With none,
		// both stay as the layout defines them.
		if(imgIdArray.size()>1){
			initView();
		}else if(imgIdArray.size()>0){
			imageView.setImageBitmap(imgIdArray.get(0));
		}
	}
	
	/**
	 * 初始化布局
	 */
	private void initView()
	{
		// 设置外围可见，圆点可见
		viewPagerFrame.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		ViewGroup group = (ViewGroup)findViewById(R.id.viewGroup);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		// One dot per picture; the first starts with the selected drawable to match the pager's
		// starting page.
		tips = new ImageView[imgIdArray.size()];
		// 设置圆点的大小
		for(int i = 0; i < tips.length; i++)
		{
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i] = imageView;
			if(i == 0)
			{
				tips[i].setBackgroundResource(R.drawable.no_unread_messages);
			}
			else
			{
				tips[i].setBackgroundResource(R.drawable.unread_messages);
			}

			// addView applies these wrap-content params with 5-pixel side margins.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			group.addView(imageView, layoutParams);
		}
		// Each picture gets its own ImageView, which instantiateItem reuses by position modulo the
		// picture count.
		mImageViews = new ImageView[imgIdArray.size()];
		for(int i = 0; i < mImageViews.length; i++)
		{
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
			imageView.setImageBitmap(imgIdArray.get(i));
		}
		// 设置Adapter
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this);
		// 设置一个偏移量，使页面可以向两边循环滑动
		viewPager.setCurrentItem((mImageViews.length * 100));
	}

	public class MyAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			// The page count is effectively unlimited, so swiping never reaches an end; each
			// position is mapped onto a picture by position modulo the picture count.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return arg0 == arg1;
		}

		/**
		 * A dropped page's view is removed, so each ImageView can be attached again and is reused
		 * for every position that maps to it.
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			// With two images both neighbours of a page map to the same ImageView: the one already
			// on a page stays there, and this page gets a new one in its place.
			if(mImageViews[position % mImageViews.length].getParent() != null)
			{
				mImageViews[position % mImageViews.length] = new ImageView(PracticeItemActivity.this);
				mImageViews[position % mImageViews.length].setImageBitmap(imgIdArray.get(position % mImageViews.length));
			}
			// Any exception from addView is dropped, and the view is still returned as the page
			// key.
			try
			{
				((ViewPager)container).addView(mImageViews[position % mImageViews.length], 0);

			}
			catch(Exception e)
			{

			}
			return mImageViews[position % mImageViews.length];
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// Maps the unbounded pager position onto a dot, e.g. page 301 with three pictures lights
		// dot 1.
		setImageBackground(position % mImageViews.length);
	}

	private void setImageBackground(int selectItems)
	{
		// Only the selected dot gets the no_unread_messages drawable; every other dot gets
		// unread_messages.
		for(int i = 0; i < tips.length; i++)
		{
			if(i == selectItems)
				tips[i].setBackgroundResource(R.drawable.no_unread_messages);
			else
				tips[i].setBackgroundResource(R.drawable.unread_messages);
		}
	}
	/**
	 * 将图片显示出来
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// For a file URI this opens the file directly; a missing file throws
			// FileNotFoundException and the method returns null.
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			// Only closing the stream failed; the bitmap is already decoded.
			e.printStackTrace();
		}
		return bitmap;
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.result:
			finish();
			break;

		case R.id.next_practice:
			int number=-1;
			// When MyApp holds no list, the tap does nothing.
			if(myApp.getData()!=null){
				errorList=myApp.getData();
				// If practice_id is not in the list, number stays -1 and the next tap opens the
				// first entry; an empty list only shows the notice.
				for(int i=0;i<errorList.size();i++){
					// The current id is matched against each entry's "practice_id" value as text.
					if(practice_id.equals(errorList.get(i).get("practice_id").toString())){
						number=i;
						break;
					}
				}
				
				// Example: with three entries and the current one at index 1, the entry at index 2
				// is opened. At index 2 the last-question notice is shown instead.
				if(number==errorList.size()-1){
					new AlertDialog.Builder(this).setTitle("提示信息！").setMessage("已经是最后一题啦！").setPositiveButton("确定",null).show();
				}else{
					Intent intent= new Intent();
					if(practice_id!=null){
						intent.putExtra("practice_id", errorList.get(number+1).get("practice_id").toString());
					}
					intent.setClass(PracticeItemActivity.this, PracticeItemActivity.class);
					// The new instance is started on top, and this one is not finished, so Back
					// returns to it.
					startActivity(intent);		
				}
			}	
			break;

		case R.id.answer:
			// The answer screen receives the id as "pk_bug", while the add screen below receives
			// it as "bugsId".
			if (flag) {
				// 查看答案
				Intent intent = new Intent();
				if (practice_id != null) {
					intent.putExtra("pk_bug", practice_id);
				}
				intent.setClass(PracticeItemActivity.this,
						AnswerImageActivity.class);
				PracticeItemActivity.this.startActivity(intent);
			} else {
				new AlertDialog.Builder(PracticeItemActivity.this)
						.setTitle("提示信息！")
						.setMessage("该题目前还未添加答案，是否现在添加？")
						// 设置内容
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 跳转到答案添加界面
										Intent intent = new Intent();
										intent.putExtra("bugsId", practice_id);
										intent.setClass(
												PracticeItemActivity.this,
												AddEditActivity.class);
										PracticeItemActivity.this
												.startActivity(intent);
									}

								}).setNegativeButton("取消",// 设置取消按钮
								null).show();
			}
			break;
		}
	}
}
