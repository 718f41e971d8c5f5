/*
 * Displays the installed version name of this app's own package, with a back button that finishes
 * the activity.
 */
package com.example.education;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 最新版本
 */
public class NewVersoinActivity extends Activity implements View.OnClickListener {

	private Button result; //返回
	private TextView version_name; //当前版本

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_versoin);
		initView();
	}

	private void initView() {
		result = (Button) findViewById(R.id.result);
		version_name = (TextView) findViewById(R.id.version_name);
		// Looks up the app's own package; if getPackageInfo throws NameNotFoundException, the
		// trace is printed and the label keeps its layout text.
		try {
			version_name.setText("当前版本："
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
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
