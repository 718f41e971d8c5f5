/*
 * Opens the app's SQLite database. When the database is first created, onCreate runs the creatdb
 * raw resource as a series of SQL statements. onUpgrade is empty, so a higher version number
 * changes nothing in an existing database.
 */
package com.example.education.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.education.R;

import java.util.Scanner;

/**
 * 本地数据库 mydb.db，首次打开时执行 res/raw/creatdb 建表并写入初始数据
 */
public class TestDB extends SQLiteOpenHelper {
	private Context context;

	public TestDB(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.creatdb), "UTF-8");
		// Splits on every semicolon, so no statement may hold one inside a literal; blank pieces,
		// such as the text after the last semicolon, are skipped.
		scanner.useDelimiter(";");
		while (scanner.hasNext()) {
			String sql = scanner.next().trim();
			if (sql.length() > 0) {
				db.execSQL(sql);
			}
		}
		scanner.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
