/*
 * Lets the user choose a year, school, class, qibie and subject for a paper search, each from a
 * drop-down popup anchored under the matching name field. initView points all five name TextViews
 * at one shared listener, which throws away any previous popup and calls showWindow. showWindow
 * asks setData for the clicked field's fixed option list, wraps it in a ListView inside a
 * PopupWindow, and writes the tapped row's text back into that same field. The clicked view's id
 * is the only key: setData and the row click handler both branch on it, and any id they don't
 * match is treated as subject. Both buttons simply close the activity.
 */
package com.example.education;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 试卷搜索
 */
public class TestSearchActivity extends Activity {

	private TextView year_id,year_name,school_id,school_name,class_id,class_name,qibie_id,qibie_name;

	private TextView subject_id,subject_name;

	private Button search_btn,search_result;

	/** 存放列表信息 */
	private ArrayList<HashMap<String, Object>> list;

	/** 用来定义弹出窗口的对象 */
	private PopupWindow popupWindow;

	/** 弹出层列表 */
	private ListView login_list;

	/** 弹出层视图 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView(){
		setContentView(R.layout.test_search);

		// Pins the activity window to the right edge; the changed params only take effect once
		// they are passed back through setAttributes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.RIGHT;
		getWindow().setAttributes(lp);

		year_id = (TextView) findViewById(R.id.year_id);
		year_name = (TextView) findViewById(R.id.year_name);
		school_id = (TextView) findViewById(R.id.school_id);
		school_name = (TextView) findViewById(R.id.school_name);
		class_id = (TextView) findViewById(R.id.class_id);
		class_name = (TextView) findViewById(R.id.class_name);
		qibie_id = (TextView) findViewById(R.id.qibie_id);
		qibie_name = (TextView) findViewById(R.id.qibie_name);

		subject_id = (TextView) findViewById(R.id.subject_id);
		subject_name = (TextView) findViewById(R.id.subject_name);

		search_btn = (Button) findViewById(R.id.search_btn);
		search_result = (Button) findViewById(R.id.search_result);

		View.OnClickListener clickListener =  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the popup makes showWindow inflate a new one on every click, so the
				// list always holds the options of the field just clicked rather than those of an
				// earlier field.
				popupWindow = null;
				showWindow(v);
			}
		};

		year_name.setOnClickListener(clickListener);
		school_name.setOnClickListener(clickListener);
		class_name.setOnClickListener(clickListener);
		qibie_name.setOnClickListener(clickListener);
		subject_name.setOnClickListener(clickListener);

		// Both buttons only call finish(); nothing chosen here is handed to another screen by this
		// class.
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}


	/**
	 * parent is the clicked name field; its id selects both the data loaded into the list and the
	 * TextView that receives the chosen row.
	 */
	private void showWindow(final View parent) {
		if (popupWindow == null) {
			// 获取自定义布局文件login_list.xml的视图
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.login_list, null);
			login_list = (ListView) view.findViewById(R.id.login_list);
			// 设置自定义Adapter
			SimpleAdapter simpleAdapter = new SimpleAdapter(this,setData(parent.getId()),R.layout.login_list_item,
					new String[] {"item_info"},new int[]{R.id.item_info});
			login_list.setAdapter(simpleAdapter);
			// 创建一个PopupWindow, 其中：
			// 第一个参数是用来设置弹出窗口的布局
			// 第二个和第三个参数是弹出窗口的宽度和高度
			popupWindow = new PopupWindow(view,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// The popup is made focusable and outside-touchable and given a non-null background, so a
		// tap outside it closes it.
		popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		popupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 获取屏幕宽度的四分之一
		WindowManager windowManager=(WindowManager) getSystemService(WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth()/4;
		// Drops the popup below the clicked field, shifted 100 pixels to the right with no
		// vertical offset.
		popupWindow.showAsDropDown(parent, 100,0); // 在parent下方偏移显示
		// 设置listView点击事件
		login_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position,long id) {

				if(parent.getId() == R.id.year_name){
					year_name.setText(((TextView) view.findViewById(R.id.item_info)).getText().toString());
				}else if(parent.getId() == R.id.school_name){
					school_name.setText(((TextView) view.findViewById(R.id.item_info)).getText().toString());
				}else if(parent.getId() == R.id.class_name){
					class_name.setText(((TextView) view.findViewById(R.id.item_info)).getText().toString());
				}else if(parent.getId() == R.id.qibie_name){
					qibie_name.setText(((TextView) view.findViewById(R.id.item_info)).getText().toString());
				}else{
					subject_name.setText(((TextView) view.findViewById(R.id.item_info)).getText().toString());
				}

				// Closing the popup after a pick means the next field click starts from a fresh
				// window.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Builds a new list for the given field id and also stores it in list. For example,
	 * R.id.class_name yields six maps, the first being {item_info=一年级}. Any id that is not
	 * matched, including subject_name, yields the subject options. The item_info key must match
	 * the from-key given to the SimpleAdapter.
	 */
	private ArrayList<HashMap<String, Object>> setData(int flagId) {
		String[] yearStr = {"2010","2011","2012","2013","2014"};
		String[] schoolStr = {"昌平学校","北师大","海淀小学","西城小学"};
		String[] classStr = {"一年级","二年级","三年级","四年级","五年级","初中年级"};
		String[] qibieStr = {"期中考试","期末考试","联赛试题"};
		String[] subjectStr = {"奥数","英语","语文","物理"};

		list = new ArrayList<HashMap<String, Object>>();

		if (flagId == R.id.year_name) {
			for (int i = 0; i < yearStr.length; i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("item_info", yearStr[i]);
				list.add(hashMap);
			}
		} else if (flagId == R.id.school_name) {
			for (int i = 0; i < schoolStr.length; i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("item_info", schoolStr[i]);
				list.add(hashMap);
			}
		}else if (flagId == R.id.class_name) {
			for (int i = 0; i < classStr.length; i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("item_info", classStr[i]);
				list.add(hashMap);
			}
		}else if (flagId == R.id.qibie_name) {
			for (int i = 0; i < qibieStr.length; i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("item_info", qibieStr[i]);
				list.add(hashMap);
			}
		} else{
			for (int i = 0; i < subjectStr.length; i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("item_info", subjectStr[i]);
				list.add(hashMap);
			}
		}
		return list;
	}


}
