/*
 * Walks the first start's profile picker, from city, area, grade and hobby popups to saving, and
 * checks a later start that skips the picker. Choices are made by opening a field's popup and
 * picking a text. rows reads the private popup through reflection to count how many choices a
 * field offers. After saving, the tests check the perInfo and grade tables and the device record
 * held by Stub, fetched by the MAC address from Util.
 */
package com.example.education;

import static com.example.education.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.education.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The first start's profile picker, and a later start. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Before
	public void stub() throws Exception {
		Stub.start();
	}

	/**
	 * LoginActivity keeps its open popup only in the private popupWindow field, so the choice
	 * count is read through reflection while the popup is shown.
	 */
	private static int rows(LoginActivity login) {
		PopupWindow popup = ReflectionHelpers.getField(login, "popupWindow");
		return ((ListView) popup.getContentView().findViewById(R.id.login_list)).getAdapter().getCount();
	}

	@Test
	public void firstStartSavesTheProfileOpensTheListAndRegistersTheDevice() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.city_name);
		// The city popup offers 31 choices, the area popup 17 once 北京市 is picked, and the class
		// popup 6.
		assertEquals(31, rows(login));
		pick(login, "北京市");
		click(login, R.id.area_name);
		assertEquals(17, rows(login));
		pick(login, "海淀区");
		click(login, R.id.class_name);
		assertEquals(6, rows(login));
		pick(login, "二年级");
		click(login, R.id.interest_name);
		pick(login, "围棋");
		click(login, R.id.next_btn);

		next(login, MainActivity.class);
		// The grade is saved as the code 0002 rather than the text 二年级, and comms1 is 1 once the
		// first start completes.
		assertEquals("北京市|海淀区|0002|围棋|1", row("select city, region, grade, hobby, comms1 from perInfo"));
		// Picking a grade marks that grade's row for display in the grade table.
		assertEquals("1", row("select display from grade where name = '二年级'"));
		String device = Stub.get("/getDevice.do?mac=" + Util.getMacAddress(login));
		// The device report sent on saving carries the chosen area and the same grade code.
		assertTrue(device, device.contains("\"region\":\"海淀区\"") && device.contains("\"grade\":\"0002\""));
	}

	@Test
	public void eachEmptyFieldIsRefusedWithItsOwnPrompt() {
		LoginActivity login = open(LoginActivity.class);
		String[] prompts = { "请选择城市！", "请选择城区！", "请选择班级！", "请选择兴趣爱好！" };
		int[] fields = { R.id.city_name, R.id.area_name, R.id.class_name, R.id.interest_name };
		String[] choices = { "天津市", "和平区", "一年级", "钢琴" };
		for (int i = 0; i < fields.length; i++) {
			// Each tap comes before the field is filled, so the prompt must name the first empty
			// field, in the order city, area, class, hobby.
			click(login, R.id.next_btn);
			assertEquals(prompts[i], message());
			click(login, fields[i]);
			pick(login, choices[i]);
		}
		// Three passes filled nothing past the prompts but every field; perInfo stays empty until
		// next succeeds.
		assertNull(row("select * from perInfo"));
		click(login, R.id.next_btn);
		assertNotNull(row("select * from perInfo"));
	}

	@Test
	public void anotherCityAsksForOneOfItsAreasAgain() {
		LoginActivity login = open(LoginActivity.class);
		// Picks an area of 北京市, then changes the city to 天津市, which must clear the area before
		// class and hobby are chosen.
		String[] choices = { "北京市", "东城区", "天津市", "一年级", "钢琴" };
		int[] fields = { R.id.city_name, R.id.area_name, R.id.city_name, R.id.class_name, R.id.interest_name };
		for (int i = 0; i < fields.length; i++) {
			click(login, fields[i]);
			pick(login, choices[i]);
		}
		click(login, R.id.next_btn);
		assertEquals("请选择城区！", message());
		// The stale area is refused and nothing is saved until an area of the new city is picked.
		assertNull(row("select * from perInfo"));
		click(login, R.id.area_name);
		pick(login, "和平区");
		click(login, R.id.next_btn);
		assertEquals("天津市|和平区", row("select city, region from perInfo"));
	}

	@Test
	public void laterStartSetsTheDefaultsReportsTheCountsAndOpensTheList() throws Exception {
		MainActivity main = start();
		addQuestion(main, 1, 0, "进位加法");

		// With a profile already saved, the login screen passes straight to the list.
		LoginActivity again = open(LoginActivity.class);
		next(again, MainActivity.class);
		MyApp app = (MyApp) again.getApplication();
		assertEquals("000101", app.getSubjectId());
		assertEquals("00010101", app.getPointId());
		assertEquals("bugtype0000000001", app.getBugtypeId());
		String device = Stub.get("/getDevice.do?mac=" + Util.getMacAddress(again));
		// sx counts the one question added before the restart; yy, yw, wl and hx stay 0.
		for (String count : new String[] { "\"sx\":\"1\"", "\"yy\":\"0\"", "\"yw\":\"0\"", "\"wl\":\"0\"", "\"hx\":\"0\"" }) {
			assertTrue(device, device.contains(count));
		}
	}
}
