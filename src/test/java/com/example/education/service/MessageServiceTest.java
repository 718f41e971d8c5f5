package com.example.education.service;

import static com.example.education.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.example.education.MainActivity;
import com.example.education.NewActivity;
import com.example.education.Stub;
import com.example.education.util.Util;
import com.example.education.util.test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The message poll MainActivity starts, and the JSON check. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	private MessageService service;
	private String mac;

	@Before
	public void stub() throws Exception {
		Stub.start();
	}

	/** The poll thread sleeps 30 minutes between polls and is no daemon: stopped after each test. */
	@After
	public void stopPolling() throws Exception {
		if (service != null) {
			MessageService.MessageThread thread = ReflectionHelpers.getField(service, "messageThread");
			thread.isRunning = false;
			thread.interrupt();
			thread.join(5000);
		}
	}

	/** The service as the error list starts it, with the device's MAC. */
	private MessageService started() {
		MainActivity main = start();
		Intent intent = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(MessageService.class.getName(), intent.getComponent().getClassName());
		mac = intent.getStringExtra("mac");
		assertEquals(Util.getMacAddress(main), mac);
		service = Robolectric.buildService(MessageService.class, intent).create().startCommand(0, 1).get();
		return service;
	}

	private static String leave(String mac, String title) throws Exception {
		return Stub.get("/leaveAndroidMess.do?mac=" + URLEncoder.encode(mac, "UTF-8") + "&mestitle="
				+ URLEncoder.encode(title, "UTF-8"));
	}

	private static String waiting(String mac) throws Exception {
		return Stub.get("/searchAndroidMess.do?mac=" + URLEncoder.encode(mac, "UTF-8"));
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@Test
	public void aWaitingMessageIsPolledRemovedAndShownAsANotificationOpeningTheNews() throws Exception {
		started();
		leave(mac, "期末复习资料已上线");
		assertEquals("期末复习资料已上线", service.getServerMessage());
		String left = waiting(mac);
		assertTrue(left, left.contains("\"statusCode\":\"300\""));

		service.showMessage("期末复习资料已上线");
		Notification shown = notifications().get(0);
		assertEquals("期末复习资料已上线", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(NewActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void twoWaitingMessagesAreShownOnePollEach() throws Exception {
		started();
		leave(mac, "第一条消息");
		leave(mac, "第二条消息");
		assertEquals("第一条消息", service.getServerMessage());
		assertEquals("第二条消息", service.getServerMessage());
		assertNull(service.getServerMessage());
	}

	@Test
	public void aSecondStartKeepsTheOnePollAndStoppingTheServiceEndsIt() throws Exception {
		Thread poll = ReflectionHelpers.getField(started(), "messageThread");
		service.onStartCommand(new Intent().putExtra("mac", mac), 0, 2);
		assertSame(poll, ReflectionHelpers.getField(service, "messageThread"));
		service.onDestroy();
		poll.join(5000);
		assertFalse(poll.isAlive());
	}

	@Test
	public void theSystemsRestartWithoutAnIntentStillPollsForThisDevice() throws Exception {
		started().onDestroy();
		service = Robolectric.buildService(MessageService.class).create().get();
		service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
		leave(mac, "重启后的消息");
		assertEquals("重启后的消息", service.getServerMessage());
	}

	@Test
	public void aPollWithNothingWaitingForThisDeviceReturnsNullAndPostsNothing() throws Exception {
		started();
		assertNull(service.getServerMessage());
		leave("0a:1b:2c:3d:4e:5f", "别的设备的消息");
		assertNull(service.getServerMessage());
		assertTrue(waiting("0a:1b:2c:3d:4e:5f").contains("别的设备的消息"));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void theJsonCheckPrintsTheSamplesMessageTitle() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String line = printed.toString("UTF-8").trim();
		assertTrue(line, line.contains("statusCode=200") && line.contains("messageTitle=威尔刚仿33威尔刚仿33威尔刚仿33"));
	}
}
