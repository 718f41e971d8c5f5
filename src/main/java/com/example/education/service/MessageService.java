/*
 * Polls the server every 30 minutes for a message addressed to this device's MAC and shows its
 * title as a status-bar notification. onStartCommand stores the MAC, builds the notification
 * template and the tap PendingIntent, then starts a single MessageThread. That thread sleeps,
 * calls getServerMessage, which fetches the message and then asks the server to delete it, and
 * passes any non-empty title to showMessage. The template fields are set before the thread starts,
 * so showMessage can read them. onDestroy stops the loop by clearing the thread's flag and
 * interrupting its sleep.
 */
package com.example.education.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.education.MyApp;
import com.example.education.NewActivity;
import com.example.education.R;
import com.example.education.util.JsonUtil;
import com.example.education.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MessageService extends Service
{
	private MyApp myApp;
	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	/**
	 * Starts at 1000 and is incremented after every post, so each message gets its own
	 * notification instead of replacing the previous one.
	 */
	private int messageNotificationID = 1000;
	/**
	 * First holds a template whose icon, ticker and defaults showMessage copies; showMessage then
	 * replaces it with the built notification, which carries the same values into later calls.
	 */
	private Notification messageNotification = null;
	private NotificationManager messageNotificatioManager = null;
	/**
	 * Sent as the query parameter of both the fetch and the delete request; the poll thread reads
	 * it on every poll, so a later start command changes which MAC is queried.
	 */
	private String mac = null;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means the service cannot be bound; it runs only through start commands.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// 系统重启粘性服务时intent为空，此时取本机MAC
		mac = intent != null ? intent.getStringExtra("mac") : Util.getMacAddress(this);
		//实例化通知栏通知
	    messageNotification = new Notification();
	    messageNotification.icon = R.drawable.ic_launcher;
	    messageNotification.tickerText = "错题本";
	    messageNotification.defaults = Notification.DEFAULT_SOUND;
	    // Auto-cancel removes the notification from the bar once the user taps it.
	    messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	    messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    messageIntent = new Intent(MessageService.this, NewActivity.class);
	    // Request code 0 and flags 0 give one shared PendingIntent, so every message notification
	    // opens NewActivity in the same way.
	    messagePendingIntent = PendingIntent.getActivity(MessageService.this, 0, messageIntent, 0);
	    
		// 多次启动只保留一个轮询线程
		if (messageThread == null)
		{
			// Later start commands refresh mac and the template but reuse this thread, so there is
			// never more than one poll loop.
			messageThread = new MessageThread();
			messageThread.isRunning = true;
			messageThread.start();
		}
		// The superclass return value decides whether the system restarts the service; a restart
		// can deliver a null intent, which is handled above.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy()
	{
		if (messageThread != null)
		{
			// Clearing the flag alone would leave the thread asleep for up to 30 minutes; the
			// interrupt wakes it, the catch below swallows the exception, and the loop then sees
			// false and exits.
			messageThread.isRunning = false;
			messageThread.interrupt();
		}
		super.onDestroy();
	}
	
	public String getServerMessage()
    {
    	myApp = (MyApp)getApplication();
    	// The query URL is the server_url resource plus the fetch path, with the current MAC
    	// appended as the mac parameter.
    	HttpGet getRequest = new HttpGet(getString(R.string.server_url) + "//searchAndroidMess.do?method=searchAndroidMess&mac=" + mac);
        // A new client is created for each poll and shut down in the finally block, so no
        // connections carry over between polls.
        HttpClient getHttpClient = new DefaultHttpClient();
        StringBuilder entityStringBuilder = new StringBuilder();
        
        try 
        {
            HttpResponse getHttpResponse = getHttpClient.execute(getRequest);
            int reponseCode = getHttpResponse.getStatusLine().getStatusCode();
            // Only a 200 response body is read; any other status falls through to the null return.
            if (reponseCode == HttpStatus.SC_OK)
            {
                HttpEntity httpEntity = getHttpResponse.getEntity();
                if (httpEntity != null) 
                {
                    try 
                    {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpEntity.getContent(), "UTF-8"), 8192);
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null)
                            entityStringBuilder.append(line + "\n");
                        // Yields statusCode and the first listed message's title; an unparsable
                        // body gives an empty map, which the size check below rejects.
                        Map<String, String> params = JsonUtil.getMessageTitle(entityStringBuilder.toString());
                        // With statusCode 200 but an empty messageList, the delete is still sent
                        // and the method returns null, because no messageTitle key exists.
                        if (params.size() > 0 && "200".equals(params.get("statusCode")))
                        {
                        	// 获取成功后删除服务器上的消息，删除成功才返回标题
                        	HttpGet delRequest = new HttpGet(getString(R.string.server_url) + "//delAndroidMess.do?method=delAndroidMess&mac=" + mac);
                        	HttpResponse delHttpResponse = getHttpClient.execute(delRequest);
                        	if (delHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                        	{
                        		HttpEntity delHttpEntity = delHttpResponse.getEntity();
                        		StringBuilder delEntityStringBuilder = new StringBuilder();
                        		BufferedReader delBufferedReader = new BufferedReader(new InputStreamReader(delHttpEntity.getContent(), "UTF-8"), 8192);
                                String delLine = null;
                                while ((delLine = delBufferedReader.readLine()) != null)
                                	delEntityStringBuilder.append(delLine + "\n");
                                // The delete reply must also carry statusCode 200; otherwise the
                                // fetched title is dropped and null is returned.
                                Map<String, String> delParams = JsonUtil.getParams(delEntityStringBuilder.toString());
                                if (delParams.size() > 0 && "200".equals(delParams.get("statusCode")))
                                {
                                	return params.get("messageTitle");
                                }
                        	}
                        }
                    } 
                    catch (Exception e) 
                    {
                        // Covers reading, parsing and the delete request; a failure here is only
                        // logged and the method returns null.
                        e.printStackTrace();
                    }
                }
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        finally
        {
            // 关闭连接管理器，释放连接和读取流
            getHttpClient.getConnectionManager().shutdown();
        }
        // Every path except a confirmed delete ends here, and the poll loop treats null as having
        // no message.
        return null;
    }
	
	// 把服务器消息显示为通知，点击后打开资讯页
	void showMessage(String serverMessage)
	{
		// Copies icon, ticker and defaults from the current template and sets the server text as
		// the notification body.
		messageNotification = new Notification.Builder(MessageService.this).setSmallIcon(messageNotification.icon)
				.setTicker(messageNotification.tickerText).setDefaults(messageNotification.defaults).setAutoCancel(true)
				.setContentTitle("错题本").setContentText(serverMessage).setContentIntent(messagePendingIntent).build();
		// Posts under the current ID and then advances it, so the next message appears as a
		// separate notification.
		messageNotificatioManager.notify(messageNotificationID, messageNotification);
		messageNotificationID++;
	}
	
	class MessageThread extends Thread
	{
	    /**
	     * Cleared by onDestroy to end the loop.
	     */
	    public boolean isRunning = true;

	    @Override
	    public void run()
	    {
	        while (isRunning == true)
	        {
	            try
	            {
	                // 每30分钟查询一次服务器消息
	                Thread.sleep(1800000);
	                // Runs the blocking network calls on this thread, not on the service's main
	                // thread.
	                String serverMessage = getServerMessage();
	                // Null (failure or no message) and empty titles produce no notification.
	                if (serverMessage != null && !"".equals(serverMessage))
	                {
	                    showMessage(serverMessage);
	                }
	            }
	            catch (InterruptedException e)
	            {
	                // An interrupt during the sleep ends up here; the while condition then decides
	                // whether polling continues.
	                e.printStackTrace();
	            }
	        }
	    }
	}
	
}
