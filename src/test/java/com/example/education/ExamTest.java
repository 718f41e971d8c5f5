/*
 * Robolectric tests of exam papers. The hall lists the grade's papers from the Stub server and
 * downloads one into the examT and examClassify tables; the tests then walk the downloaded papers,
 * questions, answers and the search form. Downloads run in the background, so tests wait on the
 * number of toasts shown. Failures are staged by replacing the JVM-wide default ProxySelector,
 * which sends requests whose address contains a given part to a local socket with a fixed reply.
 * Every test that replaces it restores it in finally, so it cannot leak into later tests.
 */
package com.example.education;

import static com.example.education.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The exam hall, downloaded papers, practice, answers and the paper search form. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	/**
	 * The three papers the stub offers for the default first grade, in the order the hall lists
	 * them.
	 */
	static final String MATH = "2014年一年级上学期数学期中试卷", CHINESE = "2015年一年级下学期语文期末试卷",
			ENGLISH = "2014年一年级下学期英语期末试卷";

	@Before
	public void stub() throws Exception {
		Stub.start();
	}

	/** The rows of a list, each row's view. */
	private static List<View> rows(ListView list) {
		// Each row is built with getView and no view to reuse, so every adapter position is
		// covered, not only the rows laid out on screen.
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static List<String> papers(TestActivity hall) {
		List<String> names = new ArrayList<>();
		for (View row : rows(hall.findViewById(R.id.title_list))) {
			names.add(((TextView) row.findViewById(R.id.item_info)).getText().toString());
		}
		return names;
	}

	private static TestActivity hall(MainActivity main) {
		click(main, R.id.practice);
		return next(main, TestActivity.class);
	}

	/** 下载 on the paper's row; waits (bounded) for the app's notice. */
	private static String download(TestActivity hall, String paper) throws Exception {
		// The count is read before pressing, so a notice left by an earlier download does not end
		// the wait.
		int toasts = ShadowToast.shownToastCount();
		press(hall, paper);
		waitFor(toasts + 1);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void press(TestActivity hall, String paper) {
		// The row is found by the paper name's position in the hall's list; an unknown name gives
		// -1, and get then throws.
		rows(hall.findViewById(R.id.title_list)).get(papers(hall).indexOf(paper)).findViewById(R.id.download).performClick();
	}

	/** Waits (bounded) until the app has shown this many notices. */
	private static void waitFor(int toasts) throws Exception {
		// Gives up without failing after 200 rounds of 50 ms, about 10 s; the caller's asserts
		// then report what was actually shown.
		for (int wait = 0; wait < 200 && ShadowToast.shownToastCount() < toasts; wait++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** The hall again after the paper's download. */
	private static TestActivity downloaded(TestActivity hall, String paper) throws Exception {
		assertEquals("文件下载完成", download(hall, paper));
		// A finished download restarts the hall: the old hall finishes and starts exactly one
		// screen.
		TestActivity again = next(hall, TestActivity.class);
		assertTrue(hall.isFinishing());
		assertNull(shadowOf(hall).getNextStartedActivity());
		return again;
	}

	/** The left menu (main_right_fragment's expandable list) of a screen with the sliding menu. */
	private static ExpandableListView menu(FragmentActivity screen) {
		return screen.getSupportFragmentManager().findFragmentById(R.id.main_right_fragment).getView()
				.findViewById(R.id.left_menu_listView);
	}

	/** The names of the menu's papers, the child rows under its one group. */
	private static List<String> menuRows(FragmentActivity screen) {
		List<View> rows = rows(menu(screen));
		List<String> names = new ArrayList<>();
		// Row 0 is the group's own view, so the children start at row 1.
		for (View row : rows.subList(1, rows.size())) {
			names.add(((TextView) row.findViewById(R.id.chiled_name)).getText().toString());
		}
		return names;
	}

	/** Clicks the menu's row of this paper: the downloaded papers screen it opens. */
	private static TestDownloadActivity menuPick(FragmentActivity screen, String paper) {
		// The +1 undoes the skipped group row; a missing paper gives indexOf -1, so position is 0
		// and the assert fails.
		int position = menuRows(screen).indexOf(paper) + 1;
		assertTrue("no menu row " + paper, position > 0);
		ExpandableListView menu = menu(screen);
		// Clicks the rendered row, then idles the main looper so the posted work starts the next
		// screen.
		menu.performItemClick(rows(menu).get(position), position, 0);
		idle();
		return next(screen, TestDownloadActivity.class);
	}

	private static QuestionItemActivity question(TestDownloadActivity papers, int row) {
		ListView list = papers.findViewById(R.id.title_list);
		list.performItemClick(rows(list).get(row), row, 0);
		idle();
		return next(papers, QuestionItemActivity.class);
	}

	private static boolean shows(View screen, int image) {
		ImageView view = screen.findViewById(image);
		return view.getVisibility() == View.VISIBLE && view.getDrawable() != null;
	}

	/**
	 * The hall lists the three first-grade papers. Downloading the math paper stores its two
	 * questions, the second without a second problem image, along with their files and the paper's
	 * classification, and the reopened hall no longer offers it.
	 */
	@Test
	public void hallOffersTheGradesPapersAndADownloadStoresOne() throws Exception {
		TestActivity hall = hall(start());
		assertEquals(List.of(MATH, CHINESE, ENGLISH), papers(hall));

		TestActivity again = downloaded(hall, MATH);
		assertEquals(List.of("q0101|item01_q1_p1.png|item01_q1_p2.png|item01_q1_a1.png", "q0102|item01_q2_p1.png||item01_q2_a1.png"),
				Steps.rows("select pk_examT || '|' || probImagePath1 || '|' || ifnull(probImagePath2, '') || '|' || ansImagePath1"
						+ " from examT where pk_exam = 'item01' order by number"));
		assertTrue(new File(hall.getFilesDir(), "item01_q1_p2.png").isFile());
		assertEquals(List.of("item01|" + MATH), Steps.rows("select pk_exam || '|' || name from examClassify"));
		assertEquals(List.of(CHINESE, ENGLISH), papers(again));
	}

	/**
	 * Before any download, the menu holds only a placeholder row, and picking it gives an empty
	 * list. After the math download, the menu names that paper, and its list has two questions,
	 * the second showing an image.
	 */
	@Test
	public void downloadedPapersShowTheirQuestionsAndThePlaceholderBeforeAny() throws Exception {
		TestActivity hall = hall(start());
		click(hall, R.id.download);
		TestDownloadActivity none = next(hall, TestDownloadActivity.class);
		assertEquals("还未下载真题", menuRows(none).get(0));
		assertEquals(0, ((ListView) menuPick(none, "还未下载真题").findViewById(R.id.title_list)).getCount());

		TestActivity again = downloaded(hall, MATH);
		assertEquals(MATH, menuRows(again).get(0));
		// The hall's menu opens the downloaded papers screen, and that screen's own menu then
		// picks the paper.
		TestDownloadActivity papers = menuPick(menuPick(again, MATH), MATH);
		List<View> questions = rows(papers.findViewById(R.id.title_list));
		assertEquals(2, questions.size());
		assertTrue(shows(questions.get(1), R.id.practice_image));
	}

	/**
	 * The first question pages through its two images; the second shows a single image and is the
	 * last one. Its answer opens, while a question of the Chinese paper, which has no answer, only
	 * shows a notice.
	 */
	@Test
	public void aQuestionShowsItsImagesGoesOnAndOpensItsAnswerOrTheNoAnswerNotice() throws Exception {
		TestActivity hall = downloaded(downloaded(hall(start()), MATH), CHINESE);
		QuestionItemActivity first = question(menuPick(hall, MATH), 0);
		assertEquals(MATH, text(first, R.id.practice_type_view));
		// With two problem images, the pager frame is shown instead of the single image view.
		assertTrue(first.findViewById(R.id.viewPagerFrame).isShown());
		assertFalse(first.findViewById(R.id.practice_image).isShown());
		click(first, R.id.next_practice);
		QuestionItemActivity second = next(first, QuestionItemActivity.class);
		assertTrue(shows(second.getWindow().getDecorView(), R.id.practice_image));
		click(second, R.id.next_practice);
		assertEquals("已经是最后一题啦！", message());
		click(second, R.id.answer);
		assertEquals("q0102", next(second, QuestionAnswerActivity.class).getIntent().getStringExtra("practice_id"));

		QuestionItemActivity noAnswer = question(menuPick(hall, CHINESE), 0);
		click(noAnswer, R.id.answer);
		assertEquals("该题没有答案，敬请期待！", message());
		assertNull(shadowOf(noAnswer).getNextStartedActivity());
	}

	@Test
	public void aQuestionsTwoImagesAreOnThePagesBesideTheShownOne() throws Exception {
		QuestionItemActivity question = question(menuPick(downloaded(hall(start()), MATH), MATH), 0);
		ViewPager pager = question.findViewById(R.id.viewPager);
		Bitmap[] pages = new Bitmap[3]; // the images laid out left of the shown page, on it and right of it
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A page's left edge minus the scroll, divided by the page width, is -1, 0 or 1 for
			// left, shown and right, and +1 turns that into the array index; for example, left 0,
			// scroll 1080 and width 1080 give index 0.
			pages[(page.getLeft() - pager.getScrollX()) / pager.getWidth() + 1] =
					((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap();
		}
		assertNotNull(pages[0]);
		assertNotEquals(pages[0], pages[1]);
		// With two images, the pages on both sides of the shown page hold the other image.
		assertEquals(Arrays.asList(pages[0], pages[1], pages[0]), Arrays.asList(pages));
	}

	/**
	 * The paper's name stays on the next question and on the question reached through the answer's
	 * next button.
	 */
	@Test
	public void everyQuestionOfAPaperShowsThePapersName() throws Exception {
		QuestionItemActivity first = question(menuPick(downloaded(hall(start()), MATH), MATH), 0);
		click(first, R.id.next_practice);
		assertEquals(MATH, text(next(first, QuestionItemActivity.class), R.id.practice_type_view));
		click(first, R.id.answer);
		QuestionAnswerActivity answer = next(first, QuestionAnswerActivity.class);
		click(answer, R.id.answer_next);
		assertEquals(MATH, text(next(answer, QuestionItemActivity.class), R.id.practice_type_view));
	}

	/**
	 * Judging an answer right shows a notice. Judging it wrong asks whether to add the question,
	 * and confirming opens the add screen, which gets the two problem images and one answer image
	 * as absolute paths under the files directory.
	 */
	@Test
	public void anAnswerIsJudgedAndAWrongOneOffersTheAddScreenWithItsImages() throws Exception {
		QuestionItemActivity question = question(menuPick(downloaded(hall(start()), MATH), MATH), 0);
		click(question, R.id.answer);
		QuestionAnswerActivity answer = next(question, QuestionAnswerActivity.class);
		assertTrue(shows(answer.getWindow().getDecorView(), R.id.answer_iamge));
		click(answer, R.id.answer_true);
		assertEquals("恭喜您答对了！", message());
		click(answer, R.id.answer_error);
		assertEquals("很抱歉您答错了，是否添加到错题库中？", message());
		confirm();
		AddEditActivity add = next(answer, AddEditActivity.class);
		String files = answer.getFilesDir().getAbsolutePath() + "/";
		MyApp app = (MyApp) add.getApplication();
		assertEquals(List.of(files + "item01_q1_p1.png", files + "item01_q1_p2.png"), app.getPracticeImageUri());
		assertEquals(List.of(files + "item01_q1_a1.png"), app.getAnswerImageUri());
		assertEquals(2, ((ViewGroup) add.findViewById(R.id.error_pratice_image)).getChildCount());
		assertEquals(1, ((ViewGroup) add.findViewById(R.id.pratice_answer_image)).getChildCount());
		// The answer screen still works after the add screen was opened from it.
		click(answer, R.id.answer_next);
		assertEquals("q0102", next(answer, QuestionItemActivity.class).getIntent().getStringExtra("practice_id"));
	}

	/**
	 * Starting with the fifth grade chosen, that grade's paper has three answer images, which
	 * appear as three children of viewGroup in the answer frame.
	 */
	@Test
	public void threeAnswerImagesArePaged() throws Exception {
		String paper = "2016年五年级下学期数学期末试卷";
		QuestionItemActivity question = question(menuPick(downloaded(hall(next(firstStart("五年级"), MainActivity.class)), paper), paper), 0);
		click(question, R.id.answer);
		QuestionAnswerActivity answer = next(question, QuestionAnswerActivity.class);
		assertTrue(answer.findViewById(R.id.answerFrame).isShown());
		assertEquals(3, ((ViewGroup) answer.findViewById(R.id.viewGroup)).getChildCount());
	}

	/**
	 * Each picker in the search form writes the chosen option into its field; both the search
	 * button and the result button close the form.
	 */
	@Test
	public void searchFormPickersFillTheirFieldsAndTheButtonsClose() throws Exception {
		TestActivity hall = hall(start());
		click(hall, R.id.download);
		TestDownloadActivity papers = next(hall, TestDownloadActivity.class);
		click(papers, R.id.search_btn);
		TestSearchActivity form = next(papers, TestSearchActivity.class);
		int[] fields = { R.id.year_name, R.id.school_name, R.id.class_name, R.id.qibie_name, R.id.subject_name };
		String[] choices = { "2013", "北师大", "二年级", "期末考试", "语文" };
		for (int i = 0; i < fields.length; i++) {
			click(form, fields[i]);
			pick(form, choices[i]);
			assertEquals(choices[i], text(form, fields[i]));
		}
		click(form, R.id.search_btn);
		assertTrue(form.isFinishing());
		click(papers, R.id.search_btn);
		form = next(papers, TestSearchActivity.class);
		click(form, R.id.search_result);
		assertTrue(form.isFinishing());
	}

	/**
	 * The 2014 year filter keeps math and English, and a typed school keeps only English. A fresh
	 * hall filtered to fifth-grade math, second term, final exam finds one paper, and switching to
	 * midterm finds none.
	 */
	@Test
	public void filtersNarrowThePapers() throws Exception {
		TestActivity hall = hall(start());
		click(hall, R.id.year_name);
		pick(hall, "2014");
		click(hall, R.id.search_btn);
		assertEquals(List.of(MATH, ENGLISH), papers(hall));
		((TextView) hall.findViewById(R.id.school_name)).setText("育才");
		click(hall, R.id.search_btn);
		assertEquals(List.of(ENGLISH), papers(hall));

		click(hall, R.id.practice);
		hall = next(hall, TestActivity.class);
		String[] choices = { "五年级", "数学", "下学期", "期末" };
		int[] fields = { R.id.class_name, R.id.subject_name, R.id.xueqi_name, R.id.qibie_name };
		for (int i = 0; i < fields.length; i++) {
			click(hall, fields[i]);
			pick(hall, choices[i]);
		}
		click(hall, R.id.search_btn);
		assertEquals(List.of("2016年五年级下学期数学期末试卷"), papers(hall));
		click(hall, R.id.qibie_name);
		pick(hall, "期中");
		click(hall, R.id.search_btn);
		assertEquals(List.of(), papers(hall));
	}

	/**
	 * An & in the school name must be sent escaped: the search raises no error dialog and simply
	 * finds nothing.
	 */
	@Test
	public void aSchoolNameWithAnAmpersandIsSearchedWhole() throws Exception {
		TestActivity hall = hall(start());
		((TextView) hall.findViewById(R.id.school_name)).setText("育才&实验");
		click(hall, R.id.search_btn);
		assertNull(dialog());
		assertEquals(List.of(), papers(hall));
	}

	/**
	 * A paper with no questions gives a notice, stores nothing in either table, and is still
	 * offered when the hall is reopened.
	 */
	@Test
	public void aPaperWithoutQuestionsIsNotStoredAndStaysOffered() throws Exception {
		TestActivity hall = hall(next(firstStart("初中年级"), MainActivity.class));
		assertEquals(List.of("2017年初中年级上学期物理期中试卷", "2017年初中年级下学期化学期末试卷"), papers(hall));
		assertEquals("该套题还未添加题目，敬请期待！", download(hall, "2017年初中年级下学期化学期末试卷"));
		assertEquals(List.of(), Steps.rows("select pk_exam from examT union select pk_exam from examClassify"));
		assertEquals(List.of("2017年初中年级上学期物理期中试卷", "2017年初中年级下学期化学期末试卷"),
				papers(next(hall, TestActivity.class)));
	}

	/**
	 * Two downloads running at once must not mix up their ids. The math paper's file request is
	 * held until the Chinese download has finished, and each paper still ends up with its own two
	 * questions.
	 */
	@Test
	public void twoDownloadsStoreEachPaperUnderItsOwnId() throws Exception {
		TestActivity hall = hall(start());
		ProxySelector direct = ProxySelector.getDefault();
		CountDownLatch pressed = new CountDownLatch(1);
		ProxySelector.setDefault(new ProxySelector() { // the math paper's file comes after the Chinese one is in
			@Override
			public List<Proxy> select(URI uri) {
				try {
					// Only the math zip request waits on the latch, for up to 10 s; every other
					// request passes at once, because a zero timeout returns immediately.
					pressed.await(uri.toString().endsWith("item01.zip") ? 10 : 0, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return List.of(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		int toasts = ShadowToast.shownToastCount();
		try {
			press(hall, MATH);
			press(hall, CHINESE);
			waitFor(toasts + 1);
			// Released only after the first notice, so the Chinese download is sure to finish
			// first.
			pressed.countDown();
			waitFor(toasts + 2);
		} finally {
			ProxySelector.setDefault(direct);
		}
		assertEquals(List.of("item01|" + MATH + "|2", "item02|" + CHINESE + "|2"), Steps.rows("select pk_exam, name,"
				+ " (select count(*) from examT t where t.pk_exam = c.pk_exam) from examClassify c order by pk_exam"));
	}

	/**
	 * A failed math download must not stop the Chinese one from being stored: the math question
	 * request gets a 500, and only the Chinese paper ends up in examClassify.
	 */
	@Test
	public void aDownloadAfterOneThatFailedIsStored() throws Exception {
		TestActivity hall = hall(start());
		ProxySelector direct = ProxySelector.getDefault();
		try (ServerSocket failing = server(ERROR, "pk_itemid=item01")) {
			int toasts = ShadowToast.shownToastCount();
			press(hall, MATH);
			// Loops while the main looper has nothing queued, for at most 200 rounds of 50 ms.
			for (int wait = 0; wait < 200 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
				Thread.sleep(50); // until the math paper's file is in: its questions are asked for before the other's
			}
			press(hall, CHINESE);
			waitFor(toasts + 2);
			assertTrue(ShadowToast.showedToast("下载失败，请稍后重试！"));
			// The success notice came last, after the failure notice.
			assertEquals("文件下载完成", ShadowToast.getTextOfLatestToast());
		} finally {
			ProxySelector.setDefault(direct);
		}
		assertEquals(List.of("item02|" + CHINESE), Steps.rows("select pk_exam || '|' || name from examClassify"));
	}

	/**
	 * A 200 reply whose body is not a zip counts as a failed download and leaves both tables
	 * empty.
	 */
	@Test
	public void aBrokenPaperFileIsAFailedDownloadAndNothingIsStored() throws Exception {
		TestActivity hall = hall(start());
		ProxySelector direct = ProxySelector.getDefault();
		// Content-Length 9 matches the nine bytes of the body, so the client reads all of it.
		try (ServerSocket broken = server("HTTP/1.1 200 OK\r\nContent-Length: 9\r\n\r\nnot a zip", "item01.zip")) {
			assertEquals("下载失败，请稍后重试！", download(hall, MATH));
		} finally {
			ProxySelector.setDefault(direct);
		}
		assertEquals(List.of(), Steps.rows("select pk_exam from examT union select pk_exam from examClassify"));
	}

	/**
	 * A 500 on every request leaves the hall empty with a notice; once the selector is restored, a
	 * search fills the hall again, and with no active network a reopened hall shows the offline
	 * notice.
	 */
	@Test
	public void withoutNetworkOrWithAFailingServerTheHallSaysSo() throws Exception {
		MainActivity main = start();
		ProxySelector direct = ProxySelector.getDefault();
		// An empty part matches every address, so every request goes to the failing socket.
		try (ServerSocket failing = server(ERROR, "")) {
			TestActivity hall = hall(main);
			assertEquals("获取网络数据失败，请稍后重试！", message());
			assertEquals(List.of(), papers(hall));
			ProxySelector.setDefault(direct);
			click(hall, R.id.search_btn);
			assertEquals(List.of(MATH, CHINESE, ENGLISH), papers(hall));

			ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(network).setActiveNetworkInfo(null);
			click(hall, R.id.practice);
			hall = next(hall, TestActivity.class);
			assertEquals("当前网络不可用，请检查网络！", message());
			assertEquals(List.of(), papers(hall));
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	/**
	 * Offline, pressing download shows a notice and leaves the button with its label and
	 * clickable, so it can be pressed again.
	 */
	@Test
	public void aDownloadWithoutNetworkLeavesTheButtonToPressAgain() throws Exception {
		TestActivity hall = hall(start());
		ConnectivityManager network = (ConnectivityManager) hall.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		Button button = rows(hall.findViewById(R.id.title_list)).get(0).findViewById(R.id.download);
		button.performClick();
		idle();
		assertEquals("网络不可用，请检查网络！", message());
		assertEquals("下载", button.getText().toString());
		assertTrue(button.isClickable());
	}

	/**
	 * A 500 reply with an empty body, for requests that are meant to fail.
	 */
	static final String ERROR = "HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n";

	/** A server that answers every request with this reply, and the app's requests whose address holds part routed to it. */
	private static ServerSocket server(String reply, String part) throws IOException {
		// Port 0 lets the system choose a free port.
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			while (true) {
				// One request per connection: the socket is read once into an 8192-byte buffer,
				// the fixed reply is written, and the socket is closed.
				try (Socket request = server.accept()) {
					request.getInputStream().read(new byte[8192]);
					request.getOutputStream().write(reply.getBytes());
				} catch (IOException closed) {
					// Closing the server in the test's try-with-resources makes accept throw,
					// which ends this thread.
					return;
				}
			}
		}).start();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Matching addresses are routed through an HTTP proxy at this server, so the
				// server receives those requests whatever host they name; all other requests
				// connect directly.
				return List.of(uri.toString().contains(part) ? new Proxy(Proxy.Type.HTTP, server.getLocalSocketAddress()) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		return server;
	}
}
