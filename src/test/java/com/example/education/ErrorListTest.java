/*
 * Robolectric tests of the error list screen, MainActivity: the rows it shows for a stored
 * question, the bottom tabs that open the other screens, the sliding left menu with its grade,
 * subject, point and type levels, and a delete while all points are shown. Questions are added
 * through Steps.addQuestion, and rows are read back by building adapter views directly.
 */
package com.example.education;

import static com.example.education.Steps.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.education.slidingfragment.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The error list with its tabs, and its left menu. */
@RunWith(RobolectricTestRunner.class)
public class ErrorListTest {

	@Before
	public void stub() throws Exception {
		Stub.start();
	}

	private static ListView list(MainActivity main) {
		return main.findViewById(R.id.title_list);
	}

	private static String shown(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A group of an expandable list as shown: its name, a colon and its children's names. */
	private static String group(ExpandableListView list, int group) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Group and child views are built straight from the adapter with no convertView, so the
		// text read is what the adapter binds, whether or not the group is expanded.
		StringBuilder names = new StringBuilder(shown(adapter.getGroupView(group, true, null, list), R.id.group_name) + ":");
		for (int i = 0; i < adapter.getChildrenCount(group); i++) {
			names.append(" ").append(shown(adapter.getChildView(group, i, false, null, list), R.id.chiled_name));
		}
		return names.toString();
	}


	/**
	 * One added question shows in the list with its image, creation time, type, level and error
	 * count; each tab then starts its own screen.
	 */
	@Test
	public void theListShowsTheQuestionsOfThePointAndTypeAndTheTabsSwitchScreens() throws Exception {
		MainActivity main = addQuestion(start(), 1, 0, "进位加法");

		assertEquals("计算  全部题型", text(main, R.id.practiceType));
		assertEquals(1, list(main).getAdapter().getCount());
		View row = list(main).getAdapter().getView(0, null, list(main));
		assertNotNull(((ImageView) row.findViewById(R.id.practice_image)).getDrawable());
		// The date shown is the stored createtime exactly, without any reformatting.
		assertEquals(row("select createtime from bugs"), shown(row, R.id.creat_date));
		assertEquals("全部题型", shown(row, R.id.practice_type));
		assertEquals("难度：0星", shown(row, R.id.practice_level));
		assertEquals("错误次数0次", shown(row, R.id.error_number));

		click(main, R.id.error);
		main = next(main, MainActivity.class);
		click(main, R.id.practice);
		next(main, TestActivity.class);
		click(main, R.id.news);
		next(main, NewActivity.class);
		click(main, R.id.answer_question);
		next(main, AnswerQuestionActivity.class);
	}

	@Test
	public void theMenuListsTheGradeItsSubjectsTheirPointsAndTypesAndReloadsTheList() throws Exception {
		MainActivity main = addQuestion(start(), 1, 0, "进位加法");
		SlidingMenu sliding = main.getSlidingMenu();

		// Opening the menu slides the content right by the 300-pixel offset; a tap at x 700 lands
		// on the shifted content, closes the menu and puts the content back at 0.
		click(main, R.id.titleBtLeft);
		assertTrue(sliding.isMenuShowing());
		assertEquals(300, sliding.getContentOffset());
		assertEquals(300, sliding.getContent().getLeft());
		long now = SystemClock.uptimeMillis();
		View screen = main.getWindow().getDecorView();
		// A down and an up at the same point, 50 ms apart, form a tap; x 700 lies to the right of
		// the 300-pixel offset, on the content.
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 700, 400, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 700, 400, 0));
		idle();
		assertFalse(sliding.isMenuShowing());
		assertEquals(0, sliding.getContent().getLeft());

		click(main, R.id.titleBtLeft);
		assertEquals(1, menu(main).getExpandableListAdapter().getGroupCount());
		assertEquals("一年级: 数学 英语 语文", group(menu(main), 0));
		tapChild(menu(main), 0, 0);
		assertTrue(popup(main).isShowing());
		ExpandableListView points = popup(main).getContentView().findViewById(R.id.left_popup_list);
		assertEquals(2, points.getExpandableListAdapter().getGroupCount());
		assertEquals("计算: 全部题型 选择题 填空题 解答题", group(points, 0));
		assertEquals("应用题: 全部题型 选择题 填空题 解答题", group(points, 1));
		// Tapping the second type under the second point opens a new list for that point and type,
		// and the app keeps both ids.
		tapChild(points, 1, 1);

		MainActivity typeList = next(main, MainActivity.class);
		MyApp app = (MyApp) main.getApplication();
		assertEquals("00010102", app.getPointId());
		assertEquals("bugtype0000000002", app.getBugtypeId());
		assertEquals("应用题  选择题", text(typeList, R.id.practiceType));
		// The added question belongs to a different point, so this list is empty; allPoints shows
		// it again.
		assertEquals(0, list(typeList).getAdapter().getCount());

		MainActivity whole = allPoints(typeList);
		assertEquals("所有知识点", text(whole, R.id.practiceType));
		assertEquals(1, list(whole).getAdapter().getCount());
	}

	@Test
	public void aDeleteOnTheWholeSubjectKeepsTheWholeSubject() throws Exception {
		MainActivity main = allPoints(addQuestion(start(), 1, 0, "进位加法"));
		// The long-click listener is called directly because no touch is simulated; the popup it
		// opens is read from the private popupWindow field.
		list(main).getOnItemLongClickListener().onItemLongClick(list(main), list(main).getChildAt(0), 0, 0);
		((PopupWindow) ReflectionHelpers.getField(main, "popupWindow")).getContentView().findViewById(R.id.delView)
				.performClick();
		confirm();
		// After the delete, the reopened list still shows all points instead of falling back to a
		// single point.
		assertEquals("所有知识点", text(next(main, MainActivity.class), R.id.practiceType));
	}
}
