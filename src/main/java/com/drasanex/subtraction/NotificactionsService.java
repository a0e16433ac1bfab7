/*
 * Runs a check every 30 minutes and may post a reminder notification. onStartCommand posts the
 * runnable from checkFunction on a handler; each run calls postData and posts a fresh runnable,
 * forming a chain until onDestroy removes it. postData reads stored timestamps from
 * Globales.sharedPref on a new thread and calls Notification when the conditions hold. A destroyed
 * service starts itself again, and START_STICKY asks the system to recreate it after it is killed.
 */
package com.drasanex.subtraction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

public class NotificactionsService extends Service {


	public Handler handler = new Handler();
	/**
	 * 1000*60*30 = 1,800,000 ms, so checks run 30 minutes apart.
	 */
	public int delay =  (1000*60*30); //Repeticion 

	/**
	 * 86,400,000 ms, computed in int arithmetic, which still fits, and then widened to long.
	 */
	public long dia =  (1000*60*60*24); //Un dia


	/**
	 * 4*dia = 345,600,000 ms is the minimum gap required both since the saved hora and since the
	 * last notification.
	 */
	public int diasCheck = 4; // Cada 4 dias



	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	 NotificationManager manager;
	 Notification myNotication;

	@Override
	public void onCreate() {
		super.onCreate();
		Globales.sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    }

	   @Override
	    public int onStartCommand(final Intent intent, final int flags, final int startId) {

		   // Each start command begins a separate chain of checks.
		   handler.postDelayed(checkFunction(), delay);
		 
	       return Service.START_STICKY;
	    }


	@Override
	public void onDestroy() {

		// The started service posts a chain of its own; this one ends here.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();

		// Starts the service again right after it is destroyed, so the periodic checks continue.
		Intent startServiceIntent = new Intent(this, NotificactionsService.class);
		startService(startServiceIntent);

	}

	
	/**
	 * commit writes synchronously on the worker thread, so last_not is stored before the
	 * notification is posted.
	 */
	private void SaveSharedTime(String NOMBRE_SHARED,long TIEMPO){	

		
		SharedPreferences.Editor editor = Globales.sharedPref.edit();
		editor.putLong(NOMBRE_SHARED, TIEMPO);
		editor.commit();
	    
		editor.apply();
	}
	
	
	public void postData() {
    	
    	System.out.println("SERVICIO RUNNING 1");
    	
        try {
             
        new Thread(new Runnable() {
              public void run() {
              
            	  
            	long last_use = Globales.sharedPref.getLong("last_use", 0);
                // Defaults to 0 before any notification has been sent, so the gap since it is
                // large and that check passes.
                long last_not = Globales.sharedPref.getLong("last_not", 0);
            	 
            	 Calendar c = Calendar.getInstance();
    	         long timeNow = c.getTime().getTime();

	             String lang = Globales.sharedPref.getString("locale_lang", "");
	             long hora = (new Date()).getTime();

	             long hora_guardada = Globales.sharedPref.getLong("hora", 0);

	             // Gives whole hours into the current day-long cycle since hora, because the long
	             // division happens before the float conversion. Example: with hora saved at
	             // 10:15, a check five days later at 10:40 leaves a 25-minute remainder and gives
	             // 0; a check at 11:20 gives 1 and fails below.
	             float horasDiff = (((hora-hora_guardada)%dia)/3600000);
            	 
            	 			// Notifies only when the language is es, more than 4 days have passed
            	 			// since hora and since the last notification, and the time of day
            	 			// falls in the hour after hora's. With checks 30 minutes apart, at
            	 			// least one check lands in that hour each day.
            	 			if (lang.equals("es") && ( (timeNow-hora_guardada) > (diasCheck*dia) ) && ( (timeNow-last_not) > (diasCheck*dia) ) && horasDiff < 1   ){	            	 
                                	
                                	SaveSharedTime("last_not", timeNow);
                            	 
                                     Notification(getString(R.string.app_name), getString(R.string.noti_3dias), R.drawable.cruz);

                                }
            	 
                       
               }
             }).start();
          
           } catch (Exception e) {
           }
    	  

    }


  

	/**
	 * Returns a new TimerTask that is used only as a Runnable on handler. Each run checks once and
	 * then schedules a fresh instance, so each chain always has one pending step.
	 */
	private Runnable checkFunction() {
		   TimerTask tt = new TimerTask() {
		         public void run() {
		        	 	
		        	 postData();
		        	 	
		             handler.postDelayed(checkFunction(), delay);   
		         }
		     };
		     return tt;
		}
	
	
	  
	
	@Override
	public void onStart(Intent intent, int startid) {
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}

	
	
	/**
	 * Posts the reminder with the fixed id 10001, so a new one replaces the previous. Tapping it
	 * opens MainActivity with the extra from=service. Request code 0 with FLAG_UPDATE_CURRENT
	 * makes every call reuse one PendingIntent and update its extras.
	 */
	@SuppressWarnings("deprecation")
	private void Notification(String notificationTitle, String notificationMessage, int icono) {
	
	    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	      
	    @SuppressWarnings("deprecation")
	    Notification notification = new Notification(icono, notificationTitle,
	            System.currentTimeMillis());
	    
	    Notification.Builder builder = new Notification.Builder(getApplicationContext());
  	  	Intent notificationIntent;
  	    
  	    
  	  notificationIntent = new Intent(this, MainActivity.class);
		   	
		   builder.setSmallIcon(R.drawable.cruz);
  	  
  	    notificationIntent.putExtra("from", "service");
  	  
  	    notificationIntent.setAction("");
  	    
  	    
  	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
  	            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setAutoCancel(false);
        builder.setTicker(notificationTitle);
        builder.setContentTitle(notificationTitle);

        builder.setContentText(notificationMessage);

        builder.setContentIntent(contentIntent);

        builder.setOngoing(false);
        builder.setNumber(100);

        notification = builder.build();

        
        myNotication = builder.getNotification();
	    
	    
	    notificationManager.notify(10001, myNotication);
	    
	    
	    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    // Vibrate for 500 milliseconds
	    v.vibrate(500);
	    

	    
	}

}
