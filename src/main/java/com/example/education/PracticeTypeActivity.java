/*
 * Shows a fixed list of grade categories in a ListView and routes four buttons through one click
 * handler. onCreate inflates the layout and calls initView, which binds the buttons and hands the
 * rows from setData to a SimpleAdapter; the back button closes the screen and the add button opens
 * an input dialog.
 */
package com.example.education;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PracticeTypeActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Rows for the adapter; each map holds one category name under the key item_info.
	 */
	private ArrayList<HashMap<String, Object>> list;// 分类列表数据
	private Button result;// 返回按钮
	private Button add_type;// 添加按钮
	private Button del_type;// 删除按钮
	private Button save_type;// 保存按钮
	private ListView practice_type_list;// 分类列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_type);
		initView();
	}

	//初始化控件资源
	private void initView() {
		result = (Button) findViewById(R.id.result);
		add_type = (Button) findViewById(R.id.add_type);
		del_type = (Button) findViewById(R.id.del_type);
		save_type = (Button) findViewById(R.id.save_type);
		result.setOnClickListener(this);
		add_type.setOnClickListener(this);
		del_type.setOnClickListener(this);
		save_type.setOnClickListener(this);
		// The adapter built below maps each row's item_info key to the item_info view of
		// subject_list_item, pairing the key array and the id array by position.
		practice_type_list = (ListView) findViewById(R.id.practice_type_list);
		// 调用适配器获取分类列表
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, setData(),
				R.layout.subject_list_item, new String[] { "item_info" },
				new int[] { R.id.item_info });
		practice_type_list.setAdapter(simpleAdapter);
	}

	//点击响应事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result:
			finish();
			break;
		// Both dialog buttons get a null listener, so either one only dismisses the dialog.
		case R.id.add_type:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入")
					.setIcon(android.R.drawable.ic_dialog_info).setView(new EditText(this))
					.setPositiveButton("确定", null)
					.setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	//设置ListView数据
	private ArrayList<HashMap<String, Object>> setData() {
		String[] typeName = new String[] { "一年级", "二年级", "三年级", "四年级", "五年级","初中年级"};
		// The list is replaced on every call, so the rows are always the six names in array order.
		list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < typeName.length; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("item_info", typeName[i]);
			list.add(hashMap);
		}
		return list;
	}

}
