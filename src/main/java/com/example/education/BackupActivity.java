package com.example.education;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BackupActivity extends Activity implements View.OnClickListener{
	private Button result;
	private TextView backup_btn,restore_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup);
		initView();
	}

	private void initView() {
		result = (Button)findViewById(R.id.result);
		backup_btn = (TextView)findViewById(R.id.backup_btn);
		restore_btn = (TextView)findViewById(R.id.restore_btn);
		
		result.setOnClickListener(this);
		backup_btn.setOnClickListener(this);
		restore_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the result button is handled here, and it closes the screen. Clicks on the backup
		// and restore text go to the default branch.
		case R.id.result:
			this.finish();
			break;
		default:
			break;
		}
	}
}
