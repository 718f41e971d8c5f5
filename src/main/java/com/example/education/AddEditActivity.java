/*
 * Lets the user create or edit one row of the bugs table. A row holds a question with up to three
 * question photos and three answer photos, a knowledge point, a question type, an error reason, a
 * category, a rating and keywords. initView fills the form from the row named by the bugsId extra,
 * or else from values stashed in MyApp before a photo was taken, and then draws thumbnails from
 * MyApp's two path lists. Taking a photo stashes the form, opens PhotographActivity, appends the
 * returned path and restarts this screen so the stash is read back. showWindow and setData build
 * the drop-downs, and edit_next copies each photo into the app files directory, inserts or updates
 * the row, and opens MainActivity.
 */
package com.example.education;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.education.db.TestDB;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Acts as the click listener for the seven fields and buttons wired in initView. Form state lives
 * in the fields below, while photo paths and the restart stash live on the MyApp object so they
 * outlast refresh().
 */
public class AddEditActivity extends Activity implements View.OnClickListener {

	// 归属类型
	private TextView edit_guishuleixing;
	// 历年题型
	private TextView edit_bugtype;
	// 添加题型
	private Button add_tixing;
	// 保存错题
	private TextView edit_next;

	/**
	 * Key of the chosen kpoint row, null until chosen or loaded. Picking a new point in the
	 * drop-down resets bugtypeIdStr, because bugtype rows are keyed by point.
	 */
	private String pointIdStr = null;
	/**
	 * Key of the chosen bugtype row. Null means none is chosen, and the photo and save branches
	 * then fall back to the id kept on MyApp.
	 */
	private String bugtypeIdStr = null;

	/**
	 * Application object that survives restarts of this screen; it holds the two photo path lists,
	 * the stash map and the last point and type ids.
	 */
	private MyApp myApp;
	/**
	 * pk_bug of the row being edited; when null, saving inserts a new row. It comes from the
	 * intent extra, or from the stash after a photo restart.
	 */
	private String bugsId;

	// 题型类别
	private RadioGroup typeRadioGroup;

	/**
	 * Whole-number rating truncated from the RatingBar's float; for example 3.5 stars is kept and
	 * saved as 3.
	 */
	private int ratinbarValue;
	// 剖析指数
	private RatingBar ratinbar;

	/**
	 * 错误原因
	 */
	private TextView error_cause;

	/**
	 * 添加关键字
	 */
	private EditText add_guanjianzi;

	/**
	 * 题型标记 true为原题，false为答案
	 */
	private Boolean flag;
	/**
	 * 添加原题图片
	 */
	private ImageButton practice_photo;
	/**
	 * 添加答案图片
	 */
	private ImageButton answer_photo;

	/**
	 * 显示拍摄原题照片
	 */
	private LinearLayout error_pratice_image;
	/**
	 * 显示拍摄答案照片
	 */
	private LinearLayout pratice_answer_image;

	/**
	 * Request code passed to PhotographActivity; onActivityResult only acts on this code.
	 */
	private static final int photoRequestCode = 1;

	// 存放数据
	private ArrayList<HashMap<String, Object>> list;

	/**
	 * Inflated content of the drop-down popup, holding login_list.
	 */
	private View view;

	/**
	 * Built lazily in showWindow and reused while non-null. The default branch of onClick sets it
	 * to null first, so every drop-down opening rebuilds the list for the field that was clicked.
	 */
	private PopupWindow popupWindow;

	/**
	 * List inside the popup; its click listener is replaced on every showWindow call.
	 */
	private ListView login_list;

	/**
	 * 错误类型的ID
	 */
	private String errorCauseID = "1";

	/**
	 * 题型ID
	 */
	private String typeID = "1";

	/**
	 * 记录按下的X轴的位置
	 */
	private float x = 0;
	/**
	 * X position at ACTION_UP. Its distance from x decides whether a touch on a thumbnail was a
	 * swipe. Both fields are shared by every thumbnail.
	 */
	private float ux = 0;
	/**
	 * 题型的数据，类型：历年题型
	 */
	private ArrayList<HashMap<String, Object>> tixingList = new ArrayList<HashMap<String, Object>>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup is in initView, which runs again from the start whenever refresh() launches a
		// new instance.
		initView();
	}

	/**
	 * Binds views and listeners, then fills the form from one of two sources: the database row
	 * when a bugsId extra exists, otherwise the MyApp stash if it has entries. With neither, the
	 * layout defaults stay. Thumbnails are then built from the MyApp lists in every case. The
	 * category listener is attached last, so the check() calls made while loading set typeID
	 * themselves.
	 */
	private void initView() {
		myApp = (MyApp) getApplication();
		setContentView(R.layout.practice_edit);

		edit_guishuleixing = (TextView) findViewById(R.id.edit_guishuleixing);
		edit_bugtype = (TextView) findViewById(R.id.edit_bugtype);
		error_cause = (TextView) findViewById(R.id.error_cause);
		edit_next = (TextView) findViewById(R.id.edit_next);
		add_tixing = (Button) findViewById(R.id.add_tixing);
		typeRadioGroup = (RadioGroup) findViewById(R.id.typeRadioGroup);
		ratinbar = (RatingBar) findViewById(R.id.edit_level);
		add_guanjianzi = (EditText) findViewById(R.id.add_guanjianzi);
		practice_photo = (ImageButton) findViewById(R.id.practice_photo);
		answer_photo = (ImageButton) findViewById(R.id.answer_photo);
		error_pratice_image = (LinearLayout) findViewById(R.id.error_pratice_image);
		pratice_answer_image = (LinearLayout) findViewById(R.id.pratice_answer_image);
		edit_guishuleixing.setOnClickListener(this);
		edit_bugtype.setOnClickListener(this);
		error_cause.setOnClickListener(this);
		edit_next.setOnClickListener(this);
		add_tixing.setOnClickListener(this);
		practice_photo.setOnClickListener(this);
		answer_photo.setOnClickListener(this);

		// Reads the starting rating so ratinbarValue is valid even if the bar is never touched.
		// The float is printed to text, parsed back and truncated.
		ratinbarValue = (int) Float.parseFloat(ratinbar.getRating() + "");
		// Attached before any row is loaded, so the later setRating calls also update
		// ratinbarValue through this listener.
		ratinbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratinbarValue = (int) Float.parseFloat(rating + "");
			}
		});

		Intent intent = this.getIntent();
		bugsId = intent.getStringExtra("bugsId");

		// Editing an existing row: both photo lists are cleared first, so paths left from an
		// earlier visit are not mixed with this row's stored images.
		if (bugsId != null) {
			// activity中的变量信息清空
			myApp.getPracticeImageUri().clear();
			myApp.getAnswerImageUri().clear();
			// Opens mydb.db through TestDB. The limit "0,1" returns at most one row, so the loop
			// body runs once or not at all.
			TestDB helper = new TestDB(this, "mydb.db", null, 1);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(true, "bugs", new String[] { "*" },
					"pk_bug=?", new String[] { bugsId }, null, null, null,
					"0,1");
			while (cursor.moveToNext()) {
				// 如果原始图片不为空，则可以显示
				if (cursor.getString(cursor.getColumnIndex("probImageName1")) != null) {
					myApp.getPracticeImageUri()
							.add(getApplicationContext().getFilesDir()
									.getAbsolutePath()
									+ "/"
									+ cursor.getString(cursor
											.getColumnIndex("probImageName1")));
				}

				if (cursor.getString(cursor.getColumnIndex("probImageName2")) != null) {
					myApp.getPracticeImageUri()
							.add(getApplicationContext().getFilesDir()
									.getAbsolutePath()
									+ "/"
									+ cursor.getString(cursor
											.getColumnIndex("probImageName2")));
				}
				if (cursor.getString(cursor.getColumnIndex("probImageName3")) != null) {
					myApp.getPracticeImageUri()
							.add(getApplicationContext().getFilesDir()
									.getAbsolutePath()
									+ "/"
									+ cursor.getString(cursor
											.getColumnIndex("probImageName3")));
				}

				// Answer image columns are handled the same way, feeding the answer list instead.
				if (cursor.getString(cursor.getColumnIndex("AnsImageName1")) != null) {
					myApp.getAnswerImageUri()
							.add(getApplicationContext().getFilesDir()
									.getAbsolutePath()
									+ "/"
									+ cursor.getString(cursor
											.getColumnIndex("AnsImageName1")));
				}
				if (cursor.getString(cursor.getColumnIndex("AnsImageName2")) != null) {
					myApp.getAnswerImageUri()
							.add(getApplicationContext().getFilesDir()
									.getAbsolutePath()
									+ "/"
									+ cursor.getString(cursor
											.getColumnIndex("AnsImageName2")));
				}
				if (cursor.getString(cursor.getColumnIndex("AnsImageName3")) != null) {
					myApp.getAnswerImageUri()
							.add(getApplicationContext().getFilesDir()
									.getAbsolutePath()
									+ "/"
									+ cursor.getString(cursor
											.getColumnIndex("AnsImageName3")));
				}
				// Looks up the point's name by key for display. pointIdStr is only set if the
				// kpoint row is found.
				if (cursor.getString(cursor.getColumnIndex("pk_kpoint")) != null) {
					/* 知识点的名字回显 */
					Cursor cursor_point = db.query(true, "kpoint",
							new String[] { "pk_kpoint", "name" },
							" pk_kpoint=?",
							new String[] { cursor.getString(cursor
									.getColumnIndex("pk_kpoint")) }, null, null,
							null, "0,1");
					// At most one row because of the "0,1" limit.
					while (cursor_point.moveToNext()) {
						edit_guishuleixing.setText(cursor_point.getString(cursor_point
								.getColumnIndex("name")));
						pointIdStr = cursor_point.getString(cursor_point
								.getColumnIndex("pk_kpoint"));
					}
					cursor_point.close();
				}

				/* 题型的名字回显 */
				if (cursor.getString(cursor.getColumnIndex("pk_bugtype")) != null) {
					Cursor cursor_bugtype = db.query(true, "bugtype",
							new String[] { "pk_bugtype", "name" },
							" pk_bugtype=?",
							new String[] { cursor.getString(cursor
									.getColumnIndex("pk_bugtype")) }, null,
							null, null, "0,1");
					// Same lookup as for the point, giving the type name and bugtypeIdStr.
					while (cursor_bugtype.moveToNext()) {
						edit_bugtype.setText(cursor_bugtype.getString(cursor_bugtype
								.getColumnIndex("name")));
						bugtypeIdStr = cursor_bugtype.getString(cursor_bugtype
								.getColumnIndex("pk_bugtype"));
					}
					cursor_bugtype.close();
				}
				/* 错误原因回显 */
				if (cursor.getString(cursor.getColumnIndex("errorreason")) != null
						&& !"".equals(cursor.getString(cursor
								.getColumnIndex("errorreason")))) {
					if (Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("errorreason"))) == 1) {// 基础知识不扎实
						error_cause.setText("基础知识不扎实");
						errorCauseID = cursor.getString(cursor
								.getColumnIndex("errorreason"));
					} else if (Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("errorreason"))) == 2) {// 审题不清
						error_cause.setText("审题不清");
						errorCauseID = cursor.getString(cursor
								.getColumnIndex("errorreason"));
					} else if (Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("errorreason"))) == 3) {// 计算错误
						error_cause.setText("计算错误");
						errorCauseID = cursor.getString(cursor
								.getColumnIndex("errorreason"));
					} else if (Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("errorreason"))) == 4) {// 缺少解题关键点
						error_cause.setText("缺少解题关键点");
						errorCauseID = cursor.getString(cursor
								.getColumnIndex("errorreason"));
					}
				}
				/* 题型类别的回显 */
				if (cursor.getString(cursor.getColumnIndex("errortype")) != null
						&& !"".equals(cursor.getString(cursor
								.getColumnIndex("errortype")))) {
					if (Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("errortype"))) == 1) {// 难题
						typeRadioGroup.check(R.id.type_nanti);
						typeID = cursor.getString(cursor
								.getColumnIndex("errortype"));
					} else if (Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("errortype"))) == 2) {// 易错题
						typeRadioGroup.check(R.id.type_yicuoti);
						typeID = cursor.getString(cursor
								.getColumnIndex("errortype"));
					} else if (Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("errortype"))) == 3) {// 错题
						typeRadioGroup.check(R.id.type_cuoti);
						typeID = cursor.getString(cursor
								.getColumnIndex("errortype"));
					}
				}
				// degree is parsed as a float and shown; the rating listener then keeps its
				// truncated value.
				if (cursor.getString(cursor.getColumnIndex("degree")) != null) {
					ratinbar.setRating(Float.parseFloat(cursor
							.getString(cursor.getColumnIndex("degree"))));
				}
				if (cursor.getString(cursor.getColumnIndex("kywords")) != null) {
					add_guanjianzi.setText(cursor.getString(cursor
							.getColumnIndex("kywords")));
				}
			}
			cursor.close();
			db.close();
		} else if (myApp.getEditValueMap().size() > 0) {
			TestDB helper = new TestDB(this, "mydb.db", null, 1);
			SQLiteDatabase db = helper.getReadableDatabase();
			if (myApp.getPointId() != null) {
				Cursor cursor_point = db.query(true, "kpoint", new String[] {
						"pk_kpoint", "name" }, " pk_kpoint=?",
						new String[] { myApp.getPointId() }, null, null, null,
						"0,1");
				while (cursor_point.moveToNext()) {
					edit_guishuleixing.setText(cursor_point.getString(cursor_point
							.getColumnIndex("name")));
					pointIdStr = cursor_point.getString(cursor_point
							.getColumnIndex("pk_kpoint"));
				}
				cursor_point.close();
			}
			/* 题型的名字回显 */
			if (myApp.getBugtypeId() != null) {
				Cursor cursor_bugtype = db.query(true, "bugtype", new String[] {
						"pk_bugtype", "name" }, " pk_bugtype=?",
						new String[] { myApp.getBugtypeId() }, null, null,
						null, "0,1");
				while (cursor_bugtype.moveToNext()) {
					edit_bugtype.setText(cursor_bugtype.getString(cursor_bugtype
							.getColumnIndex("name")));
					bugtypeIdStr = cursor_bugtype.getString(cursor_bugtype
							.getColumnIndex("pk_bugtype"));
				}
				cursor_bugtype.close();
			}
			db.close();

			/* 错误原因回显 */
			if (myApp.getEditValueMap().get("errorCauseID").toString() != null
					&& !"".equals(myApp.getEditValueMap().get("errorCauseID")
							.toString())) {
				if (Integer.parseInt(myApp.getEditValueMap()
						.get("errorCauseID").toString()) == 1) {// 基础知识不扎实
					error_cause.setText("基础知识不扎实");
					errorCauseID = myApp.getEditValueMap().get("errorCauseID")
							.toString();
				} else if (Integer.parseInt(myApp.getEditValueMap()
						.get("errorCauseID").toString()) == 2) {// 审题不清
					error_cause.setText("审题不清");
					errorCauseID = myApp.getEditValueMap().get("errorCauseID")
							.toString();
				} else if (Integer.parseInt(myApp.getEditValueMap()
						.get("errorCauseID").toString()) == 3) {// 计算错误
					error_cause.setText("计算错误");
					errorCauseID = myApp.getEditValueMap().get("errorCauseID")
							.toString();
				} else if (Integer.parseInt(myApp.getEditValueMap()
						.get("errorCauseID").toString()) == 4) {// 缺少解题关键点
					error_cause.setText("缺少解题关键点");
					errorCauseID = myApp.getEditValueMap().get("errorCauseID")
							.toString();
				}
			}
			/* 题型类别的回显 */
			if (myApp.getEditValueMap().get("typeID").toString() != null
					&& !"".equals(myApp.getEditValueMap().get("typeID")
							.toString())) {
				if (Integer.parseInt(myApp.getEditValueMap().get("typeID")
						.toString()) == 1) {// 难题
					typeRadioGroup.check(R.id.type_nanti);
					typeID = myApp.getEditValueMap().get("typeID").toString();
				} else if (Integer.parseInt(myApp.getEditValueMap()
						.get("typeID").toString()) == 2) {// 易错题
					typeRadioGroup.check(R.id.type_yicuoti);
					typeID = myApp.getEditValueMap().get("typeID").toString();
				} else if (Integer.parseInt(myApp.getEditValueMap()
						.get("typeID").toString()) == 3) {// 错题
					typeRadioGroup.check(R.id.type_cuoti);
					typeID = myApp.getEditValueMap().get("typeID").toString();
				}
			}
			// 剖析指数
			if (myApp.getEditValueMap().get("ratinbarValue").toString() != null) {
				// ratinbarValue was stashed as an Integer, so its text parses as an int; for
				// example, a stashed 4 shows 4 stars.
				ratinbar.setRating(Integer.parseInt(myApp.getEditValueMap()
						.get("ratinbarValue").toString()));
			}
			// 关键字
			if (myApp.getEditValueMap().get("add_guanjianzi").toString() != null
					&& !""
							.equals(myApp.getEditValueMap()
									.get("add_guanjianzi").toString())) {
				add_guanjianzi.setText(myApp.getEditValueMap()
						.get("add_guanjianzi").toString());
			}
			// bugsId is stashed as null for a new row. This check then leaves bugsId null, so
			// saving still inserts.
			if (myApp.getEditValueMap().get("bugsId") != null
					&& !""
							.equals(myApp.getEditValueMap().get("bugsId")
									.toString())) {
				bugsId = myApp.getEditValueMap().get("bugsId").toString();
			}
			// Cleared after reading, so a later fresh opening of the screen does not bring back
			// old values.
			myApp.getEditValueMap().clear();
		}
		/* 原题拍摄照片回显 */
		if (myApp.getPracticeImageUri().size() > 0) {
			for (int i = 0; i < myApp.getPracticeImageUri().size(); i++) {
				Bitmap bitmap = decodeUriAsBitmap(Uri
						.fromFile(new File(myApp.getPracticeImageUri()
								.get(i))));
				final ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						getWindowManager().getDefaultDisplay().getWidth(), 300));
				imageView.setPadding(5, 5, 5, 5);
				imageView.setImageBitmap(bitmap);
				// The id is the image's index in the list when the row is built. The delete handler
				// removes the row's own path, since an earlier removal shifts the indexes.
				imageView.setId(i);
				final String imagePath = myApp.getPracticeImageUri().get(i);
				// A horizontal move of more than 15 px between press and release asks whether to
				// remove the photo. Returning true consumes every touch on the thumbnail.
				imageView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 触摸屏幕的时候，获取x，y轴信息
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							x = event.getX();
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							ux = event.getX();
							// 横向滑动距离大于15时，提示删除图片
							if (Math.abs(x - ux) > 15) {
								new AlertDialog.Builder(AddEditActivity.this)
										.setTitle("提示信息！")
										.setMessage("确定删除该图片？")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														/* 只删除界面Imageview，不删除手机中的图片 */
														myApp.getPracticeImageUri().remove(imagePath);
														imageView
																.setVisibility(View.GONE);
													}
												}).setNegativeButton("取消", null)
										.show();
							}
						}
						return true;
					}
				});
				error_pratice_image.addView(imageView);
			}
		}
		/* 答案拍摄照片回显 */
		if (myApp.getAnswerImageUri().size() > 0) {
			// Built the same way as the question thumbnails, feeding the answer list and its
			// container.
			for (int i = 0; i < myApp.getAnswerImageUri().size(); i++) {
				Bitmap bitmap = decodeUriAsBitmap(Uri
						.fromFile(new File(myApp.getAnswerImageUri().get(i))));
				final ImageView answerImageView = new ImageView(this);
				answerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				answerImageView.setLayoutParams(new LinearLayout.LayoutParams(
						getWindowManager().getDefaultDisplay().getWidth(), 300));
				answerImageView.setPadding(5, 5, 5, 5);
				answerImageView.setImageBitmap(bitmap);
				answerImageView.setId(i);
				final String answerImagePath = myApp.getAnswerImageUri().get(i);
				answerImageView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 触摸屏幕的时候，获取x，y轴信息
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							x = event.getX();
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							ux = event.getX();
							// 横向滑动距离大于15时，提示删除图片
							if (Math.abs(x - ux) > 15) {
								new AlertDialog.Builder(AddEditActivity.this)
										.setTitle("提示信息！")
										.setMessage("确定删除该图片？")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														/* 只删除界面Imageview，不删除手机中的图片 */
														myApp.getAnswerImageUri().remove(answerImagePath);
														answerImageView
																.setVisibility(View.GONE);
													}
												}).setNegativeButton("取消", null)
										.show();

							}
						}
						return true;
					}
				});
				pratice_answer_image.addView(answerImageView);
			}
		}
		/* 题型类别的选择 */
		typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.type_nanti) {// 难题
					typeID = "1";
				} else if (checkedId == R.id.type_yicuoti) {// 易错题
					typeID = "2";
				} else if (checkedId == R.id.type_cuoti) {// 错题
					typeID = "3";
				}
			}
		});
	}

	/* 设置下拉列表 */
	private void showWindow(final View parent) {
		if (popupWindow == null) {
			LayoutInflater inlate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inlate.inflate(R.layout.login_list, null);

			login_list = (ListView) view.findViewById(R.id.login_list);
			SimpleAdapter adapter = new SimpleAdapter(this,
					setData(parent.getId()), R.layout.edit_list_item,
					new String[] { "item_info", "item_id" }, new int[] {
							R.id.item_info, R.id.item_id });
			login_list.setAdapter(adapter);

			// 400 px wide, with a height that wraps the list.
			popupWindow = new PopupWindow(view, 400,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with focusable and outside-touchable, so a touch
		// outside the popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int xPos = manager.getDefaultDisplay().getHeight() / 3;
		// 以下拉方式显示popupwindow
		popupWindow.showAsDropDown(parent, 0, 0);

		// 监听列表项的点击
		login_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {
				/* 知识点的选择 */
				if (parent.getId() == R.id.edit_guishuleixing) {
					edit_guishuleixing.setText(((TextView) view
							.findViewById(R.id.item_info)).getText().toString());
					pointIdStr = ((TextView) view.findViewById(R.id.item_id))
							.getText().toString();
					edit_bugtype.setText("请选择归属题型");
					bugtypeIdStr = null;
				} else if (parent.getId() == R.id.edit_bugtype) {/* 题型的选择 */
					edit_bugtype.setText(((TextView) view
							.findViewById(R.id.item_info)).getText().toString());
					bugtypeIdStr = ((TextView) view.findViewById(R.id.item_id))
							.getText().toString();
				} else {
					/* 错误原因的选择 */
					error_cause.setText(((TextView) view
							.findViewById(R.id.item_info)).getText().toString());
					errorCauseID = ((TextView) view.findViewById(R.id.item_id))
							.getText().toString();
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 从Uri解码图片
	 * 
	 * @param uri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver()
					.openInputStream(uri);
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

	/**
	 * 添加数据
	 * 
	 * @param flagId
	 *            ，编辑框的ID
	 * @return
	 */
	private ArrayList<HashMap<String, Object>> setData(int flagId) {
		// 错误原因
		String[] str_cause = { "基础知识不扎实", "审题不清", "计算错误", "缺少解题关键点" };

		TestDB helper = new TestDB(this, "mydb.db", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();

		// Each row has an item_info key (shown text) and an item_id key (database key), the two
		// keys the adapter in showWindow binds. The result is also stored in the list field; for
		// the type field it is tixingList itself, which onClick fills just before.
		list = new ArrayList<HashMap<String, Object>>();
		// 归属类型
		if (flagId == R.id.edit_guishuleixing) {
			// 根据科目ID获取知识点
			if (myApp.getSubjectId() != null) {
				// Points of the current subject in sort order. With no subject id the list stays
				// empty.
				Cursor cursor = db.query(true, "kpoint", new String[] {
						"pk_kpoint", "name", "sort" }, " pk_subject=?",
						new String[] { myApp.getSubjectId() }, null, null,
						"sort asc", null);
				while (cursor.moveToNext()) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("item_info", cursor.getString(cursor
							.getColumnIndex("name")));
					hashMap.put("item_id", cursor.getString(cursor
							.getColumnIndex("pk_kpoint")));
					// 把绑定的数据放在Map中，并把Map放在list
					list.add(hashMap);
				}
				cursor.close();
			}
		} else if (flagId == R.id.edit_bugtype) {// 题型
			// Shares the tixingList object, so the adapter shows exactly what onClick loaded into
			// it.
			list = tixingList;
		} else {/* 错误原因 */
			// Error reasons are fixed. Their ids are i + 1 as Integers, giving 1 to 4 in array
			// order.
			for (int i = 0; i < str_cause.length; i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("item_info", str_cause[i]);
				hashMap.put("item_id", i + 1);
				// 把绑定的数据放在Map中，并把Map放在list
				list.add(hashMap);
			}
		}
		db.close();
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the photo screen returns without a result. This screen then stays as it
		// is, and the values stashed for its restart are dropped, so a later 添加 starts empty.
		if (data == null) {
			myApp.getEditValueMap().clear();
		} else {
			// PhotographActivity returns a flag that says which list gets imgPath: true is the
			// question list, false the answer list.
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case photoRequestCode:
				if (bundle.getBoolean("flag")) {
					// 把图片绝对路径添加到实体类中
					myApp.getPracticeImageUri().add(bundle.getString("imgPath"));
					// 刷新界面
					refresh();
				} else {
					// 把图片绝对路径添加到实体类中
					myApp.getAnswerImageUri().add(bundle.getString("imgPath"));
					// 刷新页面
					refresh();
				}
				break;

			}
		}
	}

	/**
	 * 刷新界面
	 */
	private void refresh() {
		// Restarts this activity without extras. The new instance has no bugsId extra, so it
		// restores from the MyApp stash and lists; finish() drops the current instance.
		Intent intent = new Intent();
		intent.setClass(AddEditActivity.this, AddEditActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Dispatches by view id. The two photo buttons stash the form and open PhotographActivity,
	 * add_tixing adds a type to the current point, and edit_next saves. The three selectable text
	 * fields fall to default, which opens a drop-down.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.practice_photo: // 添加原题图片
			// At most three photos per list, matching the three probImageName and the three
			// AnsImageName columns.
			if (myApp.getPracticeImageUri().size() < 3) {
				// Falls back to the ids kept in myApp when nothing was chosen on this screen. They
				// are written back below so the restarted screen can read them. The type kept there
				// belongs to the point kept there, so a point chosen here without a type takes
				// 全部题型 (bugtype0000000001), which every point has.
				if (bugtypeIdStr == null || "".equals(bugtypeIdStr)) {
					bugtypeIdStr = pointIdStr == null || "".equals(pointIdStr)
							|| pointIdStr.equals(myApp.getPointId()) ? myApp
							.getBugtypeId() : "bugtype0000000001";
				}
				if (pointIdStr == null || "".equals(pointIdStr)) {
					pointIdStr = myApp.getPointId();
				}
				Intent intent = new Intent();
				// 为true时，为原题
				flag = true;

				// The flag tells PhotographActivity, and through its result onActivityResult,
				// which list the new photo joins.
				Bundle bundle = new Bundle();
				bundle.putBoolean("flag", flag);

				// bugsId is stashed even when null, so the restored screen still knows whether it
				// is editing or inserting.
				if (bugsId != null) {
					myApp.getEditValueMap().put("bugsId", bugsId);
				} else {
					myApp.getEditValueMap().put("bugsId", null);
				}
				myApp.getEditValueMap().put("errorCauseID", errorCauseID);
				myApp.getEditValueMap().put("typeID", typeID);
				myApp.getEditValueMap().put("ratinbarValue", ratinbarValue);
				myApp.getEditValueMap().put("add_guanjianzi",
						add_guanjianzi.getText().toString());
				// Point and type ids go on MyApp rather than into the map; the restored screen
				// looks their names up again.
				myApp.setPointId(pointIdStr);
				myApp.setBugtypeId(bugtypeIdStr);
				intent.putExtras(bundle);
				intent.setClass(AddEditActivity.this, PhotographActivity.class);
				startActivityForResult(intent, photoRequestCode);
			} else {
				new AlertDialog.Builder(AddEditActivity.this)
						.setTitle("提示信息！").setMessage("原题最多能添加3张图片！")
						.setPositiveButton("确定", null).show();
			}

			break;
		case R.id.answer_photo: // 添加答案图片
			if (myApp.getAnswerImageUri().size() < 3) {
				// Same fallback and stash as the question photo branch; only the flag and the
				// target list differ.
				if (bugtypeIdStr == null || "".equals(bugtypeIdStr)) {
					bugtypeIdStr = pointIdStr == null || "".equals(pointIdStr)
							|| pointIdStr.equals(myApp.getPointId()) ? myApp
							.getBugtypeId() : "bugtype0000000001";
				}
				if (pointIdStr == null || "".equals(pointIdStr)) {
					pointIdStr = myApp.getPointId();
				}
				Intent intent = new Intent();
				flag = false;
				Bundle bundle = new Bundle();
				bundle.putBoolean("flag", flag);
				if (bugsId != null) {
					myApp.getEditValueMap().put("bugsId", bugsId);
				} else {
					myApp.getEditValueMap().put("bugsId", null);
				}
				myApp.getEditValueMap().put("errorCauseID", errorCauseID);
				myApp.getEditValueMap().put("typeID", typeID);
				myApp.getEditValueMap().put("ratinbarValue", ratinbarValue);
				myApp.getEditValueMap().put("add_guanjianzi",
						add_guanjianzi.getText().toString());
				myApp.setPointId(pointIdStr);
				myApp.setBugtypeId(bugtypeIdStr);
				intent.putExtras(bundle);
				intent.setClass(AddEditActivity.this, PhotographActivity.class);
				startActivityForResult(intent, photoRequestCode);
			} else {
				new AlertDialog.Builder(AddEditActivity.this)
						.setTitle("提示信息！").setMessage("答案最多能添加3张图片！")
						.setPositiveButton("确定", null).show();
			}

			break;
		case R.id.add_tixing:// 添加题型
			// The entered name is inserted as a new bugtype under pointIdStr, with a random UUID
			// key and the current time as credate.
			final EditText editText = new EditText(AddEditActivity.this);
			new AlertDialog.Builder(AddEditActivity.this)
					.setTitle("请输入新增题型名称！")
					.setView(editText)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 清空之前的数据
									edit_bugtype.setText("请选择归属题型");
									bugtypeIdStr = null;
									if (pointIdStr != null) {
										tixingList.clear();
										TestDB helper = new TestDB(
												AddEditActivity.this, "mydb.db",
												null, 1);
										SQLiteDatabase db = helper
												.getWritableDatabase();
										Cursor cursor = db.query(true,
												"bugtype", new String[] {
														"pk_bugtype,name" },
												" pk_kpoint=?",
												new String[] { pointIdStr },
												null, null, "name asc", null);
										while (cursor.moveToNext()) {
											HashMap<String, Object> hashMap = new HashMap<String, Object>();
											hashMap.put("item_info",
													cursor.getString(cursor
															.getColumnIndex("name")));
											hashMap.put("item_id",
													cursor.getString(cursor
															.getColumnIndex("pk_bugtype")));
											tixingList.add(hashMap);
										}
										cursor.close();
										db.close();
									}
									TestDB mainHelp = new TestDB(
											AddEditActivity.this, "mydb.db",
											null, 1);
									SQLiteDatabase mainDataBase = mainHelp
											.getWritableDatabase();
									// The name goes through sqlEscapeString, which wraps it in
									// quotes and doubles any single quote; for example it's
									// becomes 'it''s'.
									String sql = "insert into bugtype ('pk_bugtype','pk_kpoint','name','credate') values('"
											+ UUID.randomUUID()
											+ "','"
											+ pointIdStr
											+ "',"
											+ DatabaseUtils.sqlEscapeString(editText.getText().toString())
											+ ",'"
											+ new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss")
													.format(new Date()) + "')";
									mainDataBase.execSQL(sql);
									mainDataBase.close();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.edit_next: {
			// Saving needs at least one question photo; otherwise only a prompt is shown.
			if (myApp.getPracticeImageUri().size() > 0) {
				// 保存图片名称
				StringBuffer sqlPro = new StringBuffer();
				// 保存图片值
				StringBuffer sqlValue = new StringBuffer();
				// 更新sql语句
				StringBuffer sqlEditValue = new StringBuffer();

				// 保存到数据库中
				if (bugtypeIdStr == null || "".equals(bugtypeIdStr)) {
					bugtypeIdStr = pointIdStr == null || "".equals(pointIdStr)
							|| pointIdStr.equals(myApp.getPointId()) ? myApp
							.getBugtypeId() : "bugtype0000000001";
				}
				if (pointIdStr == null || "".equals(pointIdStr)) {
					pointIdStr = myApp.getPointId();
				}
				// Values are appended in the insert's column order: id, type, point, subject,
				// keywords, creation time, reason, category and rating, then one name per photo.
				sqlValue.append("'" + UUID.randomUUID().toString() + "'");
				sqlValue.append(",'" + bugtypeIdStr + "'");
				sqlValue.append(",'" + pointIdStr + "'");
				sqlValue.append(",'" + myApp.getSubjectId() + "'");
				sqlValue.append(","
						+ DatabaseUtils.sqlEscapeString(add_guanjianzi.getText().toString()));
				sqlValue.append(",'"
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date()) + "'");
				sqlValue.append(",'" + errorCauseID + "'");
				sqlValue.append(",'" + typeID + "'");
				sqlValue.append(",'" + ratinbarValue + "'");

				if (myApp.getPracticeImageUri().size() > 0
						&& myApp.getPracticeImageUri().size() <= 3) {
					// Each photo is decoded and written as a new file in the app files directory,
					// compressed as JPEG at quality 80, so saving never overwrites earlier files.
					// The name is the current second plus the index; index 1 gives a name ending
					// in _1.png.
					for (int i = 0; i < myApp.getPracticeImageUri().size(); i++) {
						try {
							// Column names and values are appended in step, so sqlPro and sqlValue
							// stay aligned. sqlEditValue gets the same pair as an assignment for
							// the update form.
							sqlPro.append(",probImageName" + (i + 1));
							String saveName = new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new Date())
									+ "_" + i + ".png";
							File myCaptureFile = new File(
									getApplicationContext().getFilesDir()
											.getAbsolutePath()
											+ "/" + saveName);
							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(myCaptureFile));
							Bitmap bitmap = decodeUriAsBitmap(Uri
									.fromFile(new File(myApp
											.getPracticeImageUri().get(i))));
							// If the source cannot be decoded, an empty file is still created and
							// its name is still stored.
							if (bitmap != null) {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							}

							sqlValue.append(",'" + saveName + "'");
							sqlEditValue.append(",probImageName" + (i + 1)
									+ "='" + saveName + "'");
							bos.flush();
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

				}
				if (myApp.getAnswerImageUri().size() > 0
						&& myApp.getAnswerImageUri().size() <= 3) {
					for (int i = 0; i < myApp.getAnswerImageUri().size(); i++) {
						try {
							// Answer file names carry _answer, so they differ from question files
							// made in the same second with the same index.
							sqlPro.append(",AnsImageName" + (i + 1));
							String saveAnswerName = new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new Date())
									+ "_answer" + i + ".png";
							File myCaptureFile = new File(
									getApplicationContext().getFilesDir()
											.getAbsolutePath()
											+ "/"
											+ saveAnswerName);
							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(myCaptureFile));
							Bitmap bitmap = decodeUriAsBitmap(Uri
									.fromFile(new File(myApp
											.getAnswerImageUri().get(i))));
							if (bitmap != null) {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							}

							sqlValue.append(",'" + saveAnswerName + "'");
							sqlEditValue.append(",AnsImageName" + (i + 1)
									+ "='" + saveAnswerName + "'");
							bos.flush();
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Image slots past the current list size are emptied, so a removed photo is gone
				// from an edited row.
				for (int i = myApp.getPracticeImageUri().size(); i < 3; i++) {
					// With two question photos, only probImageName3=null is added here.
					sqlEditValue.append(",probImageName" + (i + 1) + "=null");
				}
				for (int i = myApp.getAnswerImageUri().size(); i < 3; i++) {
					sqlEditValue.append(",AnsImageName" + (i + 1) + "=null");
				}
				String sql;
				// Stays empty for the insert, whose values are already written into the statement
				// text.
				Object[] bindArgs = new Object[0];
				// The image assignments in sqlEditValue are literal text placed before the where
				// clause. That leaves exactly seven placeholders for the seven bind arguments, in
				// this order.
				if (bugsId != null) {
					sql = "update bugs set pk_kpoint=?,pk_bugtype=?,kywords=?"
							+ ",errorreason=?,errortype=?,degree=?"
							+ sqlEditValue.toString()
							+ " where pk_bug=?";
					bindArgs = new Object[] { pointIdStr, bugtypeIdStr,
							add_guanjianzi.getText().toString(), errorCauseID,
							typeID, String.valueOf(ratinbarValue), bugsId };
				} else {
					// The column list is the nine fixed names plus one per photo from sqlPro,
					// matching the number of values in sqlValue.
					sql = "insert into bugs ('pk_bug','pk_bugtype','pk_kpoint','pk_subject','kywords','createtime','errorreason','errortype','degree'"
							+ sqlPro.toString()
							+ ") values (" + sqlValue.toString() + ")";
				}

				TestDB mainHelp = new TestDB(AddEditActivity.this, "mydb.db",
						null, 1);
				SQLiteDatabase mainDataBase = mainHelp.getWritableDatabase();
				mainDataBase.execSQL(sql, bindArgs);
				mainDataBase.close();
				// Keeping the saved point and type on MyApp lets the next new record start from
				// them through the fallback in the photo and save branches.
				myApp.setPointId(pointIdStr);
				myApp.setBugtypeId(bugtypeIdStr);
				startActivity(new Intent().setClass(AddEditActivity.this,
						MainActivity.class));
				finish();
			} else {
				new AlertDialog.Builder(AddEditActivity.this).setTitle("提示信息！")
						.setMessage("请添加原题图片").setPositiveButton("确定", null)
						.show();
			}
		}
			break;
		default:
			// Cleared so showWindow builds a new popup with the data for the field clicked now.
			popupWindow = null;
			// The type drop-down opens only once a point is chosen; with no point, the click does
			// nothing.
			if (v.getId() == R.id.edit_bugtype) {
				if (pointIdStr != null) {
					// 清空之前的数据
					bugtypeIdStr = null;
					if (pointIdStr != null) {
						tixingList.clear();
						TestDB helper = new TestDB(this, "mydb.db", null, 1);
						SQLiteDatabase db = helper.getWritableDatabase();
						// Loads in two passes, each ordered by credate: first the rows whose
						// pk_kpoint is the literal "***", then the point's own types.
						Cursor chiled_cursor = db.query(true, "bugtype",
								new String[] { "pk_bugtype", "name", "credate" },
								" pk_kpoint=?", new String[] { "***" }, null,
								null, "credate asc", null);
						while (chiled_cursor.moveToNext()) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put(
									"item_info",
									chiled_cursor.getString(chiled_cursor
											.getColumnIndex("name")));
							hashMap.put(
									"item_id",
									chiled_cursor.getString(chiled_cursor
											.getColumnIndex("pk_bugtype")));
							tixingList.add(hashMap);
						}
						chiled_cursor.close();

						Cursor cursor = db.query(true, "bugtype", new String[] {
								"pk_bugtype", "name", "credate" },
								" pk_kpoint=?", new String[] { pointIdStr },
								null, null, "credate asc", null);
						while (cursor.moveToNext()) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("item_info", cursor.getString(cursor
									.getColumnIndex("name")));
							hashMap.put("item_id", cursor.getString(cursor
									.getColumnIndex("pk_bugtype")));
							tixingList.add(hashMap);
						}
						cursor.close();
						db.close();
					}
					// Opened after tixingList is filled, since setData returns that list for this
					// field.
					showWindow(v);
				}
			} else {
				// The point and error-reason fields open directly; setData builds their lists when
				// the popup is created.
				showWindow(v);
			}
			break;
		}

	}

}
