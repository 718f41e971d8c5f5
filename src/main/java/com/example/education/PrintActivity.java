/*
 * Packages the logged-in user's selected question items and their images into one zip, uploads it,
 * then reports the upload in a second request. onClick checks the user id from MyApp and the
 * network, reads each item's image names from the bugs table to build a Base64 descriptor and a
 * file list, and zipFiles writes those files into an archive in the app's files directory. When
 * the multipart post answers 200, the names of the chosen grade, subject, knowledge point and bug
 * type are looked up and sent with the archive name and descriptor. The button's text and
 * clickability serve as the busy state.
 */
package com.example.education;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.education.db.TestDB;
import com.example.education.util.HttpClientUtil;
import com.example.education.util.HttpUtil;
import com.example.education.util.JsonUtil;
import com.example.education.util.NetworkDetector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PrintActivity extends Activity implements View.OnClickListener {
	private Button result;
	private TextView backup_btn;
	private TextView backup;
	private ProgressDialog dialogProgress;
	/**
	 * Application object shared across screens; it supplies the user id, the selected item list
	 * and the grade, subject, knowledge point and bug type ids used here.
	 */
	private MyApp myApp;
	/**
	 * Image files gathered for the current upload; recreated on each upload click, so earlier runs
	 * add nothing.
	 */
	private ArrayList<File> zipFileList;
	/**
	 * 1 MiB, used both as the buffered stream size and as the read buffer for each zipped file.
	 */
	private static final int BUFF_SIZE = 1024 * 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print);
		myApp = (MyApp) this.getApplication();
		result = (Button) findViewById(R.id.result);
		backup_btn = (TextView) findViewById(R.id.backup_btn);
		backup = (TextView) findViewById(R.id.backup);
		dialogProgress = new ProgressDialog(this);
		dialogProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogProgress.setTitle("进度对话框"); // 设置对话框标题
		dialogProgress.setMessage("圆形进度条"); // 设置提示信息
		dialogProgress.setIcon(android.R.drawable.ic_dialog_map); // 设置对话框图标
		dialogProgress.setIndeterminate(false);
		dialogProgress.setCancelable(true); // 可以按回退取消
		backup_btn.setOnClickListener(this);
		result.setOnClickListener(this);

	}

	/**
	 * Each entry in resFileList starts at the archive root; the finally block closes the stream,
	 * which also finishes the archive, even when one file fails.
	 */
	private void zipFiles(ArrayList<File> resFileList, File zipFile)
			throws IOException {
		ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile), BUFF_SIZE));
		try {
			for (File resFile : resFileList) {
				zipFile(resFile, zipout, "");
			}
		} finally {
			zipout.close();
		}
	}

	/**
	 * Adds resFile to the open stream, recursing into directories so entry names keep the folder
	 * path. Example: a directory a holding b.png, called with an empty rootpath, gives the entry
	 * a/b.png (with the platform separator), while a plain top-level file gets just its own name.
	 * Each file is copied in BUFF_SIZE chunks and its entry is closed before the next one starts.
	 */
	private static void zipFile(File resFile, ZipOutputStream zipout,
			String rootpath) throws FileNotFoundException, IOException {
		rootpath = rootpath
				+ (rootpath.trim().length() == 0 ? "" : File.separator)
				+ resFile.getName();
		if (resFile.isDirectory()) {
			File[] fileList = resFile.listFiles();
			for (File file : fileList) {
				zipFile(file, zipout, rootpath);
			}
		} else {
			byte buffer[] = new byte[BUFF_SIZE];
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(resFile), BUFF_SIZE);
			try {
				zipout.putNextEntry(new ZipEntry(rootpath));
				int realLength;
				while ((realLength = in.read(buffer)) != -1) {
					zipout.write(buffer, 0, realLength);
				}
				zipout.flush();
				zipout.closeEntry();
			} finally {
				in.close();
			}
		}
	}
	
	//替换文本文件中的空格，回车等内容
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// The pattern matches runs of whitespace, so every space, tab and line break is
			// removed; a null input returns an empty string.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	@Override
	public void onClick(final View v) {
		// The button is disabled before any branch, so each path below, dialogs and errors
		// included, re-enables it.
		backup_btn.setText("正在上传");
		backup_btn.setClickable(false);
		switch (v.getId()) {
		case R.id.backup_btn:
			// Upload needs a non-empty user id and a reachable network; otherwise a dialog states
			// which check failed.
			if (myApp.getUserId_2() != null && !"".equals(myApp.getUserId_2())) {
				if (NetworkDetector.detect(this)) {
					try {
						ArrayList<HashMap<String, Object>> list = myApp.getData();
						String gradeNmae = null;
						String subjectNmae = null;
						String kpointNmae = null;
						String bugtypeNmae = null;
						if (list != null
								&& list.size() >= 1) {
							backup_btn.setText("正在上传");
							backup_btn.setClickable(false);
							// The archive name is the user id followed by a yyyyMMddHHmmss
							// timestamp; the same name is reused for the zip path, the uploaded
							// file and the reviewfile parameter.
							String fileName = myApp.getUserId_2() + new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new java.util.Date());
					        zipFileList=new ArrayList<File>();
							StringBuffer examjsonlist=new StringBuffer();
							TestDB dbHelp = new TestDB(this, "mydb.db", null, 1);
							SQLiteDatabase errorDB = dbHelp.getReadableDatabase();
					        examjsonlist.append("[");
							// Items without practice_id are skipped; every other item emits one
							// brace-wrapped object starting with pk_bug, adding a probimagenameN
							// key, and the matching file from the app's files directory, for each
							// non-empty image column.
							for (int j = 0; j < list.size(); j++) {
							    if(list.get(j).get("practice_id")!=null){
									Cursor cursor1 = errorDB.query(true, "bugs",
											new String[] { "pk_bug", "probImageName1", "probImageName2", "probImageName3"},
											"pk_bug=?", new String[] {(String) list.get(j)
											    .get("practice_id")
											    }, null, null, null,
											null);
									examjsonlist.append("{'pk_bug':'"+list.get(j).get("practice_id")+"'");
									while (cursor1.moveToNext()) {
										if (cursor1.getString(cursor1.getColumnIndex("probImageName1")) != null
												&& !"".equals(cursor1.getString(cursor1.getColumnIndex("probImageName1")))) {
											File imgFile = new File(getApplicationContext()
													.getFilesDir().getAbsolutePath()
													+ "/"
													+ cursor1.getString(cursor1.getColumnIndex("probImageName1")));
											zipFileList.add(imgFile);
											examjsonlist.append(",'probimagename1':'"+cursor1.getString(cursor1.getColumnIndex("probImageName1"))+"'");
										}
										if (cursor1.getString(cursor1.getColumnIndex("probImageName2")) != null
												&& !"".equals(cursor1.getString(cursor1.getColumnIndex("probImageName2")))) {
											File imgFile = new File(getApplicationContext()
													.getFilesDir().getAbsolutePath()
													+ "/"
													+ cursor1.getString(cursor1.getColumnIndex("probImageName2")));
											zipFileList.add(imgFile);
											examjsonlist.append(",'probimagename2':'"+cursor1.getString(cursor1.getColumnIndex("probImageName2"))+"'");
										}
										if (cursor1.getString(cursor1.getColumnIndex("probImageName3")) != null
												&& !"".equals(cursor1.getString(cursor1.getColumnIndex("probImageName3")))) {
											File imgFile = new File(getApplicationContext()
													.getFilesDir().getAbsolutePath()
													+ "/"
													+ cursor1.getString(cursor1.getColumnIndex("probImageName3")));
											zipFileList.add(imgFile);
											examjsonlist.append(",'probimagename3':'"+cursor1.getString(cursor1.getColumnIndex("probImageName3"))+"'");
										}
									}
									// Only the last list entry closes without a comma; the check
									// is by list position, not by the last item that had an id.
									if(j!=list.size()-1)
									   examjsonlist.append("},");
									else 
									   examjsonlist.append("}");
									cursor1.close();
							    }
					        }
							// 最后一题没有practice_id时去掉多余的逗号
							if (examjsonlist.charAt(examjsonlist.length() - 1) == ',') {
								// Example: with three entries where only the third lacks
								// practice_id, the second still ended with "},", so that comma is
								// dropped before "]" is added. With no ids at all the buffer ends
								// in "[", nothing is removed and the result is [].
								examjsonlist.setLength(examjsonlist.length() - 1);
							}
							examjsonlist.append("]");
							// Base64.DEFAULT wraps its output into lines, so replaceBlank strips
							// those breaks to give a single-line value for the URL parameter.
							String examLists = Base64.encodeToString(
									examjsonlist.toString().getBytes(),
									Base64.DEFAULT);
							examLists= PrintActivity.replaceBlank(examLists);
							errorDB.close();
							// The archive is written only after the loop has finished, so zipFiles
							// sees every image path collected above.
							zipFiles(zipFileList, new File(getApplicationContext()
									.getFilesDir().getAbsolutePath()
									+ "/"
									+ fileName + ".zip"));
							// 进行文件上传
							HttpClientUtil httpclient=new HttpClientUtil();
							HttpClientUtil.MultipartForm form = httpclient.new MultipartForm();
							form.setAction(getString(R.string.server_url) + "/ServletUploadFile.sl");
							File file = new File(getApplicationContext()
									.getFilesDir().getAbsolutePath()
									+ "/"
									+ fileName + ".zip");
							// The form carries the archive under the field name file plus one
							// fixed plain field; the trimmed reply from submitForm must be exactly
							// 200 to continue.
							form.addFileField("file", file);// 设置要上传的文件
							// 设置普通字段
							form.addNormalField("tel", "55500000");
							String filenamepath = HttpClientUtil.submitForm(form).trim();
							if ("200".equals(filenamepath)) {
								TestDB dbHelp2 = new TestDB(this, "mydb.db", null, 1);
								SQLiteDatabase errorDB2 = dbHelp2.getReadableDatabase();
								// Each lookup keeps the name from the last matching row; an id
								// that is null or matches nothing leaves the name null, which
								// String.valueOf later sends as the text null.
								if(myApp.getClassId()!=null){
									Cursor cursor_2 = errorDB2.query(true, "grade", new String[]{"pk_grade","name"}, "pk_grade=?",
											new String[]{myApp.getClassId()}, null, null, null, null);
									while (cursor_2.moveToNext()) {
										gradeNmae=cursor_2.getString(cursor_2.getColumnIndex("name"));
									}
									cursor_2.close();
								}
								if(myApp.getSubjectId()!=null){
									Cursor cursor_3 = errorDB2.query(true, "subject", new String[]{"pk_subject","name"}, "pk_subject=?",
											new String[]{myApp.getSubjectId()}, null, null, null, null);
									while (cursor_3.moveToNext()) {
										subjectNmae=cursor_3.getString(cursor_3.getColumnIndex("name"));
									}
									cursor_3.close();
								}
								if(myApp.getPointId()!=null){
									Cursor cursor_4 = errorDB2.query(true, "kpoint", new String[]{"pk_kpoint","name"}, "pk_kpoint=?",
											new String[]{myApp.getPointId()}, null, null, null, null);
									while (cursor_4.moveToNext()) {
										kpointNmae=cursor_4.getString(cursor_4.getColumnIndex("name"));
									}
									cursor_4.close();
								}
								if(myApp.getBugtypeId()!=null){
									Cursor cursor_5 = errorDB2.query(true, "bugtype", new String[]{"pk_bugtype","name"}, "pk_bugtype=?",
											new String[]{myApp.getBugtypeId()}, null, null, null, null);
									while (cursor_5.moveToNext()) {
										bugtypeNmae=cursor_5.getString(cursor_5.getColumnIndex("name"));
									}
									cursor_5.close();
								}
								errorDB2.close();
								// All values are URL-encoded as UTF-8 and passed as query
								// parameters, and the reply's statusCode entry decides between the
								// success and failure dialogs.
								Map<String, String> r_param = JsonUtil.getParams(HttpUtil
										.getHttpContent(getString(R.string.server_url) + "/saveReview.do?method=saveReview&pk_userid=" + URLEncoder.encode(myApp.getUserId_2(), "UTF-8")
												+ "&grade=" + URLEncoder.encode(String.valueOf(gradeNmae), "UTF-8") + "&subject=" + URLEncoder.encode(String.valueOf(subjectNmae), "UTF-8")
												+ "&kpoint=" + URLEncoder.encode(String.valueOf(kpointNmae), "UTF-8") + "&bugtype=" + URLEncoder.encode(String.valueOf(bugtypeNmae), "UTF-8")
												+ "&reviewfile=" + URLEncoder.encode(fileName + ".zip", "UTF-8")
														+ "&examjsonlist=" + URLEncoder.encode(examLists, "UTF-8")));
								if ("200".equals(r_param.get("statusCode").toString())){
									new AlertDialog.Builder(this).setTitle("提示信息！")
									.setMessage("上传成功！").setPositiveButton("确定",
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													backup_btn.setText("打印上传");
													backup_btn.setClickable(true);
												}
											}).show();
								} else {
									new AlertDialog.Builder(this).setTitle("提示信息！")
											.setMessage("上传失败，请稍后重试！")
											.setPositiveButton("确定",
													new android.content.DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															backup_btn.setText("打印上传");
															backup_btn.setClickable(true);
														}
													}).show();
								}
							} else {
								new AlertDialog.Builder(this).setTitle("提示信息！")
										.setMessage("上传失败，请稍后重试！").setPositiveButton("确定",
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														backup_btn.setText("打印上传");
														backup_btn.setClickable(true);
													}
												}).show();
							}
						} else {
							new AlertDialog.Builder(this).setTitle("提示信息！")
									.setMessage("当前没有可打印的错题，请先在错题页面中筛选出需要打印的错题！")
									.setPositiveButton("确定",
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													backup_btn.setText("打印上传");
													backup_btn.setClickable(true);
												}
											}).show();
						}
						// show() returns at once, so the button is restored here as well as in the
						// dialog handlers.
						backup_btn.setText("打印上传");
						backup_btn.setClickable(true);
					} catch (Exception e) {
						backup_btn.setText("打印上传");
						backup_btn.setClickable(true);
						e.printStackTrace();
						new AlertDialog.Builder(this).setTitle("提示信息！")
								.setMessage("上传失败，请稍后重试！").setPositiveButton("确定", null).show();
					}
				} else {
					new AlertDialog.Builder(this).setTitle("提示信息！")
							.setMessage("当前网络不可用，请检查网络！")
							.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									backup_btn.setText("打印上传");
									backup_btn.setClickable(true);
								}
							}).show();
				}
			} else {
				new AlertDialog.Builder(this).setTitle("提示信息！")
						.setMessage("您还未登入，请先登入！").setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										backup_btn.setText("打印上传");
										backup_btn.setClickable(true);
									}
								}).show();
			}
			break;
		case R.id.result:
			new AlertDialog.Builder(this).setTitle("提示信息！")
			.setMessage("当前没有可打印的错题，请先在错题页面中筛选出需要打印的错题！")
			.setPositiveButton("确定", null).show();
			finish();
			break;
		default:
			break;
		}
	}
}
