/*
 * Opens the settings screen's version, service and count pages and the practice-type list,
 * checking what each shows. settings taps reset on a started list to reach ResetActivity, and rows
 * reads one text view from every row of a ListView's adapter. The counts test adds two questions
 * first, so the totals have something to show.
 */
package com.example.education;

import static com.example.education.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Version, service, counts and practice types. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	@Before
	public void stub() throws Exception {
		Stub.start();
	}

	private static ResetActivity settings(MainActivity main) {
		// Every settings page here is reached from the same reset button on the list.
		click(main, R.id.reset);
		return next(main, ResetActivity.class);
	}

	private static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with a null convertView inflates every row, including rows that would not be
			// on screen.
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return rows;
	}

	@Test
	public void versionShowsTheInstalledVersion() {
		ResetActivity reset = settings(start());
		click(reset, R.id.version_text);
		assertEquals("当前版本：1.0", text(next(reset, NewVersoinActivity.class), R.id.version_name));
	}

	@Test
	public void serviceShowsTheContactsAndThePhoneButtonDials() {
		ResetActivity reset = settings(start());
		click(reset, R.id.service_text);
		RerviceActivity service = next(reset, RerviceActivity.class);
		assertEquals("010-00000000", text(service, R.id.phone_text));
		assertEquals("QQ：123456789", text(service, R.id.support_text));
		click(service, R.id.phone_btn);
		// The phone button only starts a dial intent, which Robolectric records instead of
		// launching, so its action and tel: data can be checked.
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-00000000", dial.getDataString());
	}

	@Test
	public void countsListEachSubjectOfTheGradeAndTheTotal() throws Exception {
		MainActivity main = addQuestion(addQuestion(start(), 1, 0, "进位加法"), 1, 0, "退位减法");
		ResetActivity reset = settings(main);
		click(reset, R.id.count_text);
		CountActivity count = next(reset, CountActivity.class);
		// Each subject of the grade gets a row even with no questions; the two added questions
		// both count under 数学.
		assertEquals(List.of("数学：2题", "英语：0题", "语文：0题"), rows(count.findViewById(R.id.count_list), android.R.id.text1));
		// The total adds the rows above: 2 + 0 + 0 gives 2.
		assertEquals("合计：2题", text(count, R.id.count_total));
	}

	@Test
	public void practiceTypesListTheGradesAndOfferTheAddDialog() {
		// Opened directly, without start(), so the grade list does not depend on a chosen profile.
		PracticeTypeActivity types = open(PracticeTypeActivity.class);
		assertEquals(List.of("一年级", "二年级", "三年级", "四年级", "五年级", "初中年级"),
				rows(types.findViewById(R.id.practice_type_list), R.id.item_info));
		click(types, R.id.add_type);
		// The add button opens a dialog titled 请输入.
		assertEquals("请输入", shadowOf(dialog()).getTitle().toString());
	}
}
