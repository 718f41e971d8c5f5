/*
 * Collects review filters from four radio groups (level, time, type and error count) and hands
 * them to MainActivity.search together with MyApp's flag. It then opens MainActivity and finishes
 * itself. Groups left unchecked pass null.
 */
package com.example.education;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

/**
 * 复习：按难度、时间、错误类型和错误次数检索错题
 */
public class ReviewActivity extends Activity implements View.OnClickListener {

	private Button result; //返回
	private Button search_btn; //复习
	private RadioGroup search_level, search_time, search_type, search_error;
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review);
		myApp = (MyApp) getApplication();
		initView();
	}

	private void initView() {
		result = (Button) findViewById(R.id.search_result);
		search_btn = (Button) findViewById(R.id.search_btn);
		search_level = (RadioGroup) findViewById(R.id.search_level);
		search_time = (RadioGroup) findViewById(R.id.search_time);
		search_type = (RadioGroup) findViewById(R.id.search_type);
		search_error = (RadioGroup) findViewById(R.id.search_error);

		result.setOnClickListener(this);
		search_btn.setOnClickListener(this);
	}

	// 选中按钮的 tag 为 "1".."5"，未选为 null
	private String getValue(RadioGroup group) {
		int checkedId = group.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when no button in the group is checked.
		if (checkedId == -1) {
			return null;
		}
		// The tag is read from the checked button itself and cast, so each button's tag must be a
		// String.
		return (String) findViewById(checkedId).getTag();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_result:
			finish();
			break;
		case R.id.search_btn:
			// search runs before MainActivity starts, and the same flag goes to both;
			// booleanValue() needs getFlag() to be non-null.
			MainActivity.search(this, myApp, myApp.getFlag(), getValue(search_level),
					getValue(search_time), getValue(search_type), getValue(search_error));
			startActivity(new Intent(ReviewActivity.this, MainActivity.class).putExtra("flag", myApp.getFlag().booleanValue()));
			finish();
			break;
		default:
			break;
		}
	}
}
