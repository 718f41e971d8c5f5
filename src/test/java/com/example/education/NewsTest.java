/*
 * Checks the Q&A tab bar, the news page and its left menu, opening a news item and the collection
 * stored in valueInfo. The WebView's URL is read from its Robolectric shadow, and links fetches
 * that same URL through HttpUtil and pulls out every href. follow and titleArrives act as the
 * WebView would, handing a link to its client and reporting a page title, because Robolectric
 * loads no page. menu taps an entry in the news screen's fragment and returns the NewActivity that
 * opens.
 */
package com.example.education;

import static com.example.education.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.education.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Q&A tab, the news and its left menu, a news item and the collection. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * The list query every news URL starts with, after Stub.url().
	 */
	private static final String LIST = "/pubMobileGetInfoList.do?method=pubMobileGetInfoList";
	/**
	 * The profile query the news page carries after start(); it is appended after any category
	 * code.
	 */
	private static final String PROFILE = "&city=北京市&region=东城区&grade=0001&hobby=航模";

	@Before
	public void stub() throws Exception {
		Stub.start();
	}

	private static WebView web(Activity screen) {
		return screen.findViewById(R.id.myWeb);
	}

	private static String loaded(Activity screen) {
		return shadowOf(web(screen)).getLastLoadedUrl();
	}

	/** The links of the page a screen's WebView loaded, fetched from the server. */
	private static List<String> links(Activity screen) throws Exception {
		List<String> links = new ArrayList<>();
		// Captures the text between the double quotes of each href attribute, in page order.
		Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(HttpUtil.getHttpContent(loaded(screen)));
		while (href.find()) {
			links.add(href.group(1));
		}
		return links;
	}

	/** 资讯 on the error list after a first start. */
	private static NewActivity news() {
		MainActivity main = start();
		click(main, R.id.news);
		return next(main, NewActivity.class);
	}

	/** An entry of the news screen's left menu, and the screen it opens. */
	private static NewActivity menu(NewActivity news, int entry) {
		// The menu lives in the main_right_fragment fragment, so the entry is found in that
		// fragment's view, not the activity's.
		news.getSupportFragmentManager().findFragmentById(R.id.main_right_fragment).getView().findViewById(entry)
				.performClick();
		// Lets the work queued by the click run before looking for the started screen.
		idle();
		return next(news, NewActivity.class);
	}

	/** A link of the page followed, as the WebView hands it to its client. */
	private static NewsItemInfoActivity follow(NewActivity news, String url) {
		// The client must report the link as handled, returning true, so it opens a new item
		// screen instead of loading in the same view.
		assertTrue(shadowOf(web(news)).getWebViewClient().shouldOverrideUrlLoading(web(news), url));
		return next(news, NewsItemInfoActivity.class);
	}

	/** The WebView reports the title of the page it shows. */
	private static void titleArrives(NewsItemInfoActivity item) throws Exception {
		String page = HttpUtil.getHttpContent(loaded(item));
		// Adding 7 skips the seven characters of <title>; both tags must be present, or an end
		// index of -1 makes substring throw.
		String title = page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>"));
		shadowOf(web(item)).getWebChromeClient().onReceivedTitle(web(item), title);
	}

	@Test
	public void theQaTabsSwitchScreens() {
		MainActivity main = start();
		click(main, R.id.answer_question);
		AnswerQuestionActivity qa = next(main, AnswerQuestionActivity.class);
		int[] tabs = { R.id.answer_question, R.id.error, R.id.practice, R.id.news };
		Class<?>[] screens = { AnswerQuestionActivity.class, MainActivity.class, TestActivity.class, NewActivity.class };
		// Each tab starts its screen and finishes the Q&A screen, so a new one is opened for the
		// next tab.
		for (int i = 0; i < tabs.length; i++) {
			click(qa, tabs[i]);
			assertEquals(screens[i].getName(), shadowOf(qa).getNextStartedActivity().getComponent().getClassName());
			assertTrue(qa.isFinishing());
			qa = open(AnswerQuestionActivity.class);
		}
	}

	@Test
	public void newsShowsTheProfilesPageEachCategoryAndALinkOpensTheItem() throws Exception {
		NewActivity news = news();
		assertEquals(Stub.url() + LIST + PROFILE, loaded(news));
		// The main page has 5 links, which the categories split 2, 1, 1 and 1.
		assertEquals(5, links(news).size());
		int[] entries = { R.id.education, R.id.student, R.id.careers, R.id.consulting };
		int[] items = { 2, 1, 1, 1 };
		for (int i = 0; i < entries.length; i++) {
			NewActivity category = menu(news, entries[i]);
			// The category code is 00 followed by the entry's position, so the first entry gives
			// 001 and the fourth 004.
			assertEquals(Stub.url() + LIST + "&infotypecode=00" + (i + 1) + PROFILE, loaded(category));
			assertEquals(items[i], links(category).size());
		}
		// The fourth link of the main page is followed, and the item screen must load that exact
		// URL.
		String link = links(news).get(3);
		NewsItemInfoActivity item = follow(news, link);
		assertEquals(link, loaded(item));
	}

	@Test
	public void anItemIsCollectedOnceAndListedInMyCollection() throws Exception {
		NewActivity news = news();
		String link = links(news).get(2);
		NewsItemInfoActivity item = follow(news, link);
		// The title has to arrive before collecting, since the collection lists each item by its
		// title.
		titleArrives(item);
		click(item, R.id.share_image);
		assertEquals("收藏成功", message());
		click(item, R.id.share_image);
		assertEquals("已收藏", message());
		// The second tap reports 已收藏 and adds no row, so one URL is stored once.
		assertEquals(1, rows("select * from valueInfo").size());

		NewActivity collection = menu(news, R.id.collect);
		ListView rows = collection.findViewById(R.id.title_list);
		// The collection shows a list in place of the WebView.
		assertEquals(View.GONE, web(collection).getVisibility());
		assertEquals(1, rows.getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		// The row title is the one reported by the page when it was collected.
		assertEquals("我的错题本", ((TextView) row.findViewById(R.id.title_name)).getText().toString());
		rows.performItemClick(row, 0, 0);
		NewsItemInfoActivity again = next(collection, NewsItemInfoActivity.class);
		assertEquals("我的错题本", text(again, R.id.news_result_title));
		assertEquals(link, loaded(again));
	}

	@Test
	public void theCollectionKeepsEachUrlOnceAndTheListedTitle() throws Exception {
		NewActivity news = news();
		List<String> links = links(news);
		for (int i = 0; i < 2; i++) {
			NewsItemInfoActivity item = follow(news, links.get(i));
			titleArrives(item);
			click(item, R.id.share_image);
			assertEquals("收藏成功", message());
		}
		NewActivity collection = menu(news, R.id.collect);
		ListView rows = collection.findViewById(R.id.title_list);
		assertEquals(2, rows.getCount());
		// A null view is enough here; the item screen opens from the position.
		rows.performItemClick(null, 0, 0);
		NewsItemInfoActivity listed = next(collection, NewsItemInfoActivity.class);
		// A different title arrives on reopening, but the screen keeps the title it was listed
		// with.
		shadowOf(web(listed)).getWebChromeClient().onReceivedTitle(web(listed), "另一个标题");
		assertEquals(((Map<?, ?>) rows.getItemAtPosition(0)).get("title_name"), text(listed, R.id.news_result_title));
		click(listed, R.id.share_image);
		assertEquals("已收藏", message());
		// Tapping collect again on a listed item adds nothing, leaving the two rows made earlier.
		assertEquals(2, rows("select * from valueInfo").size());
	}
}
