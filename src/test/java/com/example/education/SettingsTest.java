/*
 * Drives the settings screens reached from the error list's R.id.reset. It covers each entry
 * opening its screen, the subject screen's pickers and its add, rename and delete dialogs for
 * subjects, points and types, and backup and restore. Picker rows are read through the screen's
 * popupWindow field, and the subject screen's warnings through the latest dialog's title. Add and
 * rename go through enter, which types into the latest dialog and confirms. The subject tests
 * depend on order: a point is added under the picked subject, and a type under the picked point.
 */
package com.example.education;

import static com.example.education.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.education.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The settings menu, my subjects, backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void stub() throws Exception {
		// Runs before every test, so each test begins after Stub.start.
		Stub.start();
	}

	/** 设置 on the error list, then one entry of the settings menu: the screen it opens. */
	private static <T extends Activity> T setting(MainActivity main, int entry, Class<T> screen) {
		// next fails unless the entry click started exactly the expected screen class.
		click(main, R.id.reset);
		ResetActivity reset = next(main, ResetActivity.class);
		click(reset, entry);
		return next(reset, screen);
	}

	private static String title() {
		// The subject screen puts its warnings in the dialog title, not in its message, so these
		// tests read the title.
		return shadowOf(dialog()).getTitle().toString();
	}

	/** Types into the latest dialog's text field and saves. */
	private static void enter(String text) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		// The dialog's custom view is cast straight to EditText, so this works only for dialogs
		// whose view is the text field itself.
		confirm();
	}

	/** The rows of the picker a click on this name label shows. */
	private static List<String> rows(SubjectActivity subjects, int label) {
		// The popup is left open after the rows are read, so a pick can follow on the same picker.
		// The row text comes from each adapter item's item_info map entry, not from built row
		// views.
		click(subjects, label);
		PopupWindow popup = ReflectionHelpers.getField(subjects, "popupWindow");
		Adapter adapter = ((ListView) popup.getContentView().findViewById(R.id.login_list)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((Map<?, ?>) adapter.getItem(i)).get("item_info").toString());
		}
		return rows;
	}

	private static int listed(MainActivity main) {
		// Counts the adapter's items, so rows not yet laid out still count.
		return ((ListView) main.findViewById(R.id.title_list)).getAdapter().getCount();
	}

	@Test
	public void eachSettingsEntryOpensItsScreen() {
		MainActivity main = start();
		click(main, R.id.reset);
		ResetActivity reset = next(main, ResetActivity.class);
		int[] entries = { R.id.login_text, R.id.personal_text, R.id.subject_text, R.id.backup_text, R.id.version_text,
				R.id.service_text, R.id.count_text };
		List<Class<? extends Activity>> screens = Arrays.asList(UserLoginActivity.class, PersonalActivity.class,
				SubjectActivity.class, BackupActivity.class, NewVersoinActivity.class, RerviceActivity.class,
				CountActivity.class);
		// All entries are clicked on one ResetActivity. The i-th click must start the i-th screen
		// of the list, because next takes starts in the order they were queued.
		for (int i = 0; i < entries.length; i++) {
			click(reset, entries[i]);
			next(reset, screens.get(i));
		}
	}

	@Test
	public void mySubjectsPicksAddsRenamesAndDeletesSubjectsPointsAndTypes() {
		SubjectActivity subjects = setting(start(), R.id.subject_text, SubjectActivity.class);
		assertEquals(Arrays.asList("数学", "英语", "语文"), rows(subjects, R.id.subject_name));
		pick(subjects, "数学");
		assertEquals(Arrays.asList("计算", "应用题"), rows(subjects, R.id.point_name));
		pick(subjects, "计算");
		click(subjects, R.id.bugtype_name);
		// 计算 starts with no types, so opening the type picker shows this warning instead of rows.
		assertEquals("该知识点还未添加题型，请添加！", title());

		click(subjects, R.id.bugtype_add);
		enter("口算");
		click(subjects, R.id.bugtype_edit);
		// The rename acts on the type just added, so the picker then holds only 速算.
		enter("速算");
		assertEquals(Arrays.asList("速算"), rows(subjects, R.id.bugtype_name));
		pick(subjects, "速算");
		click(subjects, R.id.bugtype_del);
		confirm();
		click(subjects, R.id.bugtype_name);
		assertEquals("该知识点还未添加题型，请添加！", title());

		click(subjects, R.id.point_add);
		enter("实验");
		// A newly added point starts with one default type, 题型一.
		assertEquals(Arrays.asList("题型一"), rows(subjects, R.id.bugtype_name));
		click(subjects, R.id.point_edit);
		enter("实验题");
		// The rename acts on the point just added, which keeps its place at the end of the list.
		assertEquals(Arrays.asList("计算", "应用题", "实验题"), rows(subjects, R.id.point_name));
		pick(subjects, "实验题");
		click(subjects, R.id.point_del);
		confirm();
		assertEquals(Arrays.asList("计算", "应用题"), rows(subjects, R.id.point_name));

		click(subjects, R.id.subject_add);
		enter("科学");
		// A newly added subject starts with one default point, 知识点一.
		assertEquals(Arrays.asList("知识点一"), rows(subjects, R.id.point_name));
		click(subjects, R.id.subject_edit);
		enter("自然");
		assertEquals(Arrays.asList("数学", "英语", "语文", "自然"), rows(subjects, R.id.subject_name));
		pick(subjects, "自然");
		click(subjects, R.id.subject_del);
		confirm();
		assertEquals(Arrays.asList("数学", "英语", "语文"), rows(subjects, R.id.subject_name));
	}

	@Test
	public void deletingWithNothingPickedAsksForTheTypeOrThePoint() {
		SubjectActivity subjects = setting(start(), R.id.subject_text, SubjectActivity.class);
		// On a fresh screen nothing is picked, so a type delete asks for a type and a point delete
		// asks for a point.
		click(subjects, R.id.bugtype_del);
		assertEquals("请选择题型!", title());
		click(subjects, R.id.point_del);
		assertEquals("请选择知识点!", title());
	}

	@Test
	public void addingAPointOrATypeWithNothingPickedAboveItAsksForIt() {
		SubjectActivity subjects = setting(start(), R.id.subject_text, SubjectActivity.class);
		click(subjects, R.id.point_add);
		// Adding a point needs a picked subject. Once a subject is picked, adding a type still
		// needs a picked point.
		assertEquals("请先选择科目！", title());
		click(subjects, R.id.subject_name);
		pick(subjects, "数学");
		click(subjects, R.id.bugtype_add);
		assertEquals("请先选择知识点！", title());
	}

	@Test
	public void anotherSubjectOffersNoTypesOfTheLastPickedPoint() {
		SubjectActivity subjects = setting(start(), R.id.subject_text, SubjectActivity.class);
		click(subjects, R.id.subject_name);
		pick(subjects, "数学");
		click(subjects, R.id.point_name);
		pick(subjects, "计算");
		click(subjects, R.id.bugtype_add);
		enter("口算");
		// Switching the subject must not keep offering the types of the point picked under the
		// former subject.
		click(subjects, R.id.subject_name);
		pick(subjects, "英语");
		click(subjects, R.id.bugtype_name);
		assertEquals("该知识点还未添加题型，请添加！", title());
	}

	@Test
	public void aSubjectPointOrTypeWithQuestionsCannotBeDeleted() throws Exception {
		MainActivity main = start();
		SubjectActivity subjects = setting(main, R.id.subject_text, SubjectActivity.class);
		click(subjects, R.id.subject_name);
		pick(subjects, "数学");
		click(subjects, R.id.point_name);
		pick(subjects, "计算");
		click(subjects, R.id.bugtype_add);
		enter("口算");

		// a question of 数学, 计算, 口算
		click(main, R.id.add_error);
		// The add screen's default point is not changed here, so the question is saved under the
		// point it offers first, with the type 口算 added above.
		AddEditActivity edit = photo(next(main, AddEditActivity.class), R.id.practice_photo);
		click(edit, R.id.edit_bugtype);
		pick(edit, "口算");
		click(edit, R.id.edit_next);
		main = next(edit, MainActivity.class);

		// The subject screen is opened again from the list that the save started.
		subjects = setting(main, R.id.subject_text, SubjectActivity.class);
		click(subjects, R.id.subject_name);
		pick(subjects, "数学");
		click(subjects, R.id.point_name);
		pick(subjects, "计算");
		click(subjects, R.id.bugtype_name);
		pick(subjects, "口算");
		click(subjects, R.id.bugtype_del);
		// Each level refuses its delete while the question exists. The lists checked after it show
		// nothing was removed.
		assertEquals("该题型下还有未删除的错题，请先删除错题后在操作！", title());
		click(subjects, R.id.point_del);
		assertEquals("该知识点下还有未删除的错题，请先删除错题后在操作!", title());
		click(subjects, R.id.subject_del);
		assertEquals("该科目下还有未删除的错题，请先删除错题后在操作!", title());
		assertEquals(Arrays.asList("口算"), rows(subjects, R.id.bugtype_name));
		assertEquals(Arrays.asList("计算", "应用题"), rows(subjects, R.id.point_name));
		assertEquals(Arrays.asList("数学", "英语", "语文"), rows(subjects, R.id.subject_name));
	}

	@Test
	public void restoreBringsBackAQuestionDeletedAfterTheBackup() throws Exception {
		MainActivity main = addQuestion(start(), 1, 0, "减法");
		BackupActivity backup = setting(main, R.id.backup_text, BackupActivity.class);
		click(backup, R.id.backup_btn);
		// The backup is taken while the one question exists.
		assertEquals("备份成功！", message());

		// long press, 删除, confirmed
		ListView list = main.findViewById(R.id.title_list);
		// The row view is built through the adapter, so the long press does not need the list to
		// be laid out. The confirm then deletes the question.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		PopupWindow menu = ReflectionHelpers.getField(main, "popupWindow");
		menu.getContentView().findViewById(R.id.delView).performClick();
		confirm();
		main = next(main, MainActivity.class);
		assertEquals(0, listed(main));

		// The backup screen is still usable after main has moved on.
		click(backup, R.id.restore_btn);
		assertEquals("恢复成功！", message());
		// The restored question shows only in a list started afresh by R.id.error.
		click(main, R.id.error);
		assertEquals(1, listed(next(main, MainActivity.class)));
	}

	@Test
	public void restoreWithoutABackupSaysSo() {
		// the backup's place on the SD card outlives a test, so a fresh device's empty card is made here
		new File(FileUtil.SD_SAVE_PATH_ROOT, "mydb.db").delete();
		// With the backup file deleted, restore must report that there is no backup.
		BackupActivity backup = setting(start(), R.id.backup_text, BackupActivity.class);
		click(backup, R.id.restore_btn);
		assertEquals("还没有备份，无法恢复！", message());
	}
}
