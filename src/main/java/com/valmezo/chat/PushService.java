/*
 * A foreground service that keeps a persistent notice and runs one worker thread, which polls the
 * server every POLL_MS and posts a notification for each hit. The poll cursor "since" starts from
 * "lastTs" in the "zh" preferences. After each reply with ok=1 it moves to the server's "now" and
 * is saved, so a restarted service resumes from there. The worker only sleeps while appForeground
 * is false. onDestroy stops the worker through the run flag and an interrupt.
 */
package com.valmezo.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/** 前台消息守护：App 在前台时每 15s 请求 /api/poll，有新消息就发系统通知。*/
public class PushService extends Service {
  static final int POLL_MS=15000;
  static final String CH="msg";
  /**
   * The worker reads this on every pass; it defaults to true.
   */
  public static volatile boolean appForeground=true;

  /**
   * run is volatile so that onDestroy's write of false is seen by the worker thread.
   */
  Thread worker; volatile boolean run=true;
  /** 通知 id：每条加一，从启动时的秒数起，重启服务也不会覆盖之前的通知。*/
  static int nid=(int)(System.currentTimeMillis()/1000);

  @Override public void onCreate(){super.onCreate();
    NotificationManager nm=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    nm.createNotificationChannel(new NotificationChannel(CH,"白幼真消息",NotificationManager.IMPORTANCE_HIGH));
    // The ongoing notice uses id 1, while message notices take values from nid, which starts far
    // above 1.
    startForeground(1,new Notification.Builder(this,CH).setContentTitle("智神专线").setContentText("消息守护运行中").setSmallIcon(android.R.drawable.ic_dialog_info).setOngoing(true).build());
    final SharedPreferences sp=getSharedPreferences("zh",MODE_PRIVATE);
    // The session id is read once; an empty value means no cookie is sent, and a changed id is
    // only picked up when the service is created again.
    final String tk=sp.getString("sid","");
    run=true;
    worker=new Thread(()->{
      long since=sp.getLong("lastTs",0);
      while(run){
        if(!appForeground){try{Thread.sleep(POLL_MS);continue;}catch(Exception e){}}
        try{
          String r=http(this,"/api/poll","since_ts="+since,tk);
          JSONObject j=new JSONObject(r);
          if(j.optInt("ok")==1){
            // If the reply has no "now", since keeps its old value, and that value is what gets
            // saved below.
            since=j.optLong("now",since);
            JSONArray hits=j.optJSONArray("hits");
            // Null entries are skipped, and a hit without a title is shown as "会话".
            if(hits!=null)for(int i=0;i<hits.length();i++){JSONObject h=hits.optJSONObject(i);if(h!=null)notifyMsg(h.optString("title","会话"),h.optString("last",""));}
            sp.edit().putLong("lastTs",since).apply();
          }
        }catch(Exception e){}
        // An interrupt during this sleep breaks the loop, which is how onDestroy's interrupt ends
        // the worker without waiting out the interval.
        try{Thread.sleep(POLL_MS);}catch(Exception e){break;}
      }
    });worker.start();}

  /**
   * START_STICKY asks the system to recreate the service after it is killed; onCreate then starts
   * a fresh worker.
   */
  @Override public int onStartCommand(Intent i,int f,int s){return START_STICKY;}

  void notifyMsg(String title,String content){
    NotificationManager nm=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    // When the user has turned notifications off, the message is dropped silently.
    if(!nm.areNotificationsEnabled())return;
    Intent ii=new Intent(this,MainActivity.class);ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Request code 0 with FLAG_UPDATE_CURRENT means every message notification shares one
    // PendingIntent that opens MainActivity.
    android.app.PendingIntent pi=android.app.PendingIntent.getActivity(this,0,ii,android.app.PendingIntent.FLAG_IMMUTABLE|android.app.PendingIntent.FLAG_UPDATE_CURRENT);
    Notification n=new Notification.Builder(this,CH).setContentTitle("白幼真·"+title).setContentText(content).setSmallIcon(android.R.drawable.ic_dialog_email).setContentIntent(pi).setAutoCancel(true).build();
    nm.notify(++nid,n);}

  @Override public IBinder onBind(Intent i){return null;}
  @Override public void onDestroy(){run=false;if(worker!=null)worker.interrupt();super.onDestroy();}

  /** 全 App 共用：表单 POST 到设置 host(默认 http://203.0.113.10)+path，失败回 "{}"。 */
  static String http(Context x,String path,String body,String tk){HttpURLConnection c=null;
    // The host is read on every call, so a changed setting applies at once; connect and read each
    // time out after 8 seconds, and the poller parses the "{}" fallback as ok=0 and skips that
    // round.
    try{c=(HttpURLConnection)new URL(x.getSharedPreferences("zh",MODE_PRIVATE).getString("host","http://203.0.113.10")+path).openConnection();c.setRequestMethod("POST");c.setConnectTimeout(8000);c.setReadTimeout(8000);c.setDoOutput(true);
      if(tk.length()>0)c.setRequestProperty("Cookie","sid="+tk);
      OutputStream os=c.getOutputStream();os.write(body.getBytes("UTF-8"));os.close();
      BufferedReader br=new BufferedReader(new InputStreamReader(c.getInputStream(),"UTF-8"));
      // readLine drops line breaks, so a multi-line reply is joined with no separators; JSON
      // parsing is unaffected.
      StringBuilder sb=new StringBuilder();String l;while((l=br.readLine())!=null)sb.append(l);
      br.close();return sb.toString();
    }catch(Exception e){return "{}";}finally{if(c!=null)c.disconnect();}}
}
