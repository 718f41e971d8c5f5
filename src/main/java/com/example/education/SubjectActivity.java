/*
 * Lets the user browse and maintain three linked levels of records in the SQLite database
 * "mydb.db": subject rows for the id from myApp.getClassId() (matched against pk_grade), kpoint
 * rows under a subject, and bugtype rows under a kpoint. Each level has a name field that opens a
 * dropdown PopupWindow, plus edit, add and delete controls, all routed through one onClick switch.
 * A pick flows downward: choosing a subject loads its points into pointList and blanks the lower
 * picks, and choosing a point loads its types into bugtypeList. setData then feeds those cached
 * lists to the dropdown. A delete first counts rows in the bugs table that refer to the item and
 * is refused unless that count is zero.
 */
package com.example.education;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.education.db.TestDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The *_id TextViews hold the keys of the current picks and are the state every query reads, so
 * writing a key there is what makes later queries target that record; the *_name views show the
 * labels and open the dropdowns.
 */
@SuppressLint("NewApi") public class SubjectActivity extends Activity implements OnClickListener{
	private Button result;
	private  TextView subject_id;
	private  TextView subject_name;
	private  TextView subject_edit;
	private  TextView subject_add;
	private  TextView subject_del;
	private  TextView point_id;
	private  TextView point_name;
	private  TextView point_edit;
	private  TextView point_add;
	private  TextView point_del;
	private  TextView bugtype_id;
	private  TextView bugtype_name;
	private  TextView bugtype_edit;
	private  TextView bugtype_add;
	private  TextView bugtype_del;
	private MyApp myApp;
	private PopupWindow popupWindow;
	/**
	 * Row list inside the popup; it is replaced each time the popup content is inflated again.
	 */
	private ListView login_list;
	/**
	 * Holds the last result of setData; for the point and type dropdowns it is the same object as
	 * pointList or bugtypeList, so clearing either of those also empties it.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Points of the picked subject as maps with "item_info" (name) and "item_id" (pk_kpoint);
	 * stays null until a subject is picked or added, and is reloaded after each point add, edit
	 * and delete.
	 */
	private ArrayList<HashMap<String, Object>> pointList;
	/**
	 * Types of the picked point, same map shape with pk_bugtype as "item_id"; null until a point
	 * is picked or added.
	 */
	private ArrayList<HashMap<String, Object>> bugtypeList;
	private View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject);
		// Must follow setContentView, because initView looks the views up in that layout.
		initView();
	}

	/**
	 * Caches the views and makes this activity the listener for the button, the three name fields
	 * and the nine edit/add/delete controls; the id views get no listener because they only hold
	 * keys.
	 */
	private void initView() {
		myApp=(MyApp) getApplication();
		result=(Button) findViewById(R.id.result);
		subject_id=(TextView) findViewById(R.id.subject_id);
		subject_name=(TextView) findViewById(R.id.subject_name);
		subject_edit=(TextView) findViewById(R.id.subject_edit);
		subject_add=(TextView) findViewById(R.id.subject_add);
		subject_del=(TextView) findViewById(R.id.subject_del);
		point_id=(TextView) findViewById(R.id.point_id);
		point_name=(TextView) findViewById(R.id.point_name);
		point_edit=(TextView) findViewById(R.id.point_edit);
		point_add=(TextView) findViewById(R.id.point_add);
		point_del=(TextView) findViewById(R.id.point_del);
		bugtype_id=(TextView) findViewById(R.id.bugtype_id);
		bugtype_name=(TextView) findViewById(R.id.bugtype_name);
		bugtype_edit=(TextView) findViewById(R.id.bugtype_edit);
		bugtype_add=(TextView) findViewById(R.id.bugtype_add);
		bugtype_del=(TextView) findViewById(R.id.bugtype_del);
		result.setOnClickListener(this);
		subject_name.setOnClickListener(this);
		subject_edit.setOnClickListener(this);
		subject_add.setOnClickListener(this);
		subject_del.setOnClickListener(this);
		point_name.setOnClickListener(this);
		point_edit.setOnClickListener(this);
		point_add.setOnClickListener(this);
		point_del.setOnClickListener(this);
		bugtype_name.setOnClickListener(this);
		bugtype_edit.setOnClickListener(this);
		bugtype_add.setOnClickListener(this);
		bugtype_del.setOnClickListener(this);
		
	}
    /**
     * Builds the popup only while popupWindow is null; each onClick path that opens a dropdown
     * sets it to null first, so the list is always rebuilt from current data for the field that
     * was tapped.
     */
    private void showWindow(final View parent) {
   	 if (popupWindow == null) {

            // 加载自定义布局
      LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
      view = layoutInflater.inflate(R.layout.login_list, null); 
      login_list=(ListView) view.findViewById(R.id.login_list);
      //设置列表适配器  
      SimpleAdapter adapter=new SimpleAdapter(this, setData(parent.getId()), R.layout.login_list_item, 
		  new String[]{"item_info","item_id"}, new int[]{R.id.item_info,R.id.item_id});
      login_list.setAdapter(adapter);     
            // Fixed width of 500 pixels, height wraps the list.
            popupWindow = new PopupWindow(view, 500, LayoutParams.WRAP_CONTENT);
        }
   	 
        // Focusable plus outside-touchable with a background drawable set is the usual PopupWindow
        // setup that lets a touch outside or the back key close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true); 
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
        // Drops the list just below the tapped name field with no offset.
        popupWindow.showAsDropDown(parent, 0, 0);
        // The handler captures parent, so which branch runs depends on the field that opened this
        // popup, not on the row's content.
        login_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent1, View view, int position,long id) {
				// The database is opened even for a type pick, which needs no query; it is closed
				// after the popup is dismissed.
				TestDB helper = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
				SQLiteDatabase dbTest = helper.getReadableDatabase(); //数据库基本工具类
				//判断选中的是哪个，并给相应的控件设置值
				if(parent.getId()==R.id.subject_name){
					subject_id.setText(((TextView)view.findViewById(R.id.item_id)).getText().toString());
					subject_name.setText(((TextView)view.findViewById(R.id.item_info)).getText().toString());
					point_id.setText(null);
					point_name.setText(null);
					bugtype_id.setText(null);
					bugtype_name.setText(null);
					// No point of the new subject is picked yet, so the last point's types are dropped.
					if(bugtypeList!=null){
						bugtypeList.clear();
					}
					if(subject_id.getText().toString()!=null){
						pointList=new ArrayList<HashMap<String, Object>>();
						// Distinct query of the subject's points ordered by sort; the sort values
						// are four-digit zero-padded text (e.g. "0002" before "0010"), so text
						// order matches number order.
						Cursor cursor=dbTest.query(true,"kpoint",new String[]{"pk_kpoint","pk_subject","name","sort"},
								"pk_subject=?",new String[]{subject_id.getText().toString()},null,null,"sort asc",null);
						// Each row becomes a map with the same two keys the adapter expects, so
						// pointList can be handed straight to a later dropdown.
						while (cursor.moveToNext()) {
	                		HashMap<String, Object> map = new HashMap<String, Object>();
	                		map.put("item_info",cursor.getString(cursor.getColumnIndex("name"))); 
	                		map.put("item_id",cursor.getString(cursor.getColumnIndex("pk_kpoint")));
		                    pointList.add(map);
		                }
						cursor.close();
					}else{
						new AlertDialog.Builder(SubjectActivity.this).setTitle("提示信息！").setMessage("请先选择科目！")
						.setPositiveButton("确定", null).setNegativeButton("取消",null).show();
					}
				}else if(parent.getId()==R.id.point_name){
					// Point pick: records the point and blanks only the type pick; the subject
					// pick stays.
					point_id.setText(((TextView)view.findViewById(R.id.item_id)).getText().toString());
					point_name.setText(((TextView)view.findViewById(R.id.item_info)).getText().toString());
					bugtype_id.setText(null);
					bugtype_name.setText(null);
					if(point_id.getText().toString()!=null){
						bugtypeList=new ArrayList<HashMap<String, Object>>();
						// Types come back ordered by credate, which is written as "yyyy-MM-dd
						// HH:mm:ss" text, so text order is creation order.
						Cursor cursor=dbTest.query(true,"bugtype",new String[]{"pk_bugtype","pk_kpoint","name","credate"},
								"pk_kpoint=?",new String[]{point_id.getText().toString()},null,null,"credate asc",null);
						while (cursor.moveToNext()) {
	                		HashMap<String, Object> map = new HashMap<String, Object>();
	                		map.put("item_info",cursor.getString(cursor.getColumnIndex("name"))); 
	                		map.put("item_id",cursor.getString(cursor.getColumnIndex("pk_bugtype")));
	                		bugtypeList.add(map);
		                }
						cursor.close();
					}else{
						new AlertDialog.Builder(SubjectActivity.this).setTitle("提示信息！").setMessage("请先选择科目！")
						.setPositiveButton("确定", null).setNegativeButton("取消",null).show();
					}
				}else{
					// Type pick is the lowest level, so it only records the key and label.
					bugtype_id.setText(((TextView)view.findViewById(R.id.item_id)).getText().toString());
					bugtype_name.setText(((TextView)view.findViewById(R.id.item_info)).getText().toString());
				}
				// Closes the dropdown after any pick.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				dbTest.close();
			}
		});
   }
   //给ListView适配器组装数据 
   private ArrayList<HashMap<String, Object>> setData(int flagId) {
	   // Returns the rows for the dropdown of the field with this id; only the subject case
	   // queries, while the point and type cases return the cached list, which is null-safe
	   // because list starts as a new empty list.
	   TestDB helper = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
	   SQLiteDatabase dbTest = helper.getReadableDatabase(); //数据库基本工具类
       // A fresh empty list is the result when the cache is null or the id matches no case, and
       // callers treat size 0 as nothing to show.
       list=new ArrayList<HashMap<String, Object>>();
       if(flagId==R.id.subject_name){
    	   Cursor cursor = dbTest.query(true,"subject",new String[]{"pk_subject","pk_grade","name"},
         		"pk_grade=?",new String[]{myApp.getClassId()},null,null,"pk_subject asc",null); //按年级查询，并以科目主键排序
           while (cursor.moveToNext()) {
        		HashMap<String, Object> map = new HashMap<String, Object>();
        		map.put("item_info",cursor.getString(cursor.getColumnIndex("name"))); 
        		map.put("item_id",cursor.getString(cursor.getColumnIndex("pk_subject")));
	            list.add(map);
	        }
           cursor.close();
       }else if(flagId==R.id.point_name){
    	   if(pointList!=null){
    		  // Returns the very same list object, so later clears of pointList empty this result
    		  // too.
    		  list=pointList;  
    	   }
       }else if(flagId==R.id.bugtype_name){
    	   if(bugtypeList!=null){
    		   list=bugtypeList; 
    	   }
       }
       dbTest.close();
       return list;
   }
	
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
		case R.id.result:
			// The result button simply closes the activity.
			finish();
		break;
		case R.id.subject_name:
			// setData is called here for the size check and again inside showWindow to fill the
			// adapter; with no rows a prompt dialog is shown instead of an empty popup.
			if(setData(v.getId()).size()>0){
				// Forces showWindow to inflate a new popup with current data.
				popupWindow=null;
				showWindow(v);
			}else{
				new AlertDialog.Builder(SubjectActivity.this).setTitle("该年级还未添加科目，请添加！")
				.setPositiveButton("确定", null).show();	
			}
		break;
		case R.id.subject_edit: 
			// An empty label means no subject is picked, so there is nothing to edit.
			if(subject_name.getText().toString()==null||"".equals(subject_name.getText().toString())){
				new AlertDialog.Builder(SubjectActivity.this).setTitle("请选择更改的科目")
				.setPositiveButton("确定", null).show();	
			}else{
				// Dialog field is prefilled with the current name so the user edits it in place.
				final EditText dialogEditText=new EditText(SubjectActivity.this);
				dialogEditText.setText(subject_name.getText().toString());
				new AlertDialog.Builder(SubjectActivity.this).setTitle("科目编辑！").setView(dialogEditText)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
				TestDB helper = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
				SQLiteDatabase db = helper.getWritableDatabase();
				// Targets the row by the key held in subject_id; the trimmed new name is bound as
				// the parameter.
				String sql = "update subject set name=? where pk_subject='"+subject_id.getText().toString().trim()+"';";
				db.execSQL(sql, new Object[]{dialogEditText.getText().toString().trim()});
				db.close();
				// Only the label is updated here; the subject dropdown re-queries the table on its
				// next open, so it shows the new name anyway.
				subject_name.setText(dialogEditText.getText().toString().trim());
				}
				}).setNegativeButton("取消",null).show();
			}	
		break;
		// Adding a subject also inserts a first kpoint row for it, then makes the new subject the
		// current pick with its points loaded, so the point dropdown is never empty right after an
		// add.
		case R.id.subject_add: {
			final EditText dialogEditText=new EditText(SubjectActivity.this);
			new AlertDialog.Builder(SubjectActivity.this).setTitle("提示信息").setView(dialogEditText)
			.setPositiveButton("保存",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
			TestDB insertDB = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
			SQLiteDatabase db = insertDB.getReadableDatabase();
			// Keys are the current time to the second, e.g. a save at 14:05:09 gives a key ending
			// in "140509".
			String uuid=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			// The new subject is tied to the current grade id and stored with display set to '1'.
			String sql = "insert into subject ('pk_subject','pk_grade','name','display') values('"+uuid+"','"+myApp.getClassId()+"',?,'1')";
			db.execSQL(sql, new Object[]{dialogEditText.getText().toString()});
			db.close();
			// The default point gets its own time-based key; it is written to a different table
			// than the subject key.
			String uuid2=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			TestDB insertDB2 = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
			SQLiteDatabase db2 = insertDB2.getReadableDatabase();
			// The default point starts at sort "0001", the same start value point_add uses for a
			// subject with no points.
			String sql2 = "insert into kpoint ('pk_kpoint','pk_parent','pk_subject','name','level','sort') values('"
					+uuid2+"','~','"+uuid+"','知识点一','1','0001')";	
			db2.execSQL(sql2);
			db2.close();                      //同时添加一个知识点
			subject_name.setText(dialogEditText.getText().toString());
			// Storing the new key makes later point queries and adds target this subject.
			subject_id.setText(uuid);
			point_name.setText(null);
			point_id.setText(null);
			bugtype_name.setText(null);
			bugtype_id.setText(null);
			TestDB helper = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
			SQLiteDatabase dbTest = helper.getReadableDatabase();
			// Reload of the points, which at this moment holds just the default point inserted
			// above.
			pointList=new ArrayList<HashMap<String, Object>>();
			Cursor cursor=dbTest.query(true,"kpoint",new String[]{"pk_kpoint","pk_subject","name","sort"},
					"pk_subject=?",new String[]{subject_id.getText().toString()},null,null,"sort asc",null);
			while (cursor.moveToNext()) {
        		HashMap<String, Object> map = new HashMap<String, Object>();
        		map.put("item_info",cursor.getString(cursor.getColumnIndex("name"))); 
        		map.put("item_id",cursor.getString(cursor.getColumnIndex("pk_kpoint")));
	            pointList.add(map);
	        }
			cursor.close();
			dbTest.close();
			// No point is picked after the add, so the cached types are cleared.
			if(bugtypeList!=null){
				bugtypeList.clear();
			}
			}}).setNegativeButton("取消", null).show();
		break;
		}
		case R.id.subject_del:
			// An empty label means no subject is picked, so there is nothing to delete.
			if(subject_name.getText().toString()==null||"".equals(subject_name.getText().toString())){
				new AlertDialog.Builder(SubjectActivity.this).setTitle("请选择科目!")
				.setPositiveButton("确定", null).show();	
			}else{
			TestDB helper1 = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
		    SQLiteDatabase dbTest1=helper1.getReadableDatabase();
		    // Counts bugs rows that reference this subject; the confirm dialog is offered only
		    // when that count is zero.
		    Cursor cursor=dbTest1.query(true,"bugs", new String[] {"pk_bug","pk_subject"},
		    	       "pk_subject=?",new String[]{subject_id.getText().toString().trim()}, null, null, null,null);
		    int number=cursor.getCount();
		    cursor.close();
		    dbTest1.close();
		    if(number<1){
		    	new AlertDialog.Builder(SubjectActivity.this).setTitle("提示信息").setMessage("确定删除？")
		    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					TestDB helper = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
					SQLiteDatabase db = helper.getReadableDatabase();
					// Deletes the subject row by the key in subject_id.
					db.delete("subject","pk_subject=?", new String[] {subject_id.getText().toString().trim()});
					db.close();
					// Blanks all picks and empties both caches, so every dropdown below the
					// subject level shows its empty prompt next time.
					subject_name.setText(null);
					subject_id.setText(null);
					point_name.setText(null);
					point_id.setText(null);
					bugtype_name.setText(null);
					bugtype_id.setText(null);
					if(pointList!=null){
						pointList.clear();
					}
					if(bugtypeList!=null){
						bugtypeList.clear();
					}
					}}).setNegativeButton("取消",null).show();	
		    }else{
		    	new AlertDialog.Builder(SubjectActivity.this).setTitle("该科目下还有未删除的错题，请先删除错题后在操作!")
		    	.setPositiveButton("确定", null).show();	
		    }	 
			}	
		break;
		case R.id.point_name:
			// Point dropdown uses only the cached pointList; it is empty when no subject is picked
			// yet, so the prompt dialog appears.
			if(setData(v.getId()).size()>0){
				popupWindow=null;
				showWindow(v);
			}else{
				new AlertDialog.Builder(SubjectActivity.this).setTitle("该科目还未添加知识点，请添加！")
				.setPositiveButton("确定", null).show();	
			}
		break;
		case R.id.point_edit:
			// Nothing to edit until a point is picked.
			if(point_name.getText().toString()==null||"".equals(point_name.getText().toString())){
				new AlertDialog.Builder(SubjectActivity.this).setTitle("请选择更改的知识点")
				.setPositiveButton("确定", null).show();	
			}else{
				final EditText dialogEditText=new EditText(SubjectActivity.this);
				dialogEditText.setText(point_name.getText().toString());
				new AlertDialog.Builder(SubjectActivity.this).setTitle("知识点编辑！").setView(dialogEditText)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
				TestDB helper = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
				SQLiteDatabase db = helper.getWritableDatabase();
				// Renames by the key in point_id, then reloads the subject's points so the
				// dropdown shows the new name.
				String sql = "update kpoint set name=? where pk_kpoint='"+point_id.getText().toString().trim()+"';";
				db.execSQL(sql, new Object[]{dialogEditText.getText().toString().trim()});
				pointList=new ArrayList<HashMap<String, Object>>();
				Cursor cursor=db.query(true,"kpoint",new String[]{"pk_kpoint","pk_subject","name","sort"},
						"pk_subject=?",new String[]{subject_id.getText().toString()},null,null,"sort asc",null);
				while (cursor.moveToNext()) {
            		HashMap<String, Object> map = new HashMap<String, Object>();
            		map.put("item_info",cursor.getString(cursor.getColumnIndex("name"))); 
            		map.put("item_id",cursor.getString(cursor.getColumnIndex("pk_kpoint")));
     	            pointList.add(map);
     	        }
				cursor.close();
				db.close();
				point_name.setText(dialogEditText.getText().toString().trim());
				}
				}).setNegativeButton("取消",null).show();
			}	
		break;
		case R.id.point_add:
			// A point belongs to the picked subject, so one must be picked first.
			if("".equals(subject_id.getText().toString().trim())){
				new AlertDialog.Builder(SubjectActivity.this).setTitle("请先选择科目！")
				.setPositiveButton("确定", null).show();
				break;
			}
			// Named apart from the other dialog fields because this one is declared at case level,
			// where all cases of the switch share one scope.
			final EditText dialogEditText1=new EditText(SubjectActivity.this);
			new AlertDialog.Builder(SubjectActivity.this).setTitle("提示信息").setView(dialogEditText1)
			.setPositiveButton("保存",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
			TestDB helper = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
			SQLiteDatabase db = helper.getReadableDatabase();
			int number=0;
			// Fetches the highest sort of the subject's points; "0,1" limits the result to one
			// row, and number stays 0 when the subject has none.
			Cursor cursor=db.query(true,"kpoint",new String[]{"pk_kpoint","sort"},"pk_subject=?", new String[]{subject_id.getText().toString().trim()},
					null,null,"sort desc","0,1");  //以sort降序排序并且取前一个
			while(cursor.moveToNext()){
				// A sort value that is not an integer string makes parseInt throw a
				// NumberFormatException here.
				number=Integer.parseInt(cursor.getString(cursor.getColumnIndex("sort")));
			}
			cursor.close();
			String uuid=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			// Next sort is the max plus one, padded to four digits: max "0007" gives 8 and "0008",
			// max "0009" gives 10 and "0010"; values of four or more digits are written unpadded.
			if(number!=0){		
			number++;
			String sort="";
			if(String.valueOf(number).trim().length()==1){
			sort="000"+number;	
			}else if(String.valueOf(number).trim().length()==2){
			sort="00"+number;
			}else if(String.valueOf(number).trim().length()==3){
			sort="0"+number;
			}else {
			sort=String.valueOf(number).trim();
			}
			String sql = "insert into kpoint ('pk_kpoint','pk_parent','pk_subject','name','level','sort') values('"
					+uuid+"','~','"+subject_id.getText().toString().trim()+"',?,'1','"+sort+"')";	
			db.execSQL(sql, new Object[]{dialogEditText1.getText().toString().trim()});
			}else{
			String sql = "insert into kpoint ('pk_kpoint','pk_parent','pk_subject','name','level','sort') values('"
					+uuid+"','~','"+subject_id.getText().toString().trim()+"',?,'1','0001')";	
			db.execSQL(sql, new Object[]{dialogEditText1.getText().toString().trim()});
			}
			db.close();
			// The new point becomes the current pick and any type pick is blanked.
			point_name.setText(dialogEditText1.getText().toString().trim());
			point_id.setText(uuid);
			bugtype_name.setText(null);
			bugtype_id.setText(null);
			TestDB helper1 = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
			SQLiteDatabase db1 = helper1.getReadableDatabase();
			String bugtypeId=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			// A first bugtype row is added under the new point with credate set to now, so its
			// type dropdown has a row at once.
			String sql2 = "insert into bugtype ('pk_bugtype','pk_kpoint','name','credate') values('"+bugtypeId+"','"+uuid+"','题型一','"+
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+"')";
			db1.execSQL(sql2);
			db1.close();
			//给知识点和题型重新赋值
			TestDB helper2 = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
			SQLiteDatabase db2 = helper2.getReadableDatabase();
			// Reloads the subject's points, now including the new one.
			pointList=new ArrayList<HashMap<String, Object>>();
			Cursor cursor1=db2.query(true,"kpoint",new String[]{"pk_kpoint","pk_subject","name","sort"},
					"pk_subject=?",new String[]{subject_id.getText().toString()},null,null,"sort asc",null);
			while (cursor1.moveToNext()) {
        		HashMap<String, Object> map = new HashMap<String, Object>();
        		map.put("item_info",cursor1.getString(cursor1.getColumnIndex("name"))); 
        		map.put("item_id",cursor1.getString(cursor1.getColumnIndex("pk_kpoint")));
 	            pointList.add(map);
 	        }
			cursor1.close();
			// Loads the types of the new point, which at this moment is just the default row.
			bugtypeList=new ArrayList<HashMap<String, Object>>();
			Cursor cursor2=db2.query(true,"bugtype",new String[]{"pk_bugtype","pk_kpoint","name","credate"},
					"pk_kpoint=?",new String[]{uuid},null,null,"credate asc",null);
			while (cursor2.moveToNext()) {
        		HashMap<String, Object> map = new HashMap<String, Object>();
        		map.put("item_info",cursor2.getString(cursor2.getColumnIndex("name"))); 
        		map.put("item_id",cursor2.getString(cursor2.getColumnIndex("pk_bugtype")));
 	            bugtypeList.add(map);
 	        }
			cursor2.close();
			db2.close();
			}}).setNegativeButton("取消",null).show();
		break;
		case R.id.point_del:
			// Nothing to delete until a point is picked.
			if(point_name.getText().toString()==null||"".equals(point_name.getText().toString())){
				new AlertDialog.Builder(SubjectActivity.this).setTitle("请选择知识点!")
				.setPositiveButton("确定", null).show();	
			}else{
			TestDB helper3 = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
			SQLiteDatabase dbTest2=helper3.getReadableDatabase();			
			// Counts bugs rows referencing this point; deletion is offered only when none remain.
			Cursor cursor3=dbTest2.query(true,"bugs", new String[]{"pk_bug","pk_kpoint"}, "pk_kpoint=?",
					new String[]{point_id.getText().toString().trim()},null, null, null,null);
			int number2=cursor3.getCount();
			cursor3.close();
			dbTest2.close();
			if(number2<1){
		    new AlertDialog.Builder(SubjectActivity.this).setTitle("提示信息").setMessage("确定删除？")
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
				TestDB helper4 = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
				SQLiteDatabase db3 = helper4.getReadableDatabase();
				// Deletes the point and reloads the subject's remaining points on the same open
				// database.
				db3.delete("kpoint","pk_kpoint=?", new String[] {point_id.getText().toString().trim()});
				pointList=new ArrayList<HashMap<String, Object>>();
				Cursor cursor4=db3.query(true,"kpoint",new String[]{"pk_kpoint","pk_subject","name","sort"},
						"pk_subject=?",new String[]{subject_id.getText().toString()},null,null,"sort asc",null);
				while (cursor4.moveToNext()) {
            		HashMap<String, Object> map = new HashMap<String, Object>();
            		map.put("item_info",cursor4.getString(cursor4.getColumnIndex("name"))); 
            		map.put("item_id",cursor4.getString(cursor4.getColumnIndex("pk_kpoint")));
     	            pointList.add(map);
     	        }
				cursor4.close();
				db3.close();
				// The deleted point was the pick, so the point and type picks and the type cache
				// are cleared.
				point_name.setText(null);
				point_id.setText(null);
				bugtype_name.setText(null);
				bugtype_id.setText(null);
				if(bugtypeList!=null){
					bugtypeList.clear();
				}
				}}).setNegativeButton("取消",null).show();	
			}else{
		    	new AlertDialog.Builder(SubjectActivity.this).setTitle("该知识点下还有未删除的错题，请先删除错题后在操作!")
		    	.setPositiveButton("确定", null).show();	
		    }	 
			}	
		break;
		case R.id.bugtype_name:
			// Type dropdown uses only the cached bugtypeList, which is empty or null until a point
			// is picked or added.
			if(setData(v.getId()).size()>0){
				popupWindow=null;
				showWindow(v);
			}else{
				new AlertDialog.Builder(SubjectActivity.this).setTitle("该知识点还未添加题型，请添加！")
				.setPositiveButton("确定", null).show();	
			}
		break;
		case R.id.bugtype_edit:
			// Nothing to edit until a type is picked.
			if(bugtype_name.getText().toString()==null||"".equals(bugtype_name.getText().toString())){
				new AlertDialog.Builder(SubjectActivity.this).setTitle("请选择更改的题型！")
				.setPositiveButton("确定", null).show();	
			}else{
				final EditText dialogEditText=new EditText(SubjectActivity.this);
				dialogEditText.setText(bugtype_name.getText().toString());
				new AlertDialog.Builder(SubjectActivity.this).setTitle("题型编辑！").setView(dialogEditText)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
				TestDB helper = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
				SQLiteDatabase db = helper.getWritableDatabase();
				// Renames by the key in bugtype_id, then reloads the point's types so the dropdown
				// shows the new name.
				String sql = "update bugtype set name=? where pk_bugtype='"+
						bugtype_id.getText().toString().trim()+"';";
				db.execSQL(sql, new Object[]{dialogEditText.getText().toString().trim()});
				bugtypeList=new ArrayList<HashMap<String, Object>>();
				Cursor cursor=db.query(true,"bugtype",new String[]{"pk_bugtype","pk_kpoint","name","credate"},
						"pk_kpoint=?",new String[]{point_id.getText().toString()},null,null,"credate asc",null);
				while (cursor.moveToNext()) {
            		HashMap<String, Object> map = new HashMap<String, Object>();
            		map.put("item_info",cursor.getString(cursor.getColumnIndex("name"))); 
            		map.put("item_id",cursor.getString(cursor.getColumnIndex("pk_bugtype")));
     	            bugtypeList.add(map);
     	        }
				cursor.close();
				db.close();
				bugtype_name.setText(dialogEditText.getText().toString().trim());
				}
				}).setNegativeButton("取消",null).show();
			}	
		break;
		case R.id.bugtype_add:
			// A type belongs to the picked point, so one must be picked first.
			if("".equals(point_id.getText().toString().trim())){
				new AlertDialog.Builder(SubjectActivity.this).setTitle("请先选择知识点！")
				.setPositiveButton("确定", null).show();
				break;
			}
			// Named apart from the other dialog fields for the same shared-scope reason as
			// dialogEditText1.
			final EditText dialogEditText2=new EditText(SubjectActivity.this);			
			new AlertDialog.Builder(SubjectActivity.this).setTitle("提示信息").setView(dialogEditText2)
			.setPositiveButton("保存",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
			// A blank name returns without any insert; the button still closes the dialog.
			if(dialogEditText2.getText()==null||"".equals(dialogEditText2.getText().toString().trim())){
				return;
			}else{
			TestDB inserDB = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
			SQLiteDatabase dbSql = inserDB.getReadableDatabase();
			// Key from the current second; credate below uses the same clock in "yyyy-MM-dd
			// HH:mm:ss" form, which keeps the type list in creation order.
			String bugtypeId=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String sql = "insert into bugtype ('pk_bugtype','pk_kpoint','name','credate') values('"+bugtypeId+"','"+
					point_id.getText().toString().trim()+"',?,'"+
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+"')";
			dbSql.execSQL(sql, new Object[]{dialogEditText2.getText().toString().trim()});
			// Reloads the point's types so the new one appears in the dropdown.
			bugtypeList=new ArrayList<HashMap<String, Object>>();
			Cursor cursor=dbSql.query(true,"bugtype",new String[]{"pk_bugtype","pk_kpoint","name","credate"},
					"pk_kpoint=?",new String[]{point_id.getText().toString().trim()},null,null,"credate asc",null);
			while (cursor.moveToNext()) {
        		HashMap<String, Object> map = new HashMap<String, Object>();
        		map.put("item_info",cursor.getString(cursor.getColumnIndex("name"))); 
        		map.put("item_id",cursor.getString(cursor.getColumnIndex("pk_bugtype")));
 	            bugtypeList.add(map);
 	        }
			cursor.close();
			dbSql.close();
			// The new type becomes the current type pick.
			bugtype_name.setText(dialogEditText2.getText().toString().trim());
			bugtype_id.setText(bugtypeId);
			}}
			}).setNegativeButton("取消", null).show();
		break;
		case R.id.bugtype_del:
			// Nothing to delete until a type is picked.
			if(bugtype_name.getText().toString()==null||"".equals(bugtype_name.getText().toString())){
				new AlertDialog.Builder(SubjectActivity.this).setTitle("请选择题型!")
				.setPositiveButton("确定", null).show();	
			}else{
			TestDB helper5 = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
			SQLiteDatabase dbTest3=helper5.getReadableDatabase();			
			// Counts bugs rows referencing this type; deletion is offered only when none remain.
			Cursor cursor5=dbTest3.query(true,"bugs", new String[]{"pk_bug","pk_bugtype"}, "pk_bugtype=?",
					new String[]{bugtype_id.getText().toString().trim()},null, null, null,null);
			int number3=cursor5.getCount();
			cursor5.close();
			dbTest3.close();
			if(number3<1){
		    new AlertDialog.Builder(SubjectActivity.this).setTitle("提示信息").setMessage("确定删除？")
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
				TestDB helper6 = new TestDB(SubjectActivity.this,"mydb.db", null, 1);
				SQLiteDatabase db4 = helper6.getReadableDatabase();
				// Deletes the type, reloads the point's remaining types and blanks the type pick.
				db4.delete("bugtype","pk_bugtype=?", new String[] {bugtype_id.getText().toString().trim()});
				bugtypeList=new ArrayList<HashMap<String, Object>>();
				Cursor cursor6=db4.query(true,"bugtype",new String[]{"pk_bugtype","pk_kpoint","name","credate"},
						"pk_kpoint=?",new String[]{point_id.getText().toString()},null,null,"credate asc",null);
				while (cursor6.moveToNext()) {
            		HashMap<String, Object> map = new HashMap<String, Object>();
            		map.put("item_info",cursor6.getString(cursor6.getColumnIndex("name"))); 
            		map.put("item_id",cursor6.getString(cursor6.getColumnIndex("pk_bugtype")));
     	            bugtypeList.add(map);
     	        }
				cursor6.close();
				db4.close();			
				bugtype_name.setText(null);
				bugtype_id.setText(null);
				}}).setNegativeButton("取消",null).show();	
			}else{
		    	new AlertDialog.Builder(SubjectActivity.this).setTitle("该题型下还有未删除的错题，请先删除错题后在操作！")
		    	.setPositiveButton("确定", null).show();	
		    }	
			}
		break;
		}
	}
}
