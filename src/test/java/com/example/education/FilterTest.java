/*
 * Drives the error list's filter radio groups, the notes screen and the review form through
 * Robolectric, and checks which rows survive each choice and what one search saves in
 * reviewRecord. The helpers build on each other: add and addQuestion create questions, sql changes
 * stored fields the add screen cannot set, and search or the review form relaunches MainActivity.
 * The column and rows helpers then read the new list's row texts. Every check is made on the
 * MainActivity returned by next, because each search starts a fresh list screen rather than
 * refreshing the old one.
 */
package com.example.education;

import static com.example.education.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.education.db.TestDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list's filter, the notes of past searches, and the review form; the filter's rules. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

	@Before
	public void stub() throws Exception {
		// Runs before every test, so each one begins after a fresh Stub.start().
		Stub.start();
	}

	/** What the database can't get through the add screen: an older date, an error count. */
	private static void sql(String update) {
		// Opens its own connection to mydb.db with TestDB and closes it after the one statement,
		// so no handle stays open while the screens use the same file.
		SQLiteDatabase db = new TestDB(RuntimeEnvironment.getApplication(), "mydb.db", null, 1).getWritableDatabase();
		db.execSQL(update);
		db.close();
	}

	/** A question added with a photo, these stars and this error type (type_nanti, type_yicuoti, type_cuoti). */
	private static MainActivity add(MainActivity main, int stars, int type) throws Exception {
		click(main, R.id.add_error);
		// The photo step comes first so that edit_next has a picture to save with the question.
		AddEditActivity edit = photo(next(main, AddEditActivity.class), R.id.practice_photo);
		((RatingBar) edit.findViewById(R.id.edit_level)).setRating(stars);
		// type is a view id tapped like a button, so callers pass R.id values, not a stored code.
		click(edit, type);
		click(edit, R.id.edit_next);
		// Saving leaves the edit screen, and the list that opens next is what the caller goes on
		// with.
		return next(edit, MainActivity.class);
	}

	/** Taps these choices on a screen. */
	private static void choose(Activity screen, int... buttons) {
		// Taps run in the given order; tapping two buttons of one radio group leaves only the
		// later one checked.
		for (int button : buttons) {
			click(screen, button);
		}
	}

	/** The choices and 搜索 on the list: the list it restarts with. */
	private static MainActivity search(MainActivity main, int... buttons) {
		choose(main, buttons);
		// The old screen is left behind; tests must read the returned MainActivity, whose list
		// reflects the choices.
		click(main, R.id.reseach_btn);
		return next(main, MainActivity.class);
	}

	/** The texts a column of the list's rows shows. */
	private static List<String> column(Activity screen, int listId, int id) {
		ListView list = screen.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated fresh through getView with no recycled view, so this reads what
			// the adapter would render at every position, visible or not.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** The texts a column of the error list shows, sorted (rows of the same second come in any order). */
	private static List<String> rows(MainActivity main, int id) {
		List<String> texts = column(main, R.id.title_list, id);
		Collections.sort(texts);
		return texts;
	}

	@Test
	public void theChosenLevelDateAndTypeNarrowTheListAndTheSearchIsSaved() throws Exception {
		// Builds a 2-star question of type_nanti and a 4-star question of type_yicuoti, so the
		// level and type choices have something to tell apart.
		MainActivity main = add(add(start(), 2, R.id.type_nanti), 4, R.id.type_yicuoti);
		assertEquals(Arrays.asList("难度：2星", "难度：4星"), rows(main, R.id.practice_level));

		// level4, date3 and errorType2 together leave only the 4-star row; the new question passes
		// the date choice because it was just created.
		main = search(main, R.id.level4, R.id.date3, R.id.errorType2);
		assertEquals(Arrays.asList("难度：4星"), rows(main, R.id.practice_level));
		// Per the assertion, degree holds the level (4), errorcount reads back as null because no
		// count button was tapped, and comms1 and comms2 hold the numbers of errorType2 and date3.
		assertEquals("00010101|bugtype0000000001|4|null|2|3",
				row("select pk_kpoint, pk_bugtype, degree, errorcount, comms1, comms2 from reviewRecord"));
	}

	@Test
	public void notesListTheSavedSearchesNumberedAndDescribed() {
		// Two searches are made so the notes list has two saved entries, numbered in the order
		// they were made.
		MainActivity main = search(start(), R.id.level3, R.id.errorType1);
		main = search(main, R.id.errorCount4, R.id.errorType3);
		click(main, R.id.notes);
		NotesActivity notes = next(main, NotesActivity.class);

		List<String> dates = column(notes, R.id.notes_list, R.id.notes_date);
		assertEquals(2, dates.size());
		// Each date is the entry's number, a dot, three spaces, then a yyyy-MM-dd HH:mm:ss time;
		// only the format is checked because the time is the moment of the search.
		assertTrue(dates.get(0), dates.get(0).matches("1\\.   \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(dates.get(1), dates.get(1).matches("2\\.   \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// A group left untouched shows its 全部 wording; errorCount4 reads as 3次以上 and errorType3 as
		// 错题.
		assertEquals(Arrays.asList("计算    全部题型    难度：3星     错误次数：全部次数      错误类型：难题",
				"计算    全部题型    难度：全部难度     错误次数：3次以上      错误类型：错题"),
				column(notes, R.id.notes_list, R.id.notes_info));
	}

	@Test
	public void reviewFiltersTheListByTheChosenDifficultyTimeTypeAndCount() throws Exception {
		MainActivity main = add(add(start(), 2, R.id.type_nanti), 4, R.id.type_yicuoti);
		// Gives both questions an error count of 1, so the count choice alone drops neither row
		// and only level, time and type narrow the list.
		sql("update bugs set errorcount = '1'");
		click(main, R.id.review);
		ReviewActivity review = next(main, ReviewActivity.class);
		// The review form has its own radio ids but records the same columns as the list filter.
		choose(review, R.id.review_level4, R.id.review_time3, R.id.review_type2, R.id.review_count1);
		click(review, R.id.search_btn);

		main = next(review, MainActivity.class);
		assertEquals(Arrays.asList("难度：4星"), rows(main, R.id.practice_level));
		// Reads back as level 4, count 1, type 2 and time 3 in the column order of the query.
		assertEquals("4|1|2|3", row("select degree, errorcount, comms1, comms2 from reviewRecord"));
	}

	@Test
	public void searchAndReviewFromAllPointsKeepTheWholeSubject() throws Exception {
		MainActivity main = addQuestion(start(), 1, 0, "计算");
		click(main, R.id.add_error);
		AddEditActivity edit = photo(next(main, AddEditActivity.class), R.id.practice_photo);
		// Files the second question under 应用题 while the first stays under 计算, so only a
		// whole-subject view shows both.
		click(edit, R.id.edit_guishuleixing);
		pick(edit, "应用题");
		click(edit, R.id.edit_next);
		main = allPoints(next(edit, MainActivity.class));

		// Searching twice checks that a search started from the all-points view keeps that view,
		// rather than only the first search.
		for (int i = 0; i < 2; i++) {
			main = search(main);
			assertEquals("所有知识点", text(main, R.id.practiceType));
			assertEquals(2, rows(main, R.id.creat_date).size());
		}
		click(main, R.id.review);
		ReviewActivity review = next(main, ReviewActivity.class);
		// The review form is sent with no choices, and the list must still show both questions of
		// the subject.
		click(review, R.id.search_btn);
		main = next(review, MainActivity.class);
		assertEquals("所有知识点", text(main, R.id.practiceType));
		assertEquals(2, rows(main, R.id.creat_date).size());
	}

	@Test
	public void sevenDaysDropsAnOlderQuestionThatThirtyDaysKeeps() throws Exception {
		MainActivity main = addQuestion(addQuestion(start(), 1, 0, "新题"), 1, 0, "旧题");
		// A createtime ten days before now, in the stored text format; ten days lies beyond seven
		// and within thirty, so date3 and date5 must disagree on it.
		String old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 10 * 86400000L));
		// kywords picks out the second question added, whose createtime is moved back.
		sql("update bugs set createtime = '" + old + "' where kywords = '旧题'");

		main = search(main, R.id.date3);
		List<String> dates = rows(main, R.id.creat_date);
		assertEquals(1, dates.size());
		// The row left by date3 is the new question, not the backdated one.
		assertNotEquals(old, dates.get(0));
		main = search(main, R.id.date5);
		// The adapter count is checked first, so a missing row fails here instead of in the
		// contains check.
		assertEquals(2, main.<ListView>findViewById(R.id.title_list).getAdapter().getCount());
		assertTrue(rows(main, R.id.creat_date).contains(old));
	}

	@Test
	public void moreThanThreeErrorsKeepsFourAndTwelveAndDropsThreeWhileThreeMatchesExactly() throws Exception {
		MainActivity main = addQuestion(addQuestion(addQuestion(start(), 1, 0, "3"), 1, 0, "4"), 1, 0, "12");
		// Copies each keyword into errorcount, giving the three questions counts of 3, 4 and 12.
		sql("update bugs set errorcount = kywords");

		main = search(main, R.id.errorCount4);
		// Sorted as text, 错误次数12次 comes before 错误次数4次 because '1' < '4'; 12 must still be kept,
		// which comparing the text 12 against 3 would lose.
		assertEquals(Arrays.asList("错误次数12次", "错误次数4次"), rows(main, R.id.error_number));
		main = search(main, R.id.errorCount3);
		// errorCount3 keeps only the exact count 3, dropping both 4 and 12.
		assertEquals(Arrays.asList("错误次数3次"), rows(main, R.id.error_number));
	}

	@Test
	public void eachGroupKeepsOneChoiceAndTheSearchUsesTheLast() {
		MainActivity main = start();
		choose(main, R.id.level1, R.id.level2, R.id.date1, R.id.date5);
		assertFalse(main.<RadioButton>findViewById(R.id.level1).isChecked());
		assertTrue(main.<RadioButton>findViewById(R.id.level2).isChecked());
		assertFalse(main.<RadioButton>findViewById(R.id.date1).isChecked());
		assertTrue(main.<RadioButton>findViewById(R.id.date5).isChecked());

		search(main);
		// degree and comms2 hold 2 and 5, the later tap of each group, not level1 or date1.
		assertEquals("2|5", row("select degree, comms2 from reviewRecord"));
	}
}
