/*
 * Serves as the menu screen for the answer-question tab: it highlights its own button, and each
 * menu button opens another screen and finishes this one. Before opening anything, the practice
 * button counts the rows in examClassify and picks TestDownloadActivity when any exist, otherwise
 * TestActivity.
 */
package com.example.education;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.education.db.TestDB;

public class AnswerQuestionActivity extends Activity implements View.OnClickListener{
	private Button error,practice,news,answer_question;
	private MyApp myApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_question_main);
		initView();
	}
	private void initView() {
		myApp = (MyApp)getApplication();
		error = (Button)findViewById(R.id.error);
		practice = (Button)findViewById(R.id.practice);
		news = (Button)findViewById(R.id.news);
		answer_question = (Button)findViewById(R.id.answer_question);
		answer_question.setBackgroundResource(R.drawable.menu_bg_selected);
		error.setOnClickListener(this);
		practice.setOnClickListener(this);
		news.setOnClickListener(this);
		answer_question.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error:
			startActivity(new Intent(this,MainActivity.class));
			finish();
			break;
		case R.id.practice:
			int number = 0;
			TestDB helper = new TestDB(AnswerQuestionActivity.this, "mydb.db", null, 1);
			SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
			// count(*) returns a single row aliased as total, so the loop reads it once, and
			// number is 0 only when the table is empty.
			Cursor chiledCursor1 = sqliteDatabase.rawQuery("select count(*) total from examClassify", null);
			while(chiledCursor1.moveToNext()){
				number = chiledCursor1.getInt(chiledCursor1.getColumnIndex("total"));
			}
			chiledCursor1.close();
			sqliteDatabase.close();
			if(number>0){
				startActivity(new Intent(this,TestDownloadActivity.class));
			}else{
				startActivity(new Intent(this,TestActivity.class));
			}
			finish();
			break;
		case R.id.news:
			startActivity(new Intent(this,NewActivity.class));
			finish();
			break;
		case R.id.answer_question:
			// Choosing this tab again starts a fresh instance of this screen and finishes the
			// current one.
			startActivity(new Intent(this,AnswerQuestionActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
