/*
 * Backs up and restores the app's mydb.db database by copying the whole file between the app's
 * database path and FileUtil.SD_SAVE_PATH_ROOT, then reports the outcome in a dialog.
 */
package com.example.education;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.education.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
		case R.id.result:
			this.finish();
			break;
		case R.id.backup_btn:
			// 备份：把数据库 mydb.db 复制到 SD 卡的 SHUIPINGFANG 目录
			copy(getDatabasePath("mydb.db"), new File(FileUtil.SD_SAVE_PATH_ROOT, "mydb.db"), "备份");
			break;
		case R.id.restore_btn:
			// 恢复：把备份复制回数据库
			File backup = new File(FileUtil.SD_SAVE_PATH_ROOT, "mydb.db");
			// Restoring needs an existing backup file; without one, only a notice is shown and the
			// database is left untouched.
			if (backup.exists()) {
				copy(backup, getDatabasePath("mydb.db"), "恢复");
			} else {
				new AlertDialog.Builder(this).setTitle("提示信息！").setMessage("还没有备份，无法恢复！")
						.setPositiveButton("确定", null).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the target's parent directories, then streams the source into the target in
	 * 1024-byte chunks, replacing any existing target; an IOException switches the message to the
	 * failure text, and the result dialog is shown after either outcome.
	 */
	private void copy(File from, File to, String name) {
		String message = name + "成功！";
		try {
			FileUtil.createDirs(to.getParent());
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[1024];
			int n;
			// read returns -1 at end of file, and only the n bytes actually read are written, so a
			// short final chunk is copied without padding.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			message = name + "失败，请稍后再试！";
		}
		new AlertDialog.Builder(this).setTitle("提示信息！").setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
