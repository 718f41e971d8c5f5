/*
 * Builds the main screen's side menu from the local SQLite database opened through TestDB: each
 * grade with display = "1" is a group, and that grade's subjects are its children. Tapping a
 * subject stores its grade and subject ids in the shared MyApp object. It then reloads that
 * subject's knowledge points and their bug types into groupPoint/chiledPoint and opens a freshly
 * built popup over them. Tapping a popup row, or the popup's all-points label, writes point and
 * bug type ids into MyApp and starts MainActivity. showWindow inflates with the mInflater set in
 * onCreate, which the fragment lifecycle runs before onCreateView.
 */
package com.example.education.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.education.MainActivity;
import com.example.education.MyApp;
import com.example.education.R;
import com.example.education.adapter.IdeasExpandableListAdapter;
import com.example.education.db.TestDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页面左侧侧滑加载的界面
 */
public class MainLeftFragment extends Fragment implements View.OnClickListener{
	private View view;
	private ExpandableListView left_menu_listView;  //左侧菜单样式
	/**
	 * Filled once by initDate and handed together to IdeasExpandableListAdapter; entry i of
	 * chiledList holds the subjects of the grade at entry i of groupList.
	 */
	private List<Map<String, String>> groupList = new ArrayList<Map<String, String>>(); //一级列表数组
	private List<List<Map<String, String>>> chiledList = new ArrayList<List<Map<String, String>>>();//二级列表数组

	private ExpandableListView left_popup_list;  //悬浮窗左侧菜单样式
	/**
	 * The popup adapter is built over these same list objects, so initDateType clears and refills
	 * them in place instead of replacing them.
	 */
	private List<Map<String, String>> groupPoint = new ArrayList<Map<String, String>>(); //一级列表数组
	private List<List<Map<String, String>>> chiledPoint = new ArrayList<List<Map<String, String>>>();//二级列表数组

	private TextView allPoint;
	private MyApp myApp;
	private ListView lv_right_fragment;
	/**
	 * Set back to null before each showWindow call from the menu, so every subject tap builds a
	 * new popup and a new adapter over the refreshed point lists.
	 */
	private PopupWindow popupWindow;
	private IdeasExpandableListAdapter adapter;


	private LayoutInflater mInflater;  //表示将一个布局的xml实例化为一个view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_left_fragment, container,false);

		initView(view);

		return view;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Kept for showWindow, which inflates the popup layout without a parent container.
		mInflater = LayoutInflater.from(getActivity());
	}



	private ImageView dImageView;
	/**
	 * 初始化界面
	 * @param view
	 */
	private void initView(View view){
		dImageView = (ImageView) view.findViewById(R.id.logo_image);
		left_menu_listView = (ExpandableListView) view.findViewById(R.id.left_menu_listView);
		
		myApp = (MyApp) view.getContext().getApplicationContext();
		
		// The lists must be filled before setAdapter so the first layout already shows the grades.
		initDate(view.getContext());
		adapter = new IdeasExpandableListAdapter(view.getContext(), groupList, chiledList);
		left_menu_listView.setAdapter(adapter);
		
		// Opens the first grade; this expects initDate to have found at least one grade row.
		left_menu_listView.expandGroup(0);
		left_menu_listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The subject id comes from the tapped row's chiled_id view, not from the list
				// data.
				TextView chiled_id = (TextView) v.findViewById(R.id.chiled_id);
				String subjectId = chiled_id.getText().toString();
				TestDB dbHelper = new TestDB(v.getContext(), "mydb.db", null, 1);
				SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
				// If several rows match, the ids of the last one stay in MyApp; if none match,
				// MyApp keeps the ids it had before.
				Cursor cursor = sqliteDatabase.query(true, "subject",
						new String[] {"pk_subject","pk_grade" }, "pk_subject=?",
						new String[] { subjectId }, null, null, null, null);
				while(cursor.moveToNext()){
					myApp.setClassId(cursor.getString(cursor.getColumnIndex("pk_grade")));  //classId 取 pk_grade
					myApp.setSubjectId(cursor.getString(cursor.getColumnIndex("pk_subject")));
					
					myApp.getSubjectId();
				}
				cursor.close();
				sqliteDatabase.close();
				// Uses the id read from the row, so the popup lists follow the tapped subject even
				// when no subject row matched.
				initDateType(v.getContext(),subjectId);
				
				// The old popup is closed and dropped so showWindow takes its build branch instead
				// of reshowing a popup holding the previous subject's adapter.
				if(popupWindow!= null){
					popupWindow.dismiss();
				}
				popupWindow = null;
				showWindow(v);
				 
				// Returning false leaves the click to ExpandableListView's default handling.
				return false;
			}
		});
		
	}

	@Override
	public void onClick(View v) {
	}

	
	/**
	 * 初始化平行二级控件
	 */
	private void initDate(Context con) {
		// Collects grade ids in the same order as groupList, so the second loop appends child
		// lists in matching order.
		List<String> groupId = new ArrayList<String>();
		TestDB dbHelper = new TestDB(con, "mydb.db", null, 1);
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = sqliteDatabase.query(true, "grade",
				new String[] { "pk_grade", "name" }, "display=?",
				new String[] { "1" }, null, null, "pk_grade asc", null);
		while (cursor.moveToNext()) {

			Map<String, String> groupMap = new HashMap<String, String>();// 一级数组
			groupMap.put("groupName",
					cursor.getString(cursor.getColumnIndex("name")));
			groupMap.put("groupId",
					cursor.getString(cursor.getColumnIndex("pk_grade")));
			groupList.add(groupMap);  
			groupId.add(cursor.getString(cursor.getColumnIndex("pk_grade")));
		}
		for (int i = 0; i < groupId.size(); i++) {
			List<Map<String, String>> chiled = new ArrayList<Map<String, String>>();
			// Subjects of one grade sorted by name; a grade with no subjects still gets an empty
			// list, which keeps the indices of the two lists aligned.
			Cursor chiledCursor = sqliteDatabase.query(true, "subject",
					new String[] { "pk_subject", "name" }, "pk_grade=?",
					new String[] { groupId.get(i).toString() }, null, null,
					"name asc", null);
			while (chiledCursor.moveToNext()) {
				Map<String, String> chiledMap = new HashMap<String, String>();
				chiledMap.put("chiledName", chiledCursor.getString(chiledCursor
						.getColumnIndex("name")));
				chiledMap.put("chiledId", chiledCursor.getString(chiledCursor
						.getColumnIndex("pk_subject")));
				chiled.add(chiledMap);
			}

			chiledList.add(chiled);
			chiledCursor.close();
		}
		cursor.close();
		// Closed only after every child cursor is done, since all of them run on this connection.
		sqliteDatabase.close();
	}
	
	/**
	 * 初始化考点控件
	 * @param con
	 * @param pk_subject
	 */
	private void initDateType(Context con,String pk_subject){
		// Without clearing, each tap would append the new subject's points after the previous
		// subject's.
		groupPoint.clear(); 
		chiledPoint.clear();
		List<String> groupId = new ArrayList<String>();
		TestDB dbHelper = new TestDB(con, "mydb.db", null, 1);
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
		// Points of the tapped subject in ascending sort order; their ids drive the child queries
		// below.
		Cursor cursor = sqliteDatabase.query(true, "kpoint",
				new String[] { "pk_kpoint", "name", "sort" }, "pk_subject=?",
				new String[] { pk_subject }, null, null, "sort asc", null);
		while (cursor.moveToNext()) {
			Map<String, String> groupMap = new HashMap<String, String>();// 一级数组
			groupMap.put("groupName", cursor.getString(cursor.getColumnIndex("name")));
			groupMap.put("groupId", cursor.getString(cursor.getColumnIndex("pk_kpoint")));
			groupPoint.add(groupMap);
			groupId.add(cursor.getString(cursor.getColumnIndex("pk_kpoint")));
		}
		// For each point, bug types from two queries ordered by credate go into one child list,
		// the first query's rows ahead of the point's own rows.
		for (int i = 0; i < groupId.size(); i++) {
			List<Map<String, String>> chiled = new ArrayList<Map<String, String>>();
			Cursor chiled_cursor = sqliteDatabase.query(true, "bugtype",
					new String[] { "pk_bugtype", "name", "credate" }, "pk_kpoint=?",
					new String[] { "***" }, null, null, "credate asc", null);
			while (chiled_cursor.moveToNext()) {
				Map<String, String> chiledMap = new HashMap<String, String>();
				chiledMap.put("chiledName", chiled_cursor.getString(chiled_cursor.getColumnIndex("name")));
				chiledMap.put("chiledId", chiled_cursor.getString(chiled_cursor.getColumnIndex("pk_bugtype")));
				chiled.add(chiledMap);
			}	
			Cursor chiledCursor = sqliteDatabase.query(true, "bugtype",
					new String[] { "pk_bugtype", "name", "credate" }, "pk_kpoint=?",
					new String[] { groupId.get(i).toString() }, null, null, "credate asc", null);
			while (chiledCursor.moveToNext()) {
				Map<String, String> chiledMap = new HashMap<String, String>();
				chiledMap.put("chiledName", chiledCursor.getString(chiledCursor.getColumnIndex("name")));
				chiledMap.put("chiledId", chiledCursor.getString(chiledCursor.getColumnIndex("pk_bugtype")));
				chiled.add(chiledMap);
			}
			// One list per point even when empty, so chiledPoint stays aligned with groupPoint.
			chiledPoint.add(chiled);
			chiledCursor.close();
			chiled_cursor.close();
		}
		cursor.close();
		sqliteDatabase.close();
	}

	private void showWindow(View parent){
		// The popup is built only when the field is null; the menu listener nulls it before
		// calling here.
		if (popupWindow == null) {
			//加载悬浮窗布局
	        view = mInflater.inflate(R.layout.left_menu_popup, null);
			left_popup_list = (ExpandableListView) view.findViewById(R.id.left_popup_list);
			allPoint = (TextView) view.findViewById(R.id.popup_allPoint);
			allPoint.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TestDB dbHelper = new TestDB(getActivity(), "mydb.db", null, 1);
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					// If MyApp holds no subject id, poitId stays null, the bug type step is
					// skipped and only the activity start runs.
					String poitId = null,bugtypeId = null;; 
					if(myApp.getSubjectId() != null){
						// Limit "0,1" keeps at most the first point by sort; with no points, null
						// is stored as the point id.
						Cursor cursor2 = db.query(true, "kpoint", new String[]{"pk_kpoint","sort"}, "pk_subject=?", new String[]{myApp.getSubjectId()}, null, null, "sort asc", "0,1"); 
						while (cursor2.moveToNext()) {
							poitId = cursor2.getString(cursor2.getColumnIndex("pk_kpoint"));
						}
						cursor2.close();
						myApp.setPointId(poitId);
					}
					if(poitId != null){
						// Runs only once a point was found; the limit keeps the earliest row by
						// credate, and null is stored when nothing matches.
						Cursor cursor3 = db.query(true, "bugtype", new String[]{"pk_bugtype","pk_kpoint","name","credate"}, "pk_kpoint=?", new String[]{"***"}, null, null, "credate asc", "0,1");
						while (cursor3.moveToNext()) {
							bugtypeId = cursor3.getString(cursor3.getColumnIndex("pk_bugtype"));
						}
						cursor3.close();
						myApp.setBugtypeId(bugtypeId);
					}
					db.close();
			  
					Intent intent = new Intent();
					// Unlike the popup-row path, which sets MyApp's flag to false and adds no
					// extra, this start carries a true "flag" extra.
					intent.putExtra("flag", true);
					intent.setClass(getActivity(), MainActivity.class);
					getActivity().startActivity(intent);
				}
			});
			// Reassigns the shared adapter field, so from here on it points at the point lists;
			// the popup row listener reads groups through this field.
			adapter = new IdeasExpandableListAdapter(view.getContext(), groupPoint, chiledPoint);
			left_popup_list.setAdapter(adapter);
			
			// Width 350 and height 500, in pixels.
			popupWindow = new PopupWindow(view, 350,
					500); 
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);		
		// A background drawable is what lets the outside-touchable setting dismiss the popup on
		// older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Placed at x = 301, y = 150 from the top-left of the window that holds parent.
		popupWindow.showAtLocation(parent,
				Gravity.LEFT | Gravity.TOP, 301, 150);
		// Reattached on every show, replacing the listener from the last show.
		left_popup_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				TextView chiledPointid_view = (TextView) v.findViewById(R.id.chiled_id);
				String bugtypeId = chiledPointid_view.getText().toString();
				
				// The point id comes from the group's map through the popup adapter, while the bug
				// type id comes from the row's view.
				Map<String, String> groupView = (Map<String, String>) adapter.getGroup(groupPosition);  
				myApp.setPointId(groupView.get("groupId"));
				
				TestDB dbHelper = new TestDB(v.getContext(), "mydb.db", null, 1);
				SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
				// If no bug type row matches, MyApp keeps its old bug type id even though the
				// point id was already updated.
				Cursor cursor = sqliteDatabase.query(true, "bugtype",
						new String[] {"pk_bugtype","pk_kpoint" }, "pk_bugtype=?",
						new String[] { bugtypeId }, null, null, null, null);
				while(cursor.moveToNext()){
					myApp.setBugtypeId(cursor.getString(cursor.getColumnIndex("pk_bugtype")));
				}
				cursor.close();
				sqliteDatabase.close();
				
				if(popupWindow != null){
					popupWindow.dismiss();
				}
				// Cleared before starting MainActivity; the all-points path sends a true "flag"
				// extra instead.
				myApp.setFlag(false);
		  
				Intent intent = new Intent();
				intent.setClass(getActivity(), MainActivity.class);
				getActivity().startActivity(intent);
				return false;
			}
		});
			
	}
	
	
}
