/*
 * Shows how many wrong-question records each subject of one grade has, plus their sum. initView
 * first finds the grade, from MyApp.getClassId() or else from the perInfo table. It then walks
 * that grade's subjects in pk_subject order and runs one count over bugs for each subject. The
 * back button only finishes the activity.
 */
package com.example.education;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.education.db.TestDB;

import java.util.ArrayList;

/**
 * 统计次数：本年级各学科的错题数
 */
public class CountActivity extends Activity implements View.OnClickListener {

	private Button result; //返回
	private ListView count_list;
	private TextView count_total; //合计
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.count);
		myApp = (MyApp) getApplication();
		initView();
	}

	private void initView() {
		result = (Button) findViewById(R.id.result);
		count_list = (ListView) findViewById(R.id.count_list);
		count_total = (TextView) findViewById(R.id.count_total);

		ArrayList<String> list = new ArrayList<String>();
		int total = 0;
		TestDB helper = new TestDB(this, "mydb.db", null, 1);
		SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
		String grade = myApp.getClassId();
		// With no class id in MyApp, the grade comes from perInfo; the loop keeps the last row's
		// value, and an empty table leaves it null.
		if (grade == null) {
			Cursor perCursor = sqliteDatabase.rawQuery("select * from perInfo", null);
			while (perCursor.moveToNext()) {
				grade = perCursor.getString(perCursor.getColumnIndex("grade"));
			}
			perCursor.close();
		}
		// A grade that is still null skips every query, so the list stays empty and the total
		// shows 0.
		if (grade != null) {
			Cursor subjectCursor = sqliteDatabase.rawQuery(
					"select * from subject where pk_grade=? order by pk_subject asc",
					new String[] { grade });
			while (subjectCursor.moveToNext()) {
				Cursor countCursor = sqliteDatabase.rawQuery(
						"select count(*) total from bugs where pk_subject=?",
						new String[] { subjectCursor.getString(subjectCursor.getColumnIndex("pk_subject")) });
				// count(*) yields exactly one row, so the inner loop sets number once; the 0 is
				// only a default.
				int number = 0;
				while (countCursor.moveToNext()) {
					number = countCursor.getInt(countCursor.getColumnIndex("total"));
				}
				countCursor.close();
				// Running sum for the total label: subjects with 3 and 5 bugs rows give 3, then 8.
				total += number;
				list.add(subjectCursor.getString(subjectCursor.getColumnIndex("name")) + "：" + number + "题");
			}
			subjectCursor.close();
		}
		// The database is closed before the adapter is built, since every row is already copied
		// into list as a string.
		sqliteDatabase.close();

		count_list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list));
		count_total.setText("合计：" + total + "题");
		result.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result:
			finish();
			break;
		default:
			break;
		}
	}
}
