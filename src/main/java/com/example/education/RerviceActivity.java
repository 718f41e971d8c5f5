/*
 * A service screen with a back button and a button that opens the dialer with a fixed support
 * number.
 */
package com.example.education;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 系统服务
 */
public class RerviceActivity extends Activity implements View.OnClickListener {

	private Button result; //返回
	private Button phone_btn; //拨打客服电话

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);
		initView();
	}

	private void initView() {
		result = (Button) findViewById(R.id.result);
		phone_btn = (Button) findViewById(R.id.phone_btn);

		result.setOnClickListener(this);
		phone_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result:
			finish();
			break;
		case R.id.phone_btn:
			// ACTION_DIAL only fills the number into the dialer and the user still places the
			// call, so no call permission is involved.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:010-00000000")));
			break;
		default:
			break;
		}
	}
}
