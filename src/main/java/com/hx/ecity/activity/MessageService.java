/*
 * Polls the server in the background for new messages and raises system notifications.
 * onStartCommand builds a notification template, a pending intent that opens LoadMain and the
 * endpoint URL, then starts one MessageThread. Each round of the thread checks the "sendmessage"
 * preference. When it is "1", the thread posts the last recorded poll time and notifies if the
 * reply reports new items. It then stores the current time as "sendmessagetime" and sleeps for
 * half an hour. onDestroy clears the thread's running flag, so the loop stops after its current
 * sleep.
 */
package com.hx.ecity.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.IBinder;

import com.google.gson.reflect.TypeToken;
import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.JsonUtils;
import com.hx.ecity.util.ResData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;


public class MessageService extends Service
{
	/**
	 * This is kept so a later start can see whether a polling thread is still alive.
	 */
	private MessageThread messageThread = null;
	
	private Intent messageIntent = null; 
	private PendingIntent messagePendingIntent = null;
    /**
     * It is incremented after each notify, so every notice gets its own id instead of replacing
     * the previous one.
     */
    private int messageNotificationID = 1000; 
	private Notification messageNotification = null ;
	private NotificationManager messageNotificationManager = null ; 	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs through start requests.
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
       Resources res = this.getResources();	
       
       System.out.println("&&&&&&&&&&&&&&&&system service&&&&&&&&&&&&&&&&");
	   //消息通知
       String queryStr;
	   // This one template is reused by every notification the thread posts. Only its event text
	   // changes between posts.
	   messageNotification = new Notification() ; 
	   messageNotification.icon = R.drawable.icon; 
	   messageNotification.tickerText = "新消息" ;
	   messageNotification.defaults = Notification.DEFAULT_SOUND;

	   messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE) ;  

	   messageIntent = new Intent(MessageService.this, LoadMain.class);										   
	   // The pending intent uses request code 0 and no flags, and tapping any notice opens
	   // LoadMain.
	   messagePendingIntent = PendingIntent.getActivity(MessageService.this, 0, messageIntent, 0);	
	   
       queryStr = res.getString(R.string.SERVERURL)
	   + res.getString(R.string.FINDMESSAGENOTIFICATION);

       SharedPreferences sp = getSharedPreferences("hxCookie",Context.MODE_PRIVATE);
       HXCookie hxCookie = new HXCookie(sp);
       
	  // A repeated start keeps the thread already polling instead of adding another.
	  if(null!=messageThread && messageThread.isAlive()){
		  return super.onStartCommand(intent, flags, startId);
	  }
	  messageThread = new MessageThread();
	  messageThread.setQueryStr(queryStr);		
	  // An empty or missing saved time falls back to the current time, in milliseconds.
	  String sendmessagetime = hxCookie.getString("sendmessagetime");

	  if(sendmessagetime == null || sendmessagetime.equals(""))
	  {
		  messageThread.setNotifTime(System.currentTimeMillis());	
       }else{
           messageThread.setNotifTime(Long.parseLong(sendmessagetime));	
       }
	  
	  String sendUserId = hxCookie.getString("curUserID");
          messageThread.setSenduserId(sendUserId);
          // The flag is set before start, so the loop's first check passes.
          messageThread.isRunning = true;
	    messageThread.start();
	  
	  return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public void onDestroy() {
		System.out.println("&&&&&^^^^^*****");
		if(null!=messageThread){
		    // The sleep is not interrupted, so the loop notices the cleared flag only after its
		    // current 30-minute wait ends.
		    messageThread.isRunning = false;
		}
		super.onDestroy();
	}

    
    /**
     * As an inner class it uses the service's notification, manager, pending intent and id counter
     * directly.
     */
    class MessageThread extends Thread{
 	   private long notifTime;
 	   private String queryStr;
 	   private String senduserId;
 	   /**
 	    * It is volatile so that onDestroy, running on the main thread, makes the stopped state
 	    * visible to this thread.
 	    */
 	   public volatile boolean isRunning = true;
	   
	public long getNotifTime() {
		return notifTime;
	}

	public void setNotifTime(long notifTime) {
		this.notifTime = notifTime;
	}

	public String getQueryStr() {
		return queryStr;
	}

	public void setQueryStr(String queryStr) {
		this.queryStr = queryStr;
	}

	public String getSenduserId() {
		return senduserId;
	}

	public void setSenduserId(String senduserId) {
		this.senduserId = senduserId;
	}

	public void run(){
 		  while(this.isRunning){
	           HttpClient httpClient = new DefaultHttpClient();
	           try{
                       SharedPreferences sp = getSharedPreferences("hxCookie",Context.MODE_PRIVATE);
                       HXCookie hxCookie = new HXCookie(sp);

                       String sendmessage = hxCookie.getString("sendmessage");
                       // Only when the flag equals "1" is the server asked. Otherwise the round
                       // just records the time and sleeps.
                       if(sendmessage.equals("1")){
      		         	List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
              				
          	   String sendmessagetime = hxCookie.getString("sendmessagetime");
          	   if(sendmessagetime == null || sendmessagetime.equals(""))
        	   {
          	     notifTime = System.currentTimeMillis();
        	   }
          	   else
        	   {
          		   notifTime = Long.parseLong(sendmessagetime);	
        	   }
 	   
        	   // This is the last recorded poll time in epoch milliseconds, sent as a decimal
        	   // string.
        	   BasicNameValuePair notifTimePair = new BasicNameValuePair("notifTime",""+notifTime);
        	   valuePairList.add(notifTimePair);

              	   HttpEntity httpEntity = new UrlEncodedFormEntity(valuePairList);
              	   HttpPost httpPost = new HttpPost(queryStr);
             	   httpPost.setEntity(httpEntity);
                   HttpResponse httpResponse = httpClient.execute(httpPost);        		
                   InputStream inputStream = httpResponse.getEntity().getContent();
             	   BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                   String tempStr = "";
         		   String result = "";
           		   while((tempStr = bufferedReader.readLine()) != null){
         		      result = result + tempStr;
       			   }		
                   System.out.println("***  result:"+result);			
       		       
                 ResData resdata = JsonUtils.paraJson(result, new TypeToken<LinkedList<Map<String, Object>>>(){}.getType());
       		      List returnCommonList = resdata.getDataList();	
       		      String returnNum = resdata.getTotalItem();
       		      // A positive total count triggers a notice, and the first entry of the data list
       		      // supplies its text.
       		      if(returnNum != null && Integer.parseInt(returnNum)>0)
       		      {
           	        String notifyContent = "";
           	        String notifyContentTemp = "";
           	        Map<String,Object> firstMessage = (Map<String, Object>)returnCommonList.get(0);
           	        notifyContentTemp = (String)firstMessage.get("title");
           		  
           	        if(notifyContentTemp != null){
           		        // Titles longer than 15 characters keep their first 14 plus "...". For
           		        // example, a 16-character title becomes 17 characters, while a
           		        // 15-character title stays whole.
           		        if(notifyContentTemp.length() > 15)
           			        notifyContent = notifyContentTemp.substring(0,14) + "...";
           		        else
           			        notifyContent = notifyContentTemp;
           		    }
       		        // The notice title shows the count, and the body shows the shortened first
       		        // title.
       		        messageNotification.setLatestEventInfo(MessageService.this,"您有"+Integer.parseInt(returnNum)+"条新消息",notifyContent,messagePendingIntent); 
       		        //调用系统的通知  
         	        messageNotificationManager.notify(messageNotificationID, messageNotification);  
         	        messageNotificationID++;    		      
       		      }
        	   
                       }	
                       // This is recorded after every round that completes without an exception.
                       // If the request throws, it is skipped, so the next poll resends the older
                       // time.
                       long nowTime = System.currentTimeMillis();
                       hxCookie.putString("sendmessagetime",nowTime+"");
                       System.out.println("hello nowTime:"+nowTime);         

		}catch(Exception exception)
	        {
	    	   exception.printStackTrace();
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
                       // Polls every 30 minutes: 1000 ms × 60 × 30 = 1,800,000 ms, after a failed
                       // poll too.
                       try{
                           // An interrupted sleep is only printed. The loop then goes on to check
                           // isRunning again.
                           Thread.sleep(1000*60*30);
                       }catch(InterruptedException exception){
                           exception.printStackTrace();
                       }
             }


        }
 
	}


}
