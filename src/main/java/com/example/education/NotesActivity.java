/*
 * Lists the saved review records as notes, each row showing a running number with the review date
 * and a one-line summary. The summary joins the knowledge-point and error-type names looked up by
 * key with text labels for difficulty, error count and error category. Tapping a row does nothing,
 * and tapping the result view closes the screen.
 */
package com.example.education;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.education.db.TestDB;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 笔记
 */
public class NotesActivity extends Activity {
	private ListView notes_list;
	private ArrayList<HashMap<String, Object>> list;
	private TextView result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes);
		initView();
	}

	private void initView() {
		notes_list = (ListView) this.findViewById(R.id.notes_list);	
		result = (TextView) this.findViewById(R.id.result);	
		// setData runs here, so the list is built once when the screen is created and is not
		// refreshed later.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, this
				.setData(), R.layout.notes_list_item, new String[] {
						"notes_date", "notes_info" }, new int[] {
						R.id.notes_date, R.id.notes_info });
		notes_list.setAdapter(simpleAdapter);
		notes_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});
		result.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	/**
	 * Reads every reviewRecord row and, for each, runs two extra lookups on the same open database
	 * before building that row's summary text.
	 */
	private ArrayList<HashMap<String, Object>> setData() {
		list = new ArrayList<HashMap<String, Object>>();
		TestDB helper = new TestDB(this, "mydb.db", null, 1);
		SQLiteDatabase sqliteDatabase = helper.getReadableDatabase(); // 得到数据库
		Cursor reviewCursor = sqliteDatabase.rawQuery(
				"select * from reviewRecord", null);
		StringBuffer prames=new StringBuffer(); 
		int i=1;
		while(reviewCursor.moveToNext()){
			// The buffer is reused, so it is emptied at the start of each record to keep the
			// previous summary out.
			if(prames.length()>0){
				prames.delete(0, prames.length());
			}
			 HashMap<String, Object> hashMap = new HashMap<String, Object>();
			 hashMap.put("notes_date",i+".   "+reviewCursor.getString(reviewCursor
							.getColumnIndex("reviewdate")));
			 // A matching kpoint or bugtype row adds its name followed by four spaces; a key with
			 // no match adds nothing.
			 Cursor kpointCursor = sqliteDatabase.rawQuery("select * from kpoint where pk_kpoint=?",new String[]{
					 reviewCursor.getString(reviewCursor.getColumnIndex("pk_kpoint"))});
			 while(kpointCursor.moveToNext()){
				 prames.append(kpointCursor.getString(kpointCursor
							.getColumnIndex("name"))+"    ");
			 }
			 kpointCursor.close();
			 Cursor bugtypeCursor=sqliteDatabase.rawQuery("select * from bugtype where pk_bugtype=?",new String[]{
					 reviewCursor.getString(reviewCursor.getColumnIndex("pk_bugtype"))});
			 while(bugtypeCursor.moveToNext()){
				 prames.append(bugtypeCursor.getString(bugtypeCursor
							.getColumnIndex("name"))+"    ");
			 }
			 bugtypeCursor.close();
			 // The stored text "null" means no difficulty filter was chosen; otherwise the value
			 // is shown with 星 after it.
			 if("null".equals(reviewCursor.getString(reviewCursor
							.getColumnIndex("degree")))){
				 prames.append("难度：全部难度"+"     ");
			 }else{
				 prames.append("难度："+reviewCursor.getString(reviewCursor
									.getColumnIndex("degree"))+"星"+"     ");
			 }
			 // Error count "null" shows all counts, "4" shows 3次以上, and any other value is shown
			 // with 次 after it.
			 if("null".equals(reviewCursor.getString(reviewCursor
						.getColumnIndex("errorcount")))){
				 prames.append("错误次数：全部次数"+"      ");
			 }else if("4".equals(reviewCursor.getString(reviewCursor
						.getColumnIndex("errorcount")))){
				 prames.append("错误次数：3次以上"+"      ");
			 }else{
				 prames.append("错误次数："+reviewCursor.getString(reviewCursor
								.getColumnIndex("errorcount"))+"次"+"      ");
			 }
			 // An empty or "null" comms1 shows all categories; the values 1, 2 and 3 map to three
			 // labels, any other integer adds no label, and text that is not a number makes
			 // parseInt throw out of setData.
			 if("null".equals(reviewCursor.getString(reviewCursor
						.getColumnIndex("comms1")))||"".equals(reviewCursor.getString(reviewCursor
								.getColumnIndex("comms1")))){
				 prames.append("错误类型：全部");
			 }else {
				 if(Integer.parseInt(reviewCursor.getString(reviewCursor
						 .getColumnIndex("comms1")))==1){
					 prames.append("错误类型：难题");
				 }
				 if(Integer.parseInt(reviewCursor.getString(reviewCursor
						 .getColumnIndex("comms1")))==2){
					 prames.append("错误类型：易错题");
				 }
				 if(Integer.parseInt(reviewCursor.getString(reviewCursor
						 .getColumnIndex("comms1")))==3){
					 prames.append("错误类型：错题");
				 }
			 }
			 i++;
			 // For example, degree "3", errorcount "4" and comms1 "2" give "难度：3星     错误次数：3次以上
			 // 错误类型：易错题" after the looked-up names.
			 hashMap.put("notes_info",prames.toString());
			 list.add(hashMap);
		}
		reviewCursor.close();
		sqliteDatabase.close();
		return list;
	}
}
