/*
 * Holds the user steps the tests share, built on Robolectric shadows. Every action is followed by
 * idle, so posted work runs before a test looks. A screen started by an action is opened with
 * next, which takes the next intent queued on the starting activity. Popups are found through
 * popupWindow fields by reflection, dialogs through the latest AlertDialog, and database state
 * through queries on TestDB. The photo steps answer camera and crop requests by copying one fixed
 * image to the location each request names. MediaScanner answers the media provider's call with a
 * Uri for the file it is given.
 */
package com.example.education;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.education.db.TestDB;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** What a user does, in the few steps the tests share. */
public class Steps {

	/** Runs what the main looper has waiting. */
	public static void idle() {
		// Runs only what is due now on the main looper; it does not advance the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible; idle
		// then runs what those steps posted.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the screen that an earlier step started, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// opened only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return open(expected, intent);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Waits (up to 10 s, the main looper idling) until a dialog newer than this one shows or a screen
	 * is started: how a server call run off the screen's thread ends.
	 */
	public static void await(Activity activity, AlertDialog before) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s. The loop stops when the latest dialog is no
		// longer before or a start is queued. peek leaves the start in the queue for next.
		for (int i = 0; i < 200 && dialog() == before && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks the row showing this text in the list of the screen's popup (its popupWindow field). */
	public static void pick(Object screen, String text) {
		// screen is an Object, so fragments with a popupWindow field work too. Each row is built
		// afresh from the adapter and compared by its item_info text; the first match is clicked
		// with its position as the id. No match fails the test.
		PopupWindow popup = ReflectionHelpers.getField(screen, "popupWindow");
		ListView list = popup.getContentView().findViewById(R.id.login_list);
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(R.id.item_info)).getText().toString())) {
				list.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The rows of a query on the app's database, each row's columns joined by "|". */
	public static List<String> rows(String sql) {
		// A new TestDB on mydb.db at version 1 is opened for each query and closed after it.
		// getString gives null for SQL NULL, and string concatenation turns that into the text
		// null, so a row (3, NULL) reads 3|null.
		SQLiteDatabase db = new TestDB(RuntimeEnvironment.getApplication(), "mydb.db", null, 1).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String values = cursor.getString(0);
			for (int i = 1; i < cursor.getColumnCount(); i++) {
				values += "|" + cursor.getString(i);
			}
			rows.add(values);
		}
		cursor.close();
		db.close();
		return rows;
	}

	/** The first row of a query, its columns joined by "|"; null when there is none. */
	public static String row(String sql) {
		// Count queries always give one row, so null shows up only for queries such as select * on
		// an empty table.
		List<String> rows = rows(sql);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static AlertDialog dialog() {
		// The latest dialog may still be one shown by an earlier step, which is why await compares
		// against the dialog it was given.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Answers the latest dialog with its positive button. */
	public static void confirm() {
		// The positive button's click is run with idle, so what it starts or writes is done before
		// the caller looks.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A fresh install's first screen: picks 北京市 东城区, the class and 航模, then 下一步. */
	public static LoginActivity firstStart(String className) {
		// Each label is clicked before its pick, because the click fills the screen's popupWindow.
		// The next_btn click queues the next screen, which the caller opens with next.
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.city_name);
		pick(login, "北京市");
		click(login, R.id.area_name);
		pick(login, "东城区");
		click(login, R.id.class_name);
		pick(login, className);
		click(login, R.id.interest_name);
		pick(login, "航模");
		click(login, R.id.next_btn);
		return login;
	}

	/** The error list after a first start in 一年级. */
	public static MainActivity start() {
		return next(firstStart("一年级"), MainActivity.class);
	}

	/** Taps the row of the child (group, child) of an expandable list, as the list was shown. */
	public static void tapChild(ExpandableListView list, int group, int child) {
		// The group is expanded first, so the child has a flat list position. The row is built by
		// the adapter, and the child index is passed as the id.
		list.expandGroup(group);
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		list.performItemClick(row, position, child);
		idle();
	}

	public static ExpandableListView menu(MainActivity main) {
		// The menu list sits in the fragment held in main_right_fragment.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_right_fragment).getView()
				.findViewById(R.id.left_menu_listView);
	}

	public static PopupWindow popup(MainActivity main) {
		// The menu's popup is that fragment's popupWindow field, not main's.
		return ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.main_right_fragment),
				"popupWindow");
	}

	/** The left menu's 所有知识点 for the grade's first subject: the list it opens. */
	public static MainActivity allPoints(MainActivity main) {
		// The first child of the first group opens the popup, whose popup_allPoint entry starts
		// the new list.
		click(main, R.id.titleBtLeft);
		tapChild(menu(main), 0, 0);
		popup(main).getContentView().findViewById(R.id.popup_allPoint).performClick();
		return next(main, MainActivity.class);
	}

	/**
	 * Plays the host's camera or cropper: writes a picture where the intent asks for it and
	 * returns its result.
	 */
	public static void camera(Activity activity) throws Exception {
		// The request is answered with RESULT_OK and no data, so the screen has to find the
		// picture at the output path it asked for. The parent directories are made first because
		// the copy does not create them; the source path is relative to the working directory.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new File(out.getPath()).getParentFile().mkdirs();
		Files.copy(Paths.get("stubs/data/images/item01_q1_p1.png"), Paths.get(out.getPath()),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
		idle();
	}

	/** On the add screen: a photo taken for the question (or answer) button, then the screen again. */
	public static AddEditActivity photo(AddEditActivity edit, int button) throws Exception {
		// The provider is registered before take_photo_btn, because the camera is handed its file
		// only through it. The first camera call answers the capture and the second the crop that
		// follows it. upload_btn sets the photo screen's result, which is delivered against the
		// add screen's own request.
		click(edit, button);
		ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		PhotographActivity photo = open(PhotographActivity.class, asked.intent);
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		click(photo, R.id.take_photo_btn);
		camera(photo);
		camera(photo);
		click(photo, R.id.upload_btn);
		shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
		idle();
		return next(edit, AddEditActivity.class);
	}

	/** 添加 on the error list: a question with these photos and keywords, saved; the list again. */
	public static MainActivity addQuestion(MainActivity main, int questionPhotos, int answerPhotos, String keywords)
			throws Exception {
		// Each photo step returns a new add screen, so the keywords are set on the last one, just
		// before saving.
		click(main, R.id.add_error);
		AddEditActivity edit = next(main, AddEditActivity.class);
		for (int i = 0; i < questionPhotos; i++) {
			edit = photo(edit, R.id.practice_photo);
		}
		for (int i = 0; i < answerPhotos; i++) {
			edit = photo(edit, R.id.answer_photo);
		}
		((TextView) edit.findViewById(R.id.add_guanjianzi)).setText(keywords);
		click(edit, R.id.edit_next);
		return next(edit, MainActivity.class);
	}

	/** The host's media scanner, which Android asks before it hands a camera a file to write. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
