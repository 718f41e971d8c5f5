/*
 * Shows the recorded mistakes (rows of the "bugs" table in the local SQLite database) for the
 * scope kept in MyApp, with a sliding left menu, four filter radio groups, tab buttons and a
 * long-press edit/delete popup. onCreate sets up the sliding menu, sets the layout, starts
 * MessageService and calls initView, which reads the "flag" extra and fills the list through
 * setData. setData either runs the one-shot SQL string stored in MyApp or builds a query from
 * MyApp's subject, point and bug type ids and the flag. Search and delete change state (the stored
 * SQL or the table) and then restart this activity with the same flag, so the list is rebuilt from
 * scratch.
 */
package com.example.education;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.education.db.TestDB;
import com.example.education.fragment.MainLeftFragment;
import com.example.education.service.MessageService;
import com.example.education.slidingfragment.BaseSlidingFragmentActivity;
import com.example.education.slidingfragment.SlidingMenu;
import com.example.education.widget.MyRadioGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Handles button clicks itself, and collects the checked option of each of the four filter groups
 * in onCheckedChanged so that search can turn them into SQL conditions.
 */
public class MainActivity extends BaseSlidingFragmentActivity implements
		View.OnClickListener, MyRadioGroup.OnCheckedChangeListener {
	private ImageButton titleBtLeft;
	private Button error, practice, news, answer_question;
	private ListView title_list;
	private SimpleAdapter simpleAdapter;// 列表适配器
	private TextView practiceType, add_error, notes, reset, print, review,
			reseach_btn;
	/**
	 * Configured in initSlidingMenu; the title's left button opens it.
	 */
	protected SlidingMenu mSlidingMenu;
	/**
	 * Row maps whose keys match the SimpleAdapter "from" array; the same list object is also
	 * handed to MyApp.setData.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private PopupWindow popupWindow, delPopupWindow;
	/**
	 * True means the list covers every bug of the current subject and the header reads "所有知识点";
	 * false limits it to the current point and bug type. It comes from the "flag" extra and is
	 * passed on whenever the activity restarts itself.
	 */
	private boolean flag;
	private MyApp myApp;
	private MyRadioGroup levelGroup, dateGroup, errorTypeGroup, errorCountGroup;
	/**
	 * Each holds "1" to "5" as a string, or null while its group has no choice; search adds no
	 * condition for a null value.
	 */
	private String levelValue, dateValue, errorTypeValue, errorCountValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initSlidingMenu calls requestWindowFeature, which Android only accepts before content is
		// set, so it must run before setContentView.
		super.onCreate(savedInstanceState);
		initSlidingMenu();
		setContentView(R.layout.main);
		myApp = (MyApp) getApplication();

		// 启动消息服务
		Intent intent = new Intent();
		// The MAC value kept in MyApp is handed to MessageService as the "mac" extra.
		intent.putExtra("mac", myApp.getMac());
		intent.setClass(MainActivity.this, MessageService.class);
		startService(intent);

		// 初始化界面
		initView();
	}

	// 初始化界面
	private void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves flag false, which gives the scoped list.
			flag = intent.getBooleanExtra("flag", false);
		}
		titleBtLeft = (ImageButton) findViewById(R.id.titleBtLeft);
		title_list = (ListView) findViewById(R.id.title_list);
		practiceType = (TextView) findViewById(R.id.practiceType);
		add_error = (TextView) findViewById(R.id.add_error);
		notes = (TextView) findViewById(R.id.notes);
		reset = (TextView) findViewById(R.id.reset);
		print = (TextView) findViewById(R.id.print);
		review = (TextView) findViewById(R.id.review);

		error = (Button) findViewById(R.id.error);
		practice = (Button) findViewById(R.id.practice);
		news = (Button) findViewById(R.id.news);
		answer_question = (Button) findViewById(R.id.answer_question);
		// Marks the mistakes tab as the current one.
		error.setBackgroundResource(R.drawable.menu_bg_selected);
		reseach_btn = (TextView) findViewById(R.id.reseach_btn);

		levelGroup = (MyRadioGroup) findViewById(R.id.levelGroup);
		dateGroup = (MyRadioGroup) findViewById(R.id.dateGroup);
		errorTypeGroup = (MyRadioGroup) findViewById(R.id.errorTypeGroup);
		errorCountGroup = (MyRadioGroup) findViewById(R.id.errorCountGroup);

		levelGroup.setOnCheckedChangeListener(this);
		dateGroup.setOnCheckedChangeListener(this);
		errorTypeGroup.setOnCheckedChangeListener(this);
		errorCountGroup.setOnCheckedChangeListener(this);

		// setData only checks whether its argument is null; in the non-null case it reads the SQL
		// string from MyApp itself.
		if (myApp.getSqlStr() != null) {
			data = setData(myApp.getSqlStr());
		} else {
			data = setData(null);
		}

		if (data != null) {
			simpleAdapter = new SimpleAdapter(this, data,
					R.layout.practice_list_item, new String[] { "practice_id",
							"practice_image", "creat_date", "practice_type",
							"practice_level", "error_number" }, new int[] {
							R.id.practice_id, R.id.practice_image,
							R.id.creat_date, R.id.practice_type,
							R.id.practice_level, R.id.error_number });
			// SimpleAdapter's default binding cannot put a Bitmap into an ImageView, so this
			// binder does that, and returning false hands text fields back to the default binding.
			simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					if ((view instanceof ImageView) & (data instanceof Bitmap)) {
						ImageView iv = (ImageView) view;
						Bitmap bmp = (Bitmap) data;
						iv.setImageBitmap(bmp);
						return true;
					}
					return false;
				}
			});

			// MyApp keeps the same list object the adapter shows.
			myApp.setData(data);
			title_list.setAdapter(simpleAdapter);
			simpleAdapter.notifyDataSetChanged();
		}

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
		reseach_btn.setOnClickListener(this);

		// 添加列表条目点击监听事件
		title_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings({ "unchecked" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's "practice_id" value is the pk_bug key, passed on to
				// PracticeItemActivity.
				Intent intent = new Intent();
				intent.putExtra(
						"practice_id",
						((Map<String, Object>) title_list
								.getItemAtPosition(position)).get("practice_id")
								.toString());
				intent.setClass(MainActivity.this, PracticeItemActivity.class);
				startActivity(intent);
			}
		});

		// 添加列表条目长按监听事件
		title_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup of an earlier long press is closed; delShowWindow builds one for this row.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				String bugId = ((Map<String, Object>) title_list
						.getItemAtPosition(position)).get("practice_id").toString();
				delShowWindow(view, bugId);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	// 设置长按对应的PopupWindow
	private void delShowWindow(View parent, final String bug_id) {
		// The popup view and its listeners capture bug_id, so a popup built here acts on the row
		// that was long-pressed.
		if (delPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.del_list_item, null);

			TextView edit = (TextView) view.findViewById(R.id.editView);
			TextView del = (TextView) view.findViewById(R.id.delView);

			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("bugsId", bug_id);
					intent.setClass(MainActivity.this, AddEditActivity.class);
					startActivity(intent);
				}
			});

			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is deleted only after the user confirms; the negative button just
					// closes the dialog.
					new AlertDialog.Builder(MainActivity.this)
							.setTitle("提示信息！").setMessage("是否删除？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Deletes the bug by its pk_bug key, then closes the
											// database before restarting the activity.
											TestDB helper = new TestDB(MainActivity.this, "mydb.db", null, 1);
											SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
											sqliteDatabase.delete("bugs", "pk_bug=?", new String[]{bug_id});
											sqliteDatabase.close();
											// The restart keeps the list's mode (all points or one point).
											startActivity(new Intent(MainActivity.this, MainActivity.class).putExtra("flag", flag));
											finish(); 
										}
									})
							.setNegativeButton("取消", null).show();


				}
			});

			// The popup is 200 px wide and as tall as its content.
			popupWindow = new PopupWindow(view, 200,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Being focusable and outside-touchable with a background drawable set lets a touch
		// outside the popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(MainActivity.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int width = windowManager.getDefaultDisplay().getHeight() / 4;
		// Shown under the pressed row and shifted 1200 px to the right.
		popupWindow.showAsDropDown(parent, 1200, 0);
	}

	// 设置左侧菜单栏
	private void initSlidingMenu() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Used below as the shadow width, divided by 1, so the shadow spans the full screen width.
		int mScreenWidth = dm.widthPixels;

		// The behind view hosts MainLeftFragment, put into the main_right_fragment container.
		setBehindContentView(R.layout.main_left_layout);
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment mFrag = new MainLeftFragment();
		mFragementTransaction.replace(R.id.main_right_fragment, mFrag);
		mFragementTransaction.commit();

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setShadowWidth(mScreenWidth / 1);
		mSlidingMenu.setBehindOffset(980);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		mSlidingMenu
				.setSecondaryShadowDrawable(R.drawable.slidingmenu_shadow);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.333f);
	}

	// 查询填充数据
	private ArrayList<HashMap<String, Object>> setData(String sql) {
		// Assigns the field as well as returning the list, so the field always holds the latest
		// result.
		data = new ArrayList<HashMap<String, Object>>();
		TestDB helper = new TestDB(this, "mydb.db", null, 1);
		SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();

		// 设置知识点，题型提示文字
		if (myApp.getPointId() != null && !"".equals(myApp.getPointId())
				&& myApp.getBugtypeId() != null
				&& !"".equals(myApp.getBugtypeId())) {
			StringBuffer praticeBuffer = new StringBuffer();

			Cursor pointCursor = sqliteDatabase.rawQuery(
					"select * from kpoint where pk_kpoint=?",
					new String[] { myApp.getPointId() });
			// Point name first, then two spaces and the bug type name; names "A" and "B" give "A
			// B".
			while (pointCursor.moveToNext()) {
				praticeBuffer.append(pointCursor.getString(pointCursor
						.getColumnIndex("name")));
			}

			Cursor bugtypeCursor = sqliteDatabase.rawQuery(
					"select * from bugtype where pk_bugtype=?",
					new String[] { myApp.getBugtypeId() });
			while (bugtypeCursor.moveToNext()) {
				praticeBuffer.append("  "
						+ bugtypeCursor.getString(bugtypeCursor
								.getColumnIndex("name")));
			}

			bugtypeCursor.close();
			pointCursor.close();

			// In whole-subject mode the fixed label replaces the point and type names.
			if (flag) {
				practiceType.setText("所有知识点");
			} else {
				practiceType.setText(praticeBuffer.toString());
			}
		}

		Cursor cursor = null;
		// Every default query is distinct and ordered newest first. A point id of "***" filters by
		// bug type and subject, the bug type id "bugtype0000000001" filters by point alone, and
		// any other case filters by both bug type and point.
		if (sql == null) {
			// 查询表，形参：是否去重，表名，查询字段，查询条件，查询条件的值，分组子句，过滤子句，排序子句，分页查询限制
			if (!flag) {
				if ("***".equals(myApp.getPointId())) {
					cursor = sqliteDatabase.query(true, "bugs", new String[] {
							"*" }, "pk_bugtype=? and pk_subject=?",
							new String[] { myApp.getBugtypeId(),
									myApp.getSubjectId() }, null, null,
							"createtime desc", null);
				} else if ("bugtype0000000001".equals(myApp.getBugtypeId())) {
					cursor = sqliteDatabase.query(true, "bugs", new String[] {
							"*" }, "pk_kpoint=?",
							new String[] { myApp.getPointId() }, null, null,
							"createtime desc", null);
				} else {
					cursor = sqliteDatabase.query(true, "bugs", new String[] {
							"*" }, "pk_bugtype=? and pk_kpoint=?",
							new String[] { myApp.getBugtypeId(),
									myApp.getPointId() }, null, null,
							"createtime desc", null);
				}
			} else {
				cursor = sqliteDatabase.query(true, "bugs", new String[] { "*" },
						"pk_subject=?", new String[] { myApp.getSubjectId() },
						null, null, "createtime desc", null);
				// Puts MyApp's flag back to false after whole-subject mode has been used;
				// ReviewActivity reads it through MyApp.
				myApp.setFlag(false);
			}
		} else {
			// The stored string is run and then cleared, so it is used once and later creations
			// fall back to the default queries.
			cursor = sqliteDatabase.rawQuery(myApp.getSqlStr(), null);
			myApp.setSqlStr(null);
		}

		while (cursor.moveToNext()) {
			String bugtypeIdString = cursor.getString(cursor
					.getColumnIndex("pk_bugtype"));
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("practice_id",
					cursor.getString(cursor.getColumnIndex("pk_bug")));
			// Looks up the name of each row's bug type; the limit "0,1" means offset 0 and count
			// 1, so at most the earliest row by credate is read.
			Cursor typeCursor = sqliteDatabase.query(
					true,
					"bugtype",
					new String[] { "pk_bugtype", "name", "credate" },
					"pk_bugtype=?",
					new String[] { bugtypeIdString },
					null,
					null,
					"credate asc",
					"0,"
							+ "1"
					// 限定只返回一行符合条件的数据
			);

			while (typeCursor.moveToNext()) {
				map.put("practice_type",
						typeCursor.getString(typeCursor.getColumnIndex("name")));
			}

			// The image file is looked up by name in the app's private files directory; only rows
			// that name an image get a "practice_image" entry.
			if (cursor.getString(cursor.getColumnIndex("probImageName1")) != null) {
				Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(new File(
						getApplicationContext().getFilesDir()
								.getAbsolutePath()
								+ "/"
								+ cursor.getString(cursor
										.getColumnIndex("probImageName1")))));
				map.put("practice_image", bitmap);
			}
			
			map.put("creat_date",
					cursor.getString(cursor.getColumnIndex("createtime")));
			// A degree of "3" gives "难度：3星".
			map.put("practice_level", "难度："
					+ cursor.getString(cursor.getColumnIndex("degree")) + "星");
			// A null errorcount is shown as zero; "2" gives "错误次数2次".
			if (cursor.getString(cursor.getColumnIndex("errorcount")) != null) {
				map.put("error_number",
						"错误次数"
								+ cursor.getString(cursor
										.getColumnIndex("errorcount")) + "次");
			} else {
				map.put("error_number", "错误次数0次");
			}

			data.add(map);
			// The type cursor is closed on each pass, while the main cursor and the database stay
			// open until the loop ends.
			typeCursor.close();
		}

		cursor.close();
		sqliteDatabase.close();
		return data;
	}

	/**
	 * Opens the file Uri through the ContentResolver and decodes it. A missing file returns null,
	 * and BitmapFactory also gives null for data it cannot decode.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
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

	// 监听按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBtLeft:
			mSlidingMenu.showMenu(true);
			break;
		case R.id.add_error:
			// The image path lists are shared through MyApp, so paths left from an earlier entry
			// are cleared before a new one is added.
			myApp.getPracticeImageUri().clear();
			myApp.getAnswerImageUri().clear();
			startActivity(new Intent(MainActivity.this, AddEditActivity.class));
			break;
		case R.id.notes:
			startActivity(new Intent(MainActivity.this, NotesActivity.class));
			break;
		case R.id.reset:
			startActivity(new Intent(MainActivity.this, ResetActivity.class));
			break;
		case R.id.print:
			startActivity(new Intent(MainActivity.this, PrintActivity.class));
			break;
		case R.id.review:
			// The all-subject mode is handed on to ReviewActivity through MyApp.
			myApp.setFlag(flag);
			startActivity(new Intent(MainActivity.this, ReviewActivity.class));
			break;
		case R.id.error:
			// Restarted without the "flag" extra, so the new list is in scoped mode.
			startActivity(new Intent(MainActivity.this, MainActivity.class));
			finish();
			break;
		case R.id.practice:

			// 根据试题分类数量选择跳转页面
			int number = 0;
			// count(*) always returns one row; with at least one examClassify row the user goes to
			// TestDownloadActivity, otherwise to TestActivity.
			TestDB db = new TestDB(MainActivity.this, "mydb.db", null, 1);
			SQLiteDatabase data = db.getReadableDatabase();
			Cursor chiledCursor = data.rawQuery(
					"select count(*) total from examClassify", null);
			while (chiledCursor.moveToNext()) {
				number = chiledCursor.getInt(chiledCursor
						.getColumnIndex("total"));
			}
			chiledCursor.close();
			data.close();

			if (number > 0) {
				startActivity(new Intent(MainActivity.this,
						TestDownloadActivity.class));
			} else {
				startActivity(new Intent(MainActivity.this, TestActivity.class));
			}

			// The tab buttons finish this activity, so switching tabs replaces the current screen
			// instead of stacking it.
			finish();
			break;
		case R.id.news:
			startActivity(new Intent(MainActivity.this, NewActivity.class));
			finish();
			break;
		case R.id.answer_question:
			startActivity(new Intent(MainActivity.this,
					AnswerQuestionActivity.class));
			finish();
			break;
		case R.id.reseach_btn:
			// Stores the filtered SQL in MyApp for the restarted activity to run.
			search(this, myApp, flag, levelValue, dateValue, errorTypeValue,
					errorCountValue);
			// The activity is restarted, in the same mode, so initView runs the stored query.
			startActivity(new Intent(MainActivity.this, MainActivity.class).putExtra("flag", flag));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 按所选的难度、时间、错误类型和错误次数组成当前范围的检索语句交给 myApp，并保存检索记录。
	 * MainActivity 的搜索和 ReviewActivity 的复习都走这里。
	 */
	static void search(Context context, MyApp myApp, boolean flag,
			String levelValue, String dateValue, String errorTypeValue,
			String errorCountValue) {
		// Each fragment starts with "and" and no space and is placed right after the base
		// condition's closing quote. With flag true, subject S, level "3" and error count "4" the
		// result is: select * from bugs where pk_subject='S'and degree='3'and cast(errorcount as
		// integer)>3 ORDER BY createtime DESC.
		StringBuffer sqlPro = new StringBuffer();
		String sql;
		if (levelValue != null) {
			sqlPro.append("and degree='" + levelValue + "'");
		}

		if (dateValue != null) {
			// 1 means today only; 2, 3, 4 and 5 mean on or after 1, 7, 14 and 30 days ago. Any
			// other number adds no condition, and a non-numeric value throws
			// NumberFormatException.
			if (Integer.parseInt(dateValue) == 1) {
				sqlPro.append("and date(createtime)=date('now','-0 day','+0 year')");
			} else if (Integer.parseInt(dateValue) == 2) {
				sqlPro.append("and date(createtime)>=date('now','-1 day','+0 year')");
			} else if (Integer.parseInt(dateValue) == 3) {
				sqlPro.append("and date(createtime)>=date('now','-7 day','+0 year')");
			} else if (Integer.parseInt(dateValue) == 4) {
				sqlPro.append("and date(createtime)>=date('now','-14 day','+0 year')");
			} else if (Integer.parseInt(dateValue) == 5) {
				sqlPro.append("and date(createtime)>=date('now','-30 day','+0 year')");
			}
		}

		if (errorTypeValue != null) {
			sqlPro.append("and errortype='" + errorTypeValue + "'");
		}

		if (errorCountValue != null) {
			// Option 4 means more than 3 errors (3次以上), while options 1 to 3 match that
			// count exactly.
			if (Integer.parseInt(errorCountValue) == 4) {
				sqlPro.append("and cast(errorcount as integer)>3");
			} else {
				sqlPro.append("and errorcount='" + errorCountValue + "'");
			}
		}

		// The whole-subject flag wins first, then the bug type id "bugtype0000000001", which
		// filters by point alone; otherwise both bug type and point are required.
		if (flag) {
			sql = "select * from bugs where pk_subject='"
					+ myApp.getSubjectId() + "'" + sqlPro
					+ " ORDER BY createtime DESC";
		} else if ("bugtype0000000001".equals(myApp.getBugtypeId())) {
			sql = "select * from bugs where pk_kpoint='"
					+ myApp.getPointId() + "'" + sqlPro
					+ " ORDER BY createtime DESC";
		} else {
			sql = "select * from bugs where pk_bugtype='"
					+ myApp.getBugtypeId() + "' and pk_kpoint ='"
					+ myApp.getPointId() + "'" + sqlPro
					+ " ORDER BY createtime DESC";
		}
		// setData reads this string the next time the list is built and then clears it.
		myApp.setSqlStr(sql);

		TestDB helper = new TestDB(context, "mydb.db", null, 1);
		SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
		// 保存检索记录
		String insertSqlString = "insert into reviewRecord ('pk_reviewrecord','reviewdate','pk_kpoint','pk_bugtype'"
				+ ",'degree','errorcount','comms1','comms2') values(?,?,?,?,?,?,?,?)";
		// The key is a random UUID and the date is local time as "yyyy-MM-dd HH:mm:ss".
		// String.valueOf stores a null choice as the text "null"; comms1 gets the error type and
		// comms2 the date option.
		sqliteDatabase.execSQL(insertSqlString, new Object[] {
				UUID.randomUUID().toString(),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				String.valueOf(myApp.getPointId()),
				String.valueOf(myApp.getBugtypeId()),
				String.valueOf(levelValue), String.valueOf(errorCountValue),
				String.valueOf(errorTypeValue), String.valueOf(dateValue) });
		sqliteDatabase.close();
	}

	@Override
	public void onCheckedChanged(MyRadioGroup group, int checkedId) {
		// Maps the checked radio id to its option number. An id matching no branch leaves the
		// value as it was, and the values last only as long as this activity instance.
		switch (group.getId()) {
		case R.id.levelGroup:
			if (checkedId == R.id.level1) {
				levelValue = "1";
			} else if (checkedId == R.id.level2) {
				levelValue = "2";
			} else if (checkedId == R.id.level3) {
				levelValue = "3";
			} else if (checkedId == R.id.level4) {
				levelValue = "4";
			} else if (checkedId == R.id.level5) {
				levelValue = "5";
			}
			break;
		case R.id.dateGroup:
			if (checkedId == R.id.date1) {
				dateValue = "1";
			} else if (checkedId == R.id.date2) {
				dateValue = "2";
			} else if (checkedId == R.id.date3) {
				dateValue = "3";
			} else if (checkedId == R.id.date4) {
				dateValue = "4";
			} else if (checkedId == R.id.date5) {
				dateValue = "5";
			}
			break;
		case R.id.errorTypeGroup:
			if (checkedId == R.id.errorType1) {
				errorTypeValue = "1";
			} else if (checkedId == R.id.errorType2) {
				errorTypeValue = "2";
			} else if (checkedId == R.id.errorType3) {
				errorTypeValue = "3";
			}
			break;
		case R.id.errorCountGroup:
			if (checkedId == R.id.errorCount1) {
				errorCountValue = "1";
			} else if (checkedId == R.id.errorCount2) {
				errorCountValue = "2";
			} else if (checkedId == R.id.errorCount3) {
				errorCountValue = "3";
			} else if (checkedId == R.id.errorCount4) {
				errorCountValue = "4";
			}
			break;

		default:
			break;
		}
	}
}
