/*
 * Side menu for downloading past exam papers: a single fixed group whose children are the rows of
 * the local examClassify table, sorted by name and read through TestDB. When that table is empty,
 * one placeholder child is shown instead. Tapping a child starts TestDownloadActivity with the
 * exam id and name read from that row's views.
 */
package com.example.education.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.education.MyApp;
import com.example.education.R;
import com.example.education.TestDownloadActivity;
import com.example.education.adapter.IdeasExpandableListAdapter;
import com.example.education.db.TestDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 真题下载标题左侧
 */
public class TestDownloadLeftFragment extends Fragment implements View.OnClickListener{
	private View view;
	private ExpandableListView left_menu_listView;  //左侧菜单样式
	private List<Map<String, String>> groupList = new ArrayList<Map<String, String>>(); //一级列表数组
	private List<List<Map<String, String>>> chiledList = new ArrayList<List<Map<String, String>>>();//二级列表数组

	private ExpandableListView left_popup_list;  //悬浮窗左侧菜单样式
	private List<Map<String, String>> groupPoint = new ArrayList<Map<String, String>>(); //一级列表数组
	private List<List<Map<String, String>>> chiledPoint = new ArrayList<List<Map<String, String>>>();//二级列表数组

	private TextView allPoint;
	private MyApp myApp;
	private ListView lv_right_fragment;
	private PopupWindow popupWindow;
	private IdeasExpandableListAdapter adapter;
	private LayoutInflater mInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the main menu's layout; only left_menu_listView is looked up in it.
		View view = inflater.inflate(R.layout.main_left_fragment, container,false);

		initView(view);

		return view;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(getActivity());
	}


	/**
	 * 初始化界面
	 * @param view
	 */
	private void initView(View view){

		left_menu_listView = (ExpandableListView) view.findViewById(R.id.left_menu_listView);
		myApp = (MyApp) view.getContext().getApplicationContext();

		
		initDate(view.getContext());
		// Built after initDate so the adapter receives lists that are already filled.
		adapter = new IdeasExpandableListAdapter(view.getContext(), groupList, chiledList);
		left_menu_listView.setAdapter(adapter);

		// initDate always adds exactly one group, so index 0 exists even when examClassify is
		// empty.
		left_menu_listView.expandGroup(0);
		left_menu_listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Both values come from the row's chiled_id and chiled_name views, not from the
				// list data.
				TextView examId_view = (TextView) v.findViewById(R.id.chiled_id);
				TextView examName_view = (TextView) v.findViewById(R.id.chiled_name);
				String examId = examId_view.getText().toString();
				String examName = examName_view.getText().toString();
				
				Intent intent = new Intent();
				intent.putExtra("examId", examId);
				intent.putExtra("examName", examName);
				intent.setClass(getActivity(), TestDownloadActivity.class);
				getActivity().startActivity(intent);
				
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
		TestDB dbHelper = new TestDB(con, "mydb.db", null, 1);
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
		// One fixed label; the loop gives it groupId (0 + 1) + "" = "1".
		String[] group = new String[]{"真题"};
		for (int i = 0; i < group.length; i++) {
			Map<String, String> groupMap = new HashMap<String, String>();// 一级数组
			groupMap.put("groupName", group[i]);
			groupMap.put("groupId", (i+1)+"");
			groupList.add(groupMap);  
		}
		
		List<Map<String, String>> chiled = new ArrayList<Map<String, String>>();
		// select * must return name and pk_exam columns; for a missing column getColumnIndex gives
		// -1 and getString fails.
		Cursor chiledCursor = sqliteDatabase.rawQuery("select * from examClassify order by name asc", null);
		while (chiledCursor.moveToNext()) {
			
			Map<String, String> chiledMap = new HashMap<String, String>();
			chiledMap.put("chiledName", chiledCursor.getString(chiledCursor
					.getColumnIndex("name")));
			chiledMap.put("chiledId", chiledCursor.getString(chiledCursor
					.getColumnIndex("pk_exam")));
			chiled.add(chiledMap);
		}
		// With no rows, a placeholder with fixed id "0001" is added; tapping it still starts
		// TestDownloadActivity with "0001" and the placeholder text as examId and examName.
		if(chiled.size() < 1){
			Map<String, String> chiledMap = new HashMap<String, String>();
			chiledMap.put("chiledName", "还未下载真题");
			chiledMap.put("chiledId", "0001");
			chiled.add(chiledMap);
		}
		// The one group gets its rows once, placeholder or not.
		chiledList.add(chiled);
		chiledCursor.close();
		// Closed after the cursor, since both use this connection.
		sqliteDatabase.close();
	}
	
}
