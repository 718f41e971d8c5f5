/*
 * Fills the profile screen from perInfo, joined to grade for the grade name, and lets the user set
 * a new password through a dialog. Display reads go through text(), which turns a null column into
 * an empty string. The dialog's value is trimmed and rejected when empty; otherwise savePwd writes
 * it to perInfo.
 */
package com.example.education;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.education.db.TestDB;

/**
 * 个人信息
 */
public class PersonalActivity extends Activity implements View.OnClickListener {

	private Button result; //返回
	private TextView user_name, user_city, user_region, user_grade, user_hobby;
	private Button edit_pwd; //修改密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		initView();
	}

	private void initView() {
		result = (Button) findViewById(R.id.result);
		user_name = (TextView) findViewById(R.id.user_name);
		user_city = (TextView) findViewById(R.id.user_city);
		user_region = (TextView) findViewById(R.id.user_region);
		user_grade = (TextView) findViewById(R.id.user_grade);
		user_hobby = (TextView) findViewById(R.id.user_hobby);
		edit_pwd = (Button) findViewById(R.id.edit_pwd);

		TestDB helper = new TestDB(this, "mydb.db", null, 1);
		SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
		// A left join keeps the perInfo row even without a matching grade; gradename is then null
		// and shows as empty.
		Cursor cursor = sqliteDatabase.rawQuery(
				"select perInfo.*, grade.name gradename from perInfo left join grade on grade.pk_grade = perInfo.grade", null);
		// Each row overwrites the views, so with several rows the last one is shown; with none,
		// the layout text stays.
		while (cursor.moveToNext()) {
			String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			// A nickname that is null, empty or the literal text null falls back to pk_userID.
			if (nickname != null && !"".equals(nickname) && !"null".equals(nickname)) {
				user_name.setText(nickname);
			} else {
				user_name.setText(text(cursor, "pk_userID"));
			}
			user_city.setText(text(cursor, "city"));
			user_region.setText(text(cursor, "region"));
			user_grade.setText(text(cursor, "gradename"));
			user_hobby.setText(text(cursor, "hobby"));
		}
		cursor.close();
		sqliteDatabase.close();

		result.setOnClickListener(this);
		edit_pwd.setOnClickListener(this);
	}

	private String text(Cursor cursor, String column) {
		String value = cursor.getString(cursor.getColumnIndex(column));
		return value == null ? "" : value;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result:
			finish();
			break;
		case R.id.edit_pwd:
			// A new EditText is made on each click, given the new_pwd id and a password input type
			// so the typed text is masked.
			final EditText pwdEdit = new EditText(this);
			pwdEdit.setId(R.id.new_pwd);
			pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			new AlertDialog.Builder(this)
					.setTitle("修改密码")
					.setView(pwdEdit)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Trimmed first, so input of only spaces reaches savePwd as empty and
							// gets the prompt instead of a save.
							savePwd(pwdEdit.getText().toString().trim());
						}
					})
					.setNegativeButton("取消", null)
					.show();
			break;
		default:
			break;
		}
	}

	// 保存新密码，登录时以此校验
	private void savePwd(String pwd) {
		if ("".equals(pwd)) {
			new AlertDialog.Builder(this)
					.setTitle("提示信息！")
					.setMessage("请输入新密码！")
					.setPositiveButton("确定", null)
					.show();
			return;
		}
		TestDB helper = new TestDB(this, "mydb.db", null, 1);
		SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
		// There is no WHERE clause, so every perInfo row gets the new password.
		sqliteDatabase.execSQL("update perInfo set password=?", new Object[] { pwd });
		sqliteDatabase.close();
		new AlertDialog.Builder(this)
				.setTitle("提示信息！")
				.setMessage("修改成功！")
				.setPositiveButton("确定", null)
				.show();
	}
}
