/*
 * Drives the wrong-question screens end to end under Robolectric: adding a question through the
 * add screen and its photo screens, editing and deleting from the list's long-press popup, viewing
 * a question and its answer, and the limits those screens keep. Each test starts from the error
 * list that Steps.start reaches. It moves through screens with the shared steps click, pick, next,
 * photo and confirm, and checks both what the screens show and the rows the app wrote, read back
 * through row. A started screen is opened only by next, which takes the oldest start queued on the
 * starting activity, so each action that starts a screen must be followed by next before that
 * activity starts another.
 */
package com.example.education;

import static com.example.education.Steps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Add, add a type, edit, delete, view and check a wrong question. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

	/**
	 * Runs before every test, so each test begins after Stub.start, whether or not it reaches a
	 * server call.
	 */
	@Before
	public void stub() throws Exception {
		Stub.start();
	}

	private static AddEditActivity addScreen(MainActivity main) {
		// next fails if the click started any screen other than AddEditActivity.
		click(main, R.id.add_error);
		return next(main, AddEditActivity.class);
	}

	/**
	 * Each of the three pickers is answered by a click on its label and then pick, which reads the
	 * popup the click left in the screen's popupWindow field, so the click must come first.
	 * category is the id of a radio button, clicked like any view. The stars and the keywords are
	 * set straight on their views.
	 */
	private static void fill(AddEditActivity edit, String point, String type, String cause, int category, int stars,
			String keywords) {
		// The point is picked before the type because changing the point resets the type label to
		// 请选择归属题型, as aTypeOfTheFormerPointIsNotSavedWithANewPoint shows; in the other order the
		// picked type would be lost.
		click(edit, R.id.edit_guishuleixing);
		pick(edit, point);
		click(edit, R.id.edit_bugtype);
		pick(edit, type);
		click(edit, R.id.error_cause);
		pick(edit, cause);
		click(edit, category);
		((RatingBar) edit.findViewById(R.id.edit_level)).setRating(stars);
		((EditText) edit.findViewById(R.id.add_guanjianzi)).setText(keywords);
	}

	/** What the add screen shows: point|type|cause|category|stars|keywords|question photos|answer photos. */
	private static String form(AddEditActivity edit) {
		// The category is the text of whichever RadioButton the group has checked, so form needs
		// one checked. The rating is cast to int, so 4.0 shows as 4. The last two fields are the
		// child counts of the question and answer photo rows.
		RadioGroup category = edit.findViewById(R.id.typeRadioGroup);
		return text(edit, R.id.edit_guishuleixing) + "|" + text(edit, R.id.edit_bugtype) + "|"
				+ text(edit, R.id.error_cause) + "|"
				+ ((RadioButton) edit.findViewById(category.getCheckedRadioButtonId())).getText() + "|"
				+ (int) ((RatingBar) edit.findViewById(R.id.edit_level)).getRating() + "|"
				+ text(edit, R.id.add_guanjianzi) + "|"
				+ ((ViewGroup) edit.findViewById(R.id.error_pratice_image)).getChildCount() + "|"
				+ ((ViewGroup) edit.findViewById(R.id.pratice_answer_image)).getChildCount();
	}

	/** A photo chosen from the album for the question (or answer) button: the picker writes the crop. */
	private static AddEditActivity album(AddEditActivity edit, int button) throws Exception {
		// The add screen starts PhotographActivity for a result. The album button starts a second
		// request, which camera answers by writing the image, so one camera call is enough here,
		// where photo needs two.
		click(edit, button);
		ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		PhotographActivity photo = open(PhotographActivity.class, asked.intent);
		click(photo, R.id.choose_from_album_btn);
		camera(photo);
		click(photo, R.id.upload_btn);
		// The result is delivered against the intent the add screen asked with, so it reaches that
		// screen's result handling as its own request.
		shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
		idle();
		// After the result the add screen starts itself again. Callers must go on with the
		// returned screen, as every caller does by reassigning edit.
		return next(edit, AddEditActivity.class);
	}

	/** Swipes the photo at this position of a photo row and answers 确定删除该图片？ with 确定. */
	private static void swipeOff(AddEditActivity edit, int row, int position) {
		View image = ((ViewGroup) edit.findViewById(row)).getChildAt(position);
		// Both events share one down time, and the up comes 50 ms later, 90 pixels to the right (x
		// from 10 to 100, y unchanged). The events are dispatched to the photo view itself, not to
		// its row.
		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 10, 0));
		idle();
		assertEquals("确定删除该图片？", message());
		confirm();
	}

	/** The list's rows as shown: type|level|count. */
	private static List<String> rows(MainActivity main) {
		// Each row's view is built from the adapter with getView(i, null, list), not read from the
		// list's children, so rows that were never laid out count too; one row reads like
		// 填空题|难度：4星|错误次数0次.
		ListView list = main.findViewById(R.id.title_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(shown(row, R.id.practice_type) + "|" + shown(row, R.id.practice_level) + "|"
					+ shown(row, R.id.error_number));
		}
		return rows;
	}

	private static String shown(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String id(MainActivity main, int position) {
		ListView list = main.findViewById(R.id.title_list);
		// List items are maps, and the question's key is kept under practice_id.
		return ((Map<?, ?>) list.getItemAtPosition(position)).get("practice_id").toString();
	}

	private static PracticeItemActivity view(MainActivity main, int position) {
		ListView list = main.findViewById(R.id.title_list);
		// getChildAt(position) needs the row to be laid out. position is passed both as the
		// position and as the id.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
		return next(main, PracticeItemActivity.class);
	}

	/** Long press on a list row: the popup with 编辑 and 删除. */
	private static View longPress(MainActivity main, int position) {
		ListView list = main.findViewById(R.id.title_list);
		// The long-click listener is called directly rather than through touches;
		// aLongPressShowsThePopupAndOpensNoQuestion covers the touch path. The popup is read from
		// main's popupWindow field, and the returned content view is where callers find editView
		// or delView.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		idle();
		PopupWindow popup = ReflectionHelpers.getField(main, "popupWindow");
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** The images a question (or answer) screen shows: one in its image view, or one dot each under the pager. */
	private static int images(Activity screen, int image, int pager) {
		// When the pager frame shows, the single image view must be gone, and the count is the
		// children of R.id.viewGroup, one dot per image. Otherwise the count is 0 or 1 by whether
		// the image view has a drawable.
		if (screen.findViewById(pager).getVisibility() == View.VISIBLE) {
			assertEquals(View.GONE, screen.findViewById(image).getVisibility());
			return ((ViewGroup) screen.findViewById(R.id.viewGroup)).getChildCount();
		}
		return ((ImageView) screen.findViewById(image)).getDrawable() == null ? 0 : 1;
	}

	/** Whether a swipe to the left brings in a page with an image: one laid out right of the shown one. */
	private static boolean nextPageShown(Activity screen) {
		ViewPager pager = screen.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A page sits just right of the shown one when its left edge equals scrollX plus the
			// pager width; with width 480 and scrollX 0, that is a page at left 480. Each page is
			// cast to ImageView.
			if (page.getLeft() == pager.getScrollX() + pager.getWidth() && ((ImageView) page).getDrawable() != null) {
				return true;
			}
		}
		return false;
	}

	/** Clicks, and asserts that no screen was started. */
	private static void clickStartsNothing(Activity screen, int id) {
		// Drains whatever earlier steps left queued, so the assertion below sees only what this
		// click started.
		while (shadowOf(screen).getNextStartedActivity() != null) {
		}
		click(screen, id);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	private static AnswerImageActivity answer(PracticeItemActivity item) {
		click(item, R.id.answer);
		return next(item, AnswerImageActivity.class);
	}

	@Test
	public void addAQuestionWithPhotosSavesItAndListsIt() throws Exception {
		AddEditActivity edit = addScreen(start());
		fill(edit, "应用题", "填空题", "计算错误", R.id.type_yicuoti, 4, "两位数减法");
		// The question photo comes from the camera path and the answer photo from the album path,
		// so both ways of adding a photo are saved.
		edit = photo(edit, R.id.practice_photo);
		edit = album(edit, R.id.answer_photo);
		assertEquals("应用题|填空题|计算错误|易错题|4|两位数减法|1|1", form(edit));
		click(edit, R.id.edit_next);

		MainActivity main = next(edit, MainActivity.class);
		assertEquals("应用题  填空题", text(main, R.id.practiceType));
		assertEquals(asList("填空题|难度：4星|错误次数0次"), rows(main));
		// Keys are asserted as the database holds them. The last column is errorcount, which shows
		// as null because row turns SQL NULL into the text null.
		assertEquals("00010102|bugtype0000000003|000101|两位数减法|3|2|4|null",
				row("select pk_kpoint, pk_bugtype, pk_subject, kywords, errorreason, errortype, degree, errorcount from bugs"));
		// Each saved image name must name a non-empty file under the app's files directory.
		for (String name : row("select probImageName1, AnsImageName1 from bugs").split("\\|")) {
			assertTrue(name, new File(main.getFilesDir(), name).length() > 0);
		}
	}

	@Test
	public void aCancelledCameraStartsNoCrop() throws Exception {
		AddEditActivity edit = addScreen(start());
		click(edit, R.id.practice_photo);
		PhotographActivity photo = open(PhotographActivity.class, shadowOf(edit).getNextStartedActivityForResult().intent);
		// The media provider is registered before take_photo_btn, because the camera is handed its
		// file only through that provider.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		click(photo, R.id.take_photo_btn);
		ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		// Clears the queued starts after the camera request is taken, so the final assertion can
		// only find a start made in answer to the cancelled result.
		shadowOf(photo).clearNextStartedActivities();
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertNull(shadowOf(photo).getNextStartedActivityForResult());
	}

	@Test
	public void aPhotoTakenWhileItsScreenWasRecreatedIsCroppedAndAdded() throws Exception {
		AddEditActivity edit = addScreen(start());
		click(edit, R.id.practice_photo);
		ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		ActivityController<PhotographActivity> screen = Robolectric.buildActivity(PhotographActivity.class, asked.intent).setup();
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		click(screen.get(), R.id.take_photo_btn);
		PhotographActivity photo = screen.recreate().get(); // the camera in front, this screen destroyed and made again
		// The first camera call answers the capture on the recreated screen, and the second
		// answers the crop that the capture started. The form ending |1|0 means one question photo
		// and no answer photo.
		camera(photo);
		camera(photo);
		click(photo, R.id.upload_btn);
		shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
		idle();
		assertTrue(form(next(edit, AddEditActivity.class)).endsWith("|1|0"));
	}

	@Test
	public void eachSwipedPhotoIsRemovedWhateverWasRemovedBefore() throws Exception {
		AddEditActivity edit = addScreen(start());
		for (int i = 0; i < 3; i++) {
			edit = photo(edit, R.id.practice_photo);
		}
		for (int i = 0; i < 2; i++) {
			edit = photo(edit, R.id.answer_photo);
		}
		// Each position is read from the row's children as they stand at that swipe. The expected
		// counts are one question photo left, in slot 1, and no answer photo; count(column) counts
		// only non-null values.
		swipeOff(edit, R.id.error_pratice_image, 0);
		swipeOff(edit, R.id.error_pratice_image, 2);
		swipeOff(edit, R.id.pratice_answer_image, 0);
		swipeOff(edit, R.id.pratice_answer_image, 1);
		click(edit, R.id.edit_next);
		assertEquals("1|0|0|0", row("select count(probImageName1), count(probImageName2), count(probImageName3),"
				+ " count(AnsImageName1) from bugs"));
	}

	/** 添加题型 on the add screen: this type added under this point. */
	private static void addType(AddEditActivity edit, String point, String type) {
		// The point is picked first, so the new type is stored under that point's key, which
		// anAddedTypeIsOfferedForItsPoint checks.
		click(edit, R.id.edit_guishuleixing);
		pick(edit, point);
		click(edit, R.id.add_tixing);
		((EditText) shadowOf(dialog()).getView()).setText(type);
		confirm();
	}

	@Test
	public void anAddedTypeIsOfferedForItsPoint() {
		AddEditActivity edit = addScreen(start());
		addType(edit, "应用题", "口算题");

		click(edit, R.id.edit_bugtype);
		pick(edit, "口算题");
		assertEquals("口算题", text(edit, R.id.edit_bugtype));
		assertEquals("00010102", row("select pk_kpoint from bugtype where name = '口算题'"));
	}

	@Test
	public void aTypeOfTheFormerPointIsNotSavedWithANewPoint() throws Exception {
		AddEditActivity edit = addScreen(start());
		addType(edit, "应用题", "口算题");
		click(edit, R.id.edit_bugtype);
		pick(edit, "口算题");
		// The photo round trip gives a new add screen, and the assertion below shows the picked
		// type survives it.
		edit = photo(edit, R.id.practice_photo);
		assertEquals("口算题", text(edit, R.id.edit_bugtype));
		click(edit, R.id.edit_guishuleixing);
		pick(edit, "计算");
		assertEquals("请选择归属题型", text(edit, R.id.edit_bugtype));
		click(edit, R.id.edit_next);
		// The saved row carries the newly picked point and the key asserted here, not the type
		// added under the former point.
		assertEquals("00010101|bugtype0000000001", row("select pk_kpoint, pk_bugtype from bugs"));
	}

	@Test
	public void editShowsTheValuesAndSavesThemBack() throws Exception {
		MainActivity main = addQuestion(start(), 1, 1, "进位加法");
		longPress(main, 0).findViewById(R.id.editView).performClick();
		AddEditActivity edit = next(main, AddEditActivity.class);
		// Before any change the edit screen shows the stored question: 全部题型 as the type, 0 stars,
		// and one photo in each row.
		assertEquals("计算|全部题型|基础知识不扎实|难题|0|进位加法|1|1", form(edit));

		fill(edit, "应用题", "解答题", "审题不清", R.id.type_cuoti, 2, "借位减法");
		click(edit, R.id.edit_next);
		main = next(edit, MainActivity.class);
		// One row after saving means the edit updated the question rather than adding a second
		// one.
		assertEquals("1", row("select count(*) from bugs"));
		// The last column is 1 when both image names are still set, so the edit kept the photos it
		// did not touch.
		assertEquals("00010102|bugtype0000000004|借位减法|2|3|2|1",
				row("select pk_kpoint, pk_bugtype, kywords, errorreason, errortype, degree,"
						+ " probImageName1 is not null and AnsImageName1 is not null from bugs"));
		assertEquals(asList("解答题|难度：2星|错误次数0次"), rows(main));
	}

	@Test
	public void aLongPressShowsThePopupAndOpensNoQuestion() throws Exception {
		MainActivity main = addQuestion(start(), 1, 0, "进位加法");
		ListView list = main.findViewById(R.id.title_list);
		View row = list.getChildAt(0);
		// x and y are the centre of the first row. Started screens are cleared so that a question
		// opened by the touch would show up below.
		float x = row.getWidth() / 2, y = row.getTop() + row.getHeight() / 2;
		shadowOf(main).clearNextStartedActivities();
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the main looper clock by one second while the finger is down, longer than the
		// platform's long-press timeout, so the long press fires before the up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();

		assertTrue(((PopupWindow) ReflectionHelpers.getField(main, "popupWindow")).isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void anEditEmptiesTheSlotsOfRemovedPhotos() throws Exception {
		MainActivity main = addQuestion(start(), 2, 2, "进位加法");
		longPress(main, 0).findViewById(R.id.editView).performClick();
		AddEditActivity edit = next(main, AddEditActivity.class);
		// With two photos in each row, removing question index 1 and answer index 0 leaves
		// 1|0|1|0: the second question slot is emptied, and the remaining answer photo is saved in
		// the first answer slot.
		swipeOff(edit, R.id.error_pratice_image, 1);
		swipeOff(edit, R.id.pratice_answer_image, 0);
		click(edit, R.id.edit_next);
		assertEquals("1|0|1|0", row("select count(probImageName1), count(probImageName2), count(AnsImageName1),"
				+ " count(AnsImageName2) from bugs"));
	}

	@Test
	public void anEditLeftWithoutAPhotoLeavesTheNextAddEmpty() throws Exception {
		MainActivity main = addQuestion(start(), 1, 0, "进位加法");
		longPress(main, 0).findViewById(R.id.editView).performClick();
		AddEditActivity edit = next(main, AddEditActivity.class);
		click(edit, R.id.practice_photo);
		ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		PhotographActivity photo = open(PhotographActivity.class, asked.intent);
		// The photo screen is left by its back button, and whatever result it set is still
		// delivered to the edit screen.
		click(photo, R.id.make_pic_back_btn);
		shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
		idle();
		// The edit screen is left without saving; the new add screen must then show empty
		// keywords, and a following add must make a second row.
		edit.onBackPressed();

		click(main, R.id.add_error);
		assertEquals("", text(next(main, AddEditActivity.class), R.id.add_guanjianzi));
		addQuestion(main, 1, 0, "借位减法");
		assertEquals("2", row("select count(*) from bugs"));
	}

	@Test
	public void deleteAfterConfirmingRemovesThePressedRow() throws Exception {
		MainActivity main = addQuestion(addQuestion(start(), 1, 0, "甲"), 1, 0, "乙");
		String kept = id(main, 0);
		// kept is the key shown in row 0. Deleting row 1 while row 0's popup is still open must
		// remove row 1 and leave kept.
		longPress(main, 0); // a first popup, left open: the second must act on its own row
		longPress(main, 1).findViewById(R.id.delView).performClick();
		idle();
		assertEquals("是否删除？", message());
		confirm();

		// After deletion the list screen starts again, so it is read from the new MainActivity.
		main = next(main, MainActivity.class);
		assertEquals(1, rows(main).size());
		assertEquals(kept, id(main, 0));
		assertEquals(kept, row("select group_concat(pk_bug) from bugs"));
	}

	@Test
	public void viewShowsTheQuestionAndNextGoesOnToTheLast() throws Exception {
		MainActivity main = addQuestion(addQuestion(start(), 2, 0, "甲"), 1, 0, "乙");
		// The date shown in the first list row must match the date on the question screen.
		String date = shown(((ListView) main.findViewById(R.id.title_list)).getChildAt(0), R.id.creat_date);
		PracticeItemActivity first = view(main, 0);
		assertEquals("全部题型|计算|难度：0 星|错误次数：0次|" + date,
				text(first, R.id.practice_type_view) + "|" + text(first, R.id.practice_type) + "|"
						+ text(first, R.id.practice_level) + "|" + text(first, R.id.error_number) + "|"
						+ text(first, R.id.creat_date));

		click(first, R.id.next_practice);
		PracticeItemActivity second = next(first, PracticeItemActivity.class);
		// The image counts are compared as sets, so the check holds whichever of the two
		// questions, with 2 and 1 photos, the list puts first.
		assertEquals(new HashSet<>(asList(1, 2)), new HashSet<>(asList(
				images(first, R.id.practice_image, R.id.viewPagerFrame),
				images(second, R.id.practice_image, R.id.viewPagerFrame))));
		clickStartsNothing(second, R.id.next_practice);
		assertEquals("已经是最后一题啦！", message());
	}

	@Test
	public void aQuestionGoneWithARestoreOpensWithoutItsPhotos() throws Exception {
		MainActivity main = start();
		click(main, R.id.reset);
		ResetActivity reset = next(main, ResetActivity.class);
		click(reset, R.id.backup_text);
		BackupActivity backup = next(reset, BackupActivity.class);
		// The backup is taken before the question is added. The backup screen stays usable after
		// main has moved on, so restore is clicked on it later.
		click(backup, R.id.backup_btn);
		main = addQuestion(main, 1, 0, "进位加法");
		click(backup, R.id.restore_btn);
		// main still lists the question, but after the restore its database row is gone, so the
		// question screen must open with no images.
		assertEquals(0, images(view(main, 0), R.id.practice_image, R.id.viewPagerFrame));
	}

	@Test
	public void aQuestionShowsItsOwnTypeOnTheListOfAllTypes() throws Exception {
		// Only the type is picked, so the point stays at what the add screen offers first.
		AddEditActivity edit = photo(addScreen(start()), R.id.practice_photo);
		click(edit, R.id.edit_bugtype);
		pick(edit, "填空题");
		click(edit, R.id.edit_next);
		MainActivity main = allPoints(next(edit, MainActivity.class));
		// After switching to 所有知识点, the viewed question must still show its own type, not the
		// list's.
		assertEquals("所有知识点", text(main, R.id.practiceType));
		assertEquals("填空题", text(view(main, 0), R.id.practice_type_view));
	}

	@Test
	public void answerOffersToAddOneThenShowsItAndCountsOneError() throws Exception {
		PracticeItemActivity item = view(addQuestion(start(), 1, 0, "进位加法"), 0);
		click(item, R.id.answer);
		assertEquals("该题目前还未添加答案，是否现在添加？", message());
		confirm();
		// Confirming starts an AddEditActivity from the question screen, where the answer photo is
		// added to the same question.
		AddEditActivity edit = photo(next(item, AddEditActivity.class), R.id.answer_photo);
		click(edit, R.id.edit_next);
		MainActivity main = next(edit, MainActivity.class);
		// 1|1 means the answer was added to the existing question, not saved as a new one.
		assertEquals("1|1", row("select count(*), count(AnsImageName1) from bugs"));

		AnswerImageActivity answer = answer(view(main, 0));
		assertEquals(1, images(answer, R.id.answer_iamge, R.id.answerFrame));
		click(answer, R.id.answer_true);
		assertEquals("恭喜您答对了！", message());
		click(answer, R.id.answer_error);
		assertEquals("很抱歉您答错了，继续努力。。", message());
		// Only confirming the wrong-answer dialog counts the error, raising errorcount from null
		// to 1.
		confirm();
		assertEquals("1", row("select errorcount from bugs"));
		click(answer, R.id.answer_error);
		assertEquals("错误次数已添加，无需重复操作！", message());
	}

	@Test
	public void aQuestionPhotoIsRequiredAndEachListStopsAtThree() throws Exception {
		AddEditActivity edit = addScreen(start());
		// Saving without a question photo starts nothing; row returning null shows no row was
		// written.
		clickStartsNothing(edit, R.id.edit_next);
		assertEquals("请添加原题图片", message());
		assertNull(row("select * from bugs"));

		for (int i = 0; i < 3; i++) {
			edit = photo(edit, R.id.practice_photo);
		}
		// With three photos a fourth click starts no photo screen.
		clickStartsNothing(edit, R.id.practice_photo);
		assertEquals("原题最多能添加3张图片！", message());
		for (int i = 0; i < 3; i++) {
			edit = photo(edit, R.id.answer_photo);
		}
		clickStartsNothing(edit, R.id.answer_photo);
		assertEquals("答案最多能添加3张图片！", message());
		assertTrue(form(edit).endsWith("|3|3"));

		click(edit, R.id.edit_next);
		PracticeItemActivity item = view(next(edit, MainActivity.class), 0);
		// Three photos are shown through the pager, counted by its dots.
		assertEquals(3, images(item, R.id.practice_image, R.id.viewPagerFrame));
		assertEquals(3, images(answer(item), R.id.answer_iamge, R.id.answerFrame));
	}

	@Test
	public void eachAnswerScreenAddsOneErrorAndItsNextStopsAtTheLast() throws Exception {
		PracticeItemActivity item = view(addQuestion(start(), 1, 1, "进位加法"), 0);
		AnswerImageActivity answer = answer(item);
		// Two errors on the same answer screen count once.
		for (int i = 0; i < 2; i++) {
			click(answer, R.id.answer_error);
			confirm();
		}
		assertEquals("1", row("select errorcount from bugs"));
		// A new answer screen for the same question counts one more, so the count reaches 2.
		answer = answer(item);
		click(answer, R.id.answer_error);
		confirm();
		assertEquals("2", row("select errorcount from bugs"));

		clickStartsNothing(answer, R.id.answer_next);
		assertEquals("已经是最后一题啦！", message());
	}

	@Test
	public void twoPhotosOfAQuestionAndOfItsAnswerEachSwipeIn() throws Exception {
		PracticeItemActivity item = view(addQuestion(start(), 2, 2, "进位加法"), 0);
		assertTrue(nextPageShown(item));
		assertTrue(nextPageShown(answer(item)));
	}

	@Test
	public void nextOnAnAnswerNoLongerInTheListSaysItIsTheLast() throws Exception {
		MainActivity main = addQuestion(start(), 1, 1, "进位加法");
		click(main, R.id.titleBtLeft);
		tapChild(menu(main), 0, 0);
		// Choosing this entry of the left menu's popup starts a list with no questions.
		tapChild(popup(main).getContentView().findViewById(R.id.left_popup_list), 1, 1);
		assertEquals(0, ((ListView) next(main, MainActivity.class).findViewById(R.id.title_list)).getCount());

		// main is still the former list, which shows the question, so its answer screen opens.
		// Next then finds the question is no longer in the current list.
		AnswerImageActivity answer = answer(view(main, 0));
		clickStartsNothing(answer, R.id.answer_next);
		assertEquals("已经是最后一题啦！", message());
	}
}
