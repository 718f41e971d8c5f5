/*
 * Shows one news page from the action_url extra in a WebView with JavaScript on. The header uses
 * the title_name extra, or the page's own title when that extra is empty. The collect button
 * stores the shown title, the URL and the current time in valueInfo, once per URL, and the back
 * button finishes the activity.
 */
package com.example.education;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.example.education.db.TestDB;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 资讯详情
 */
public class NewsItemInfoActivity extends Activity implements View.OnClickListener {

	private Button result; //返回
	private TextView news_result_title; //标题
	private TextView share_image; //收藏
	private WebView myWeb;
	private String url;
	private boolean hasTitle; //标题由列表传入时不被网页标题替换

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_itme_info);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		url = intent.getStringExtra("action_url");
		String title = intent.getStringExtra("title_name");

		result = (Button) findViewById(R.id.news_result);
		news_result_title = (TextView) findViewById(R.id.news_result_title);
		share_image = (TextView) findViewById(R.id.share_image);
		myWeb = (WebView) findViewById(R.id.myWeb);

		// A null or empty extra leaves hasTitle false, so page titles reported later fill the
		// header.
		if (title != null && !"".equals(title)) {
			hasTitle = true;
			news_result_title.setText(title);
		}

		myWeb.getSettings().setJavaScriptEnabled(true);
		myWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Both callbacks route through setPageTitle, so either may arrive first and the
				// hasTitle check applies to both.
				setPageTitle(view.getTitle());
			}
		});
		myWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setPageTitle(title);
			}
		});
		// A missing URL loads nothing; onClick also skips collect then, so no row with a null
		// content is written.
		if (url != null) {
			myWeb.loadUrl(url);
		}

		result.setOnClickListener(this);
		share_image.setOnClickListener(this);
	}

	private void setPageTitle(String title) {
		if (!hasTitle && title != null) {
			news_result_title.setText(title);
		}
	}

	// 收藏到资讯收藏列表，同一网址只收藏一次
	private void collect() {
		String message;
		TestDB helper = new TestDB(this, "mydb.db", null, 1);
		SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
		Cursor cursor = sqliteDatabase.rawQuery(
				"select * from valueInfo where content=?", new String[] { url });
		// Any row already holding this URL in content means no insert; the dialog only reports
		// that it is already saved.
		if (cursor.moveToNext()) {
			message = "已收藏";
		} else {
			// The saved title is whatever the header shows now, either the extra or the page
			// title, and uptime is local time formatted as yyyy-MM-dd HH:mm:ss.
			sqliteDatabase.execSQL(
					"insert into valueInfo (title,content,uptime) values(?,?,?)",
					new Object[] {
							news_result_title.getText().toString(),
							url,
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) });
			message = "收藏成功";
		}
		cursor.close();
		sqliteDatabase.close();
		new AlertDialog.Builder(this)
				.setTitle("提示信息！")
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_result:
			finish();
			break;
		case R.id.share_image:
			//收藏
			if (url != null) {
				collect();
			}
			break;
		default:
			break;
		}
	}
}
