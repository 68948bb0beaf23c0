/*
 * Runs as a sticky Android service that schedules two repeating jobs on a one-thread executor. The
 * first job runs every 30 minutes and posts a random reminder notification once more than a day
 * has passed since the time stored under last_boot, then records the new time. The second job runs
 * every 15 minutes and, only after a day has passed since first_boot, queues a request to the
 * notifications endpoint. It then shows each returned notification whose id has not been shown
 * before. onDestroy shuts the executor down so that the next start builds a fresh one.
 */
package com.melvaro.minecraftpe.minecraftpeservers.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.melvaro.minecraftpe.minecraftpeservers.exceptions.APIException;
import com.melvaro.minecraftpe.minecraftpeservers.net.HttpCallback;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BackgroundListener extends Service
{
	
	
	/**
	 * The single executor owns both periodic jobs and the fetch task. When it is null or shut
	 * down, no jobs are running and onStartCommand must create them.
	 */
	private ScheduledExecutorService service;
	
	private static final String[] REMINDER_MESSAGES = {
		"Check out the new MCPE Servers!",
		"We added new servers!",
		"Brand new servers have been added!",
		"Don't miss out, new servers!"
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {

		 try {
	        // Repeated start commands reuse a live executor, so the jobs are scheduled only once
	        // per executor. Without this check, each start would add another pair of periodic
	        // jobs.
	        if(service==null || service.isShutdown()){
	        	
	            service = Executors.newScheduledThreadPool(1);
	            
	            // Reminder job: it first runs immediately (delay 0), then every 1,800,000 ms,
	            // which is 30 minutes.
	            service.scheduleAtFixedRate(new TimerTask(){
		            
		        	
		        	@Override public final void run() {
		        		
		        		

	                    SharedPreferences pref = getSharedPreferences("last_boot", 0);
	                    // A missing last_boot value defaults to now, so passed comes out near zero
	                    // and no reminder is sent on that run.
	                    long lastBoot =  pref.getLong("last_boot", System.currentTimeMillis());
	                    long now = System.currentTimeMillis();
	                    
	                    // passed must exceed 86,400,000 ms. For example, a last_boot 25 hours ago
	                    // gives 90,000,000, so a reminder goes out.
	                    long passed = now-lastBoot;
	                    
	                    //24 hours
	                    if(passed>86400000)
	                    {
	                    		String message = REMINDER_MESSAGES[0];
	                    		try
	                    		{
	                    			// nextInt(4) gives 0 to 3, so any of the four messages can be
	                    			// picked. The first message stays as the fallback if this
	                    			// throws.
	                    			message = REMINDER_MESSAGES[new Random().nextInt(REMINDER_MESSAGES.length)];
	                    		}catch(Exception ex)
	                    		{
	                    			ex.printStackTrace();
	                    		}
	                    		MainActivity.sendNotification(BackgroundListener.this, "Minecraft PE Servers", message);
	                    	
	                    	
	                    	// Storing the current time restarts the interval, so the next reminder
	                    	// waits at least another full day.
	                    	try
	                    	{
		                    	SharedPreferences pr = getSharedPreferences("last_boot", 0);
		                    	Editor ed = pr.edit();
		                    	ed.putLong("last_boot", System.currentTimeMillis());
		                    	ed.commit();
	                    	}catch(Exception ex)
	                    	{
	                    		ex.printStackTrace();
	                    	}
	         			}
	          
	                }
	        	 
	            }, 0, 30*60*1000, TimeUnit.MILLISECONDS);
	            
	            // Notification job: it runs immediately, then every 900,000 ms (15 minutes), on
	            // the same single thread as the reminder job.
	            service.scheduleAtFixedRate(new TimerTask(){
		            @Override
		            public final void run() {
                		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BackgroundListener.this);
                		
                		long now = System.currentTimeMillis();
                		
                		// On the first run no first_boot value exists, so the default now is
                		// returned and first == now causes it to be saved. Later runs read the
                		// saved time.
                		long first = settings.getLong("first_boot", now);
                		
                		if(first == now)
                		{
                			settings.edit().putLong("first_boot", now).commit();
                		}
                		
                    // Fetching starts only once more than 24 hours have passed since the stored
                    // first-boot time.
                    if((System.currentTimeMillis()-first) > (1000*60*60*24))
                    {
                	try
                    {
                		
		            //Refresh
	        			final HttpCallback callback = new HttpCallback()
	        			{
	        			   public final void handleCallback(JSONArray result) 
				            {
	        			       try
	        			       {
		        			       for(int i = 0; i < result.length(); i++)
			        			   {
			        				   // Each array element needs id, title and message. A missing
			        				   // key throws JSONException, which ends the loop, so later
			        				   // entries in that response are not shown.
			        				   int id = result.getJSONObject(i).getInt("id");
			        				   String title = result.getJSONObject(i).getString("title");
			        				   String message = result.getJSONObject(i).getString("message");
			        				   
			        				   // Each notification id gets its own preferences file
			        				   // holding one boolean that records whether it was already
			        				   // shown.
			        				   SharedPreferences notificationPrefs = getSharedPreferences("NOTIFICATION_"+id, 0);
			        				   
			        				   if(notificationPrefs.getBoolean("NOTIFICATION_"+id, false))
			        				   {
			        					   
			        				   }else
			        				   {
			        					   // The shown flag is committed before posting, so an id
			        					   // that is already flagged is skipped on every later
			        					   // fetch.
			        					   notificationPrefs.edit().putBoolean("NOTIFICATION_"+id, true).commit();
			        					   
			        					   MainActivity.sendNotification(BackgroundListener.this, title, message);
			        				   }
			        				   
			        			   }
	        			       }catch(JSONException ex)
	        			       {
	        			    	   ex.printStackTrace();
	        			       }
				            }
	        			   
	        			   @Override
			        		public void handleException(APIException throwable) {
		        			   
		        			
		        				
			        		}
	            
	        		};
	        		
	        		
	        		final String url = "/user/notifications";

	        		// Spaces would be encoded as %20. The fixed path has none, so finalUrl equals
	        		// url.
	        		final String finalUrl = url.contains(" ") ? url.replace(" ", "%20") : url;
	        		
	        		
	       		  // The request is queued on the same one-thread executor. It runs after the
	       		  // current periodic run finishes and holds up the other job while it waits on the
	       		  // network.
	       		  service.submit(new Runnable() {
	       			  
	       			
	       			    @Override
	       			    public void run() {
	       			    	
	       			    	// The base address comes from the serverlist.api system property, with
	       			    	// a built-in default when the property is unset. The path is appended
	       			    	// directly to it.
	       			    	String api = System.getProperty("serverlist.api", "https://api.pocketlist.example");
	       			    	try
	       			    	{
	       			    		URL urlCon = new URL(api+finalUrl);
	       			    		HttpURLConnection connection = (HttpURLConnection) urlCon.openConnection();
	       			    		BufferedReader reader; 
	       			    		// A non-200 response is read from the error stream and passed to
	       			    		// handleException as an APIException built from the body.
	       			    		if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
	       			    	    {
	       			    		  	reader = new BufferedReader(
	       			    	          new InputStreamReader(connection.getErrorStream()));
	       			    		  	// Only the first line of the body is read and parsed as a JSON
	       			    		  	// array. A body that is not an array makes the JSONArray
	       			    		  	// constructor throw, which falls into the catch below.
	       			    		  	String str = reader.readLine();
		       			    	    JSONArray result = new JSONArray(str);
		       			    	    
		       			    	    
		       			    	    callback.handleException(new APIException(result));
	       			    	    }
	       			    		else
	       			    	    {
	       			    			reader = new BufferedReader(
		       			    	          new InputStreamReader(connection.getInputStream()));
		       			    	    // As with errors, only the first line is parsed.
		       			    	    // handleCallback expects an array of objects with id, title
		       			    	    // and message.
		       			    	    String str = reader.readLine();
		       			    	    JSONArray result = new JSONArray(str);
		       			    		  
		       			    		callback.handleCallback(result);
	       			    	    }
	       			    		reader.close();
	       			    		connection.disconnect();
	       			    		
	       			    	}catch(Exception ex)
	       			    	{ 
	       			    			// Any failure while connecting, reading or parsing reports a
	       			    			// fixed connection message instead of the exception itself.
	       			    			callback.handleException("We couldn't connect to our servers\nMake sure your internet is working!");
	       			    	}

	       			    }
	       			  });
                    }catch(Exception ex)
                    {
                    	ex.printStackTrace();
                    }
                    }else
                    {
                    	System.out.println("The firt boot was still too short ago, not sending.");
                    }
		            }
		            
		        	 
		            }, 0, 15*60*1000, TimeUnit.MILLISECONDS);
	            
	        }
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	        // START_STICKY asks the system to recreate the service after it is killed, and
	        // onStartCommand then schedules the jobs again.
	        return Service.START_STICKY;
	    }
	
	 public void onDestroy() {

	        // Shutting down stops the periodic jobs from running again. Clearing the field lets a
	        // later onStartCommand build a new executor.
	        if(service!=null && !service.isShutdown()){
	            service.shutdown();
	            service = null;
	            //cancel timer
	        }
	    }

}
