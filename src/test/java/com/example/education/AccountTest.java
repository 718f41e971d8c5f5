/*
 * Robolectric tests that drive the account screens through the Steps helpers against the Stub
 * server: uploading wrong questions for printing, logging in, registering and editing personal
 * info. Stub.start runs before each test. The private helpers chain the screen steps (settings,
 * login, register), so one call reaches a logged-in error list. Unique user names keep tests from
 * clashing over the stub's accounts.
 */
package com.example.education;

import static com.example.education.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Upload for printing, account login, register, personal info. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void stub() throws Exception {
		Stub.start();
	}

	/** A user name no other test (or earlier run against the same stub) has taken. */
	private static String unique() {
		// nanoTime is written in base 36 after a u, giving a short name of letters and digits; for
		// example, a time of 1295 gives uzz.
		return "u" + Long.toString(System.nanoTime(), 36);
	}

	/**
	 * The text is set directly; no key presses are simulated.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** 设置, then 登录 on the settings menu. */
	private static UserLoginActivity loginScreen(MainActivity main) {
		click(main, R.id.reset);
		ResetActivity reset = next(main, ResetActivity.class);
		click(reset, R.id.login_text);
		return next(reset, UserLoginActivity.class);
	}

	private static void login(UserLoginActivity login, String name, String password) throws Exception {
		type(login, R.id.user_name, name);
		type(login, R.id.pwdEdit, password);
		// The dialog showing before the click is handed to await, so the reply's dialog can be
		// told apart from an older one.
		AlertDialog before = dialog();
		click(login, R.id.loginBtn);
		await(login, before);
	}

	/** 注册 on the login screen, the form filled. */
	private static RegisterActivity registerForm(UserLoginActivity login, String name, String password) {
		click(login, R.id.registerBtn);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.user_name, name);
		type(register, R.id.pwdEdit, password);
		type(register, R.id.pwdConfirmEdit, password);
		// A fixed phone number, which the register test expects to find stored exactly as typed.
		type(register, R.id.phone_edit, "13800000000");
		return register;
	}

	/** 注册 on the login screen, the form filled and sent. */
	private static RegisterActivity register(UserLoginActivity login, String name, String password) throws Exception {
		RegisterActivity register = registerForm(login, name, password);
		AlertDialog before = dialog();
		click(register, R.id.registerBtn);
		await(register, before);
		return register;
	}

	/** An account registered and logged in: the error list the login opens. */
	private static MainActivity loggedIn(MainActivity main, String name) throws Exception {
		UserLoginActivity login = loginScreen(main);
		// Registering first puts the account on the server, so the login that follows succeeds.
		register(login, name, "pw1");
		login(login, name, "pw1");
		return next(login, MainActivity.class);
	}

	private static PrintActivity upload(MainActivity main) {
		click(main, R.id.print);
		PrintActivity print = next(main, PrintActivity.class);
		click(print, R.id.backup_btn);
		return print;
	}

	/**
	 * Upload is refused while logged out, then refused when no question is listed, and succeeds
	 * once a question is added. The single zip left in the files directory is named after the user
	 * and holds exactly the question's two image names, in order.
	 */
	@Test
	public void printUploadsTheListedQuestionsOnlyWhenLoggedIn() throws Exception {
		MainActivity main = start();
		upload(main);
		assertEquals("您还未登入，请先登入！", message());

		String name = unique();
		main = loggedIn(main, name);
		upload(main);
		assertEquals("当前没有可打印的错题，请先在错题页面中筛选出需要打印的错题！", message());

		PrintActivity print = upload(addQuestion(main, 2, 0, "乘法"));
		assertEquals("上传成功！", message());
		assertEquals("打印上传", text(print, R.id.backup_btn));
		// Only zips whose names start with this run's unique user name are counted, so files left
		// by other tests don't count.
		File[] zips = print.getFilesDir().listFiles((dir, file) -> file.startsWith(name) && file.endsWith(".zip"));
		assertEquals(1, zips.length);
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(zips[0])) {
			zip.stream().forEach(entry -> entries.add(entry.getName()));
		}
		// row joins columns with |, so splitting gives the image names in the order the zip's
		// entries must have.
		assertEquals(Arrays.asList(row("select probImageName1, probImageName2 from bugs").split("\\|")), entries);
	}

	/**
	 * An & in the user name must not break the upload request.
	 */
	@Test
	public void printUploadsForANameWithAnAmpersand() throws Exception {
		upload(addQuestion(loggedIn(start(), unique() + "&b"), 1, 0, "乘法"));
		assertEquals("上传成功！", message());
	}

	/**
	 * Offline, nothing is sent. With the network back, a deleted image makes zipping fail; the
	 * failure is reported, and the button is restored to its label and left clickable for another
	 * try.
	 */
	@Test
	public void printWithoutNetworkOrWithAMissingImageUploadsNothing() throws Exception {
		MainActivity main = addQuestion(loggedIn(start(), unique()), 1, 0, "除法");
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that exactly this connected info can be put back after the offline step.
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		upload(main);
		assertEquals("当前网络不可用，请检查网络！", message());

		shadowOf(network).setActiveNetworkInfo(connected);
		assertTrue(new File(main.getFilesDir(), row("select probImageName1 from bugs")).delete());
		AlertDialog before = dialog();
		PrintActivity print = upload(main);
		// the zip fails: 上传失败
		assertNotSame(before, dialog());
		assertEquals("上传失败，请稍后重试！", message());
		assertEquals("打印上传", text(print, R.id.backup_btn));
		assertTrue(print.findViewById(R.id.backup_btn).isClickable());
	}

	/**
	 * The account is registered only on the server. The first login fetches it and stores it
	 * locally, as the row check shows. Later logins, including the one with a wrong password, go
	 * by that local account.
	 */
	@Test
	public void loginUsesTheServerOnceThenTheLocalAccount() throws Exception {
		String name = unique();
		// Registering directly on the stub puts the account on the server without creating a local
		// row.
		Stub.get("/userAppReg.do?pk_userid=" + name + "&password=pw1&tel=1");
		UserLoginActivity login = loginScreen(start());
		login(login, name, "");
		assertEquals("请输入用户名和密码！", message());

		login(login, name, "pw1");
		assertEquals("登录成功！", message());
		assertEquals(name + "|" + name + "|pw1", row("select pk_userID, nickname, password from perInfo"));
		confirm();
		ResetActivity reset = next(login, ResetActivity.class);
		click(reset, R.id.login_text);
		login = next(reset, UserLoginActivity.class);
		login(login, name, "pw2");
		assertEquals("用户名或密码错误！", message());
		login(login, name, "pw1");
		next(login, MainActivity.class);

		click(login, R.id.retrieveBtn);
		assertTrue(message(), message().contains("QQ：") && message().contains("电话："));
	}

	/**
	 * performClick is called directly so the dialog can be compared before any waiting, which
	 * shows that the request does not block the screen; the & must reach the server escaped.
	 */
	@Test
	public void aPasswordWithAnAmpersandLogsInAndTheScreenIsNotHeldMeanwhile() throws Exception {
		String name = unique();
		// The password pw&1 is registered in its escaped form, so only a login that sends & as %26
		// matches it.
		Stub.get("/userAppReg.do?pk_userid=" + name + "&password=pw%261&tel=1");
		UserLoginActivity login = loginScreen(start());
		type(login, R.id.user_name, name);
		type(login, R.id.pwdEdit, "pw&1");
		AlertDialog before = dialog();
		login.findViewById(R.id.loginBtn).performClick();
		assertSame("the screen waited for the server", before, dialog());
		await(login, before);
		assertEquals("登录成功！", message());
	}

	/**
	 * Each empty field is reported in form order, and the loop fills one more field after each
	 * prompt; the deliberately different pw2 confirmation then fails as a mismatch, and nothing is
	 * stored.
	 */
	@Test
	public void registerRefusesEachEmptyFieldAndAMismatchThenTakesTheAccount() throws Exception {
		UserLoginActivity login = loginScreen(start());
		click(login, R.id.registerBtn);
		RegisterActivity register = next(login, RegisterActivity.class);
		String name = unique();
		int[] fields = { R.id.user_name, R.id.pwdEdit, R.id.pwdConfirmEdit, R.id.phone_edit };
		String[] prompts = { "请输入用户名！！", "请输入密码！！", "请输入确认密码！！", "请输入电话号码！" };
		String[] values = { name, "pw1", "pw2", "13800000000" };
		for (int i = 0; i < fields.length; i++) {
			click(register, R.id.registerBtn);
			assertEquals(prompts[i], message());
			type(register, fields[i], values[i]);
		}
		click(register, R.id.registerBtn);
		assertEquals("确认密码不正确，请重新输入！", message());
		assertNull(row("select password from perInfo"));

		type(register, R.id.pwdConfirmEdit, "pw1");
		AlertDialog before = dialog();
		click(register, R.id.registerBtn);
		await(register, before);
		assertEquals("注册成功！", message());
		assertEquals(name + "|pw1|13800000000", row("select pk_userID, password, tel from perInfo"));
		// Logging in on the stub directly proves that the server received the account.
		assertTrue(Stub.get("/userAppLogin.do?pk_userid=" + name + "&password=pw1").contains("登录成功"));
		confirm();
		next(register, ResetActivity.class);
	}

	/**
	 * Like the register test above, but with & in both password fields; the stub login with %26
	 * proves that the whole password arrived.
	 */
	@Test
	public void aPasswordWithAnAmpersandIsRegisteredWholeAndTheScreenIsNotHeldMeanwhile() throws Exception {
		UserLoginActivity login = loginScreen(start());
		click(login, R.id.registerBtn);
		RegisterActivity register = next(login, RegisterActivity.class);
		String name = unique();
		int[] fields = { R.id.user_name, R.id.pwdEdit, R.id.pwdConfirmEdit, R.id.phone_edit };
		String[] values = { name, "pw&1", "pw&1", "13800000000" };
		for (int i = 0; i < fields.length; i++) {
			type(register, fields[i], values[i]);
		}
		AlertDialog before = dialog();
		register.findViewById(R.id.registerBtn).performClick();
		assertSame("the screen waited for the server", before, dialog());
		await(register, before);
		assertEquals("注册成功！", message());
		assertTrue(Stub.get("/userAppLogin.do?pk_userid=" + name + "&password=pw%261").contains("登录成功"));
	}

	/**
	 * Clicking the result view right after sending, before the background reply arrives, must
	 * still store each account, but no dialog may appear for the screen that was left.
	 */
	@Test
	public void leavingLoginOrRegisterBeforeTheServerAnswersStoresTheAnswerAndShowsNoDialog() throws Exception {
		String name = unique();
		Stub.get("/userAppReg.do?pk_userid=" + name + "&password=pw1&tel=1");
		MainActivity main = start();
		UserLoginActivity login = loginScreen(main);
		type(login, R.id.user_name, name);
		type(login, R.id.pwdEdit, "pw1");
		AlertDialog before = dialog();
		login.findViewById(R.id.loginBtn).performClick();
		click(login, R.id.result);
		stored(name + "|pw1", "select nickname, password from perInfo");
		assertSame("a dialog on the screen the user left", before, dialog());

		String other = unique();
		RegisterActivity register = registerForm(loginScreen(main), other, "pw2");
		register.findViewById(R.id.registerBtn).performClick();
		click(register, R.id.result);
		stored(other + "|pw2", "select pk_userID, password from perInfo");
		assertSame("a dialog on the screen the user left", before, dialog());
	}

	/** Waits (up to 10 s, the main looper idling) until the query's first row is this one. */
	private static void stored(String expected, String sql) throws InterruptedException {
		// 200 rounds of 50 ms make up the 10 s, and the final assert reports the last row seen if
		// the wait ran out.
		for (int i = 0; i < 200 && !expected.equals(row(sql)); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(expected, row(sql));
	}

	/**
	 * The server refuses a wrong password and an existing name. The local row read after the
	 * refused login, whose password column is null, is unchanged by the refused register, and no
	 * screen is started.
	 */
	@Test
	public void theServersRefusalsAreShownAndNothingIsStored() throws Exception {
		String name = unique();
		Stub.get("/userAppReg.do?pk_userid=" + name + "&password=pw1&tel=1");
		UserLoginActivity login = loginScreen(start());
		login(login, name, "pw2");
		assertEquals("用户名或密码错误！", message());
		String before = row("select pk_userID, password, tel from perInfo");
		// The password column comes back as the text null, so the refused login stored no
		// password.
		assertEquals("null", before.split("\\|")[1]);

		RegisterActivity register = register(login, name, "pw3");
		assertEquals("用户名已存在！", message());
		assertEquals(before, row("select pk_userID, password, tel from perInfo"));
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	/**
	 * The profile shows the registered name and the default city, region, grade and hobby. An
	 * empty new password is refused, pw9 is saved locally, and pw9 then logs in.
	 */
	@Test
	public void personalInfoShowsTheProfileAndChangesTheLocalPassword() throws Exception {
		String name = unique();
		UserLoginActivity login = loginScreen(start());
		RegisterActivity register = register(login, name, "pw1");
		confirm();
		ResetActivity reset = next(register, ResetActivity.class);
		click(reset, R.id.personal_text);
		PersonalActivity personal = next(reset, PersonalActivity.class);
		int[] fields = { R.id.user_name, R.id.user_city, R.id.user_region, R.id.user_grade, R.id.user_hobby };
		String[] shown = { name, "北京市", "东城区", "一年级", "航模" };
		for (int i = 0; i < fields.length; i++) {
			assertEquals(shown[i], text(personal, fields[i]));
		}

		click(personal, R.id.edit_pwd);
		confirm();
		assertEquals("请输入新密码！", message());
		click(personal, R.id.edit_pwd);
		((EditText) dialog().findViewById(R.id.new_pwd)).setText("pw9");
		confirm();
		assertEquals("修改成功！", message());
		assertEquals("pw9", row("select password from perInfo"));

		click(reset, R.id.login_text);
		login = next(reset, UserLoginActivity.class);
		login(login, name, "pw9");
		next(login, MainActivity.class);
	}
}
