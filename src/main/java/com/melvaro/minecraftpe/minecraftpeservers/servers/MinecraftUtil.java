/*
 * Works with the installed Minecraft Pocket Edition app. It checks whether the game's package is
 * installed, launches the game, and adds servers to the game's external server list file on
 * external storage. addServer reads the current list through getSavedServers and then rewrites the
 * whole file. The new server goes first, followed by the old entries renumbered, and any entry
 * whose ip:port was already written is dropped. Each line in the file has the form
 * id:name:ip:port.
 */
package com.melvaro.minecraftpe.minecraftpeservers.servers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;

import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ServerDetailActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ToastUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MinecraftUtil {

	public static MinecraftUtil instance = new MinecraftUtil();

	/**
	 * Asks the package manager for the game's package. A NameNotFoundException means the game is
	 * not installed, and any successful lookup means it is.
	 */
	public static boolean checkMCPE(Activity parent)
	{
		PackageManager manager = parent.getPackageManager();
		try {
			@SuppressWarnings("unused")
			PackageInfo info = manager.getPackageInfo(
					"com.mojang.minecraftpe", PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false with a toast when the game is missing, false when the launch throws, and true
	 * once the start request has been made.
	 */
	public final boolean launchMCPE(Activity context)
	{
		if(!checkMCPE(context))
		{
			ToastUtil.createToast("You don't have Minecraft Pocket Edition installed.", context);
			return false;
		}
		
		ServerDetailActivity.launchMinecraftAfter = false;
		
	    PackageManager manager = context.getPackageManager();
	    try {
	        Intent i = manager.getLaunchIntentForPackage("com.mojang.minecraftpe");
	        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        // Ends any background process of the game first, so the launch starts a new process
	        // instead of resuming an existing one.
	        am.killBackgroundProcesses("com.mojang.minecraftpe");
	        context.startActivity(i);
	        return true;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
	}
	
	/**
	 * The path is resolved once, when the class loads, from the external storage root.
	 */
	private static final String MINECRAFT_EXTERNAL_SERVERS_FILE = Environment.getExternalStorageDirectory().getAbsolutePath()+"/games/com.mojang/minecraftpe/external_servers.txt"; 
	
	public final boolean addServer(String name, String ip, int port)
	{
		try {
			File file = new File(MINECRAFT_EXTERNAL_SERVERS_FILE);
			
			// Creating the file before reading it keeps getSavedServers from throwing on a missing
			// file.
			if(!file.exists())
			{
				file.createNewFile();
			}
			
			List<String> duplicationCheck = new ArrayList<String>();
			
			// This must run before the FileWriter below is opened, because opening it truncates
			// the file and the old entries would be lost.
			Object[] loadedServers = MinecraftUtil.getSavedServers();
			
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			// The new server gets id count+1. With two saved entries it is written as
			// 3:name:ip:port, and the old ones follow as 1 and 2.
			String formatted = (loadedServers.length+1) +":"+name+":"+ip+":"+port;
		
			writer.write(formatted);
			writer.newLine();
			duplicationCheck.add(ip+":"+port);
			
			for(int i = 0; i < loadedServers.length; i++)
			{
				LoadedServer server = (LoadedServer)loadedServers[i];
				formatted = (i+1)+":"+server.getName()+":"+server.getIP()+":"+server.getPort();
				

				
				// A saved entry with the new server's ip:port, or one already written, is
				// skipped. A skipped entry still uses up its number, so ids can have gaps.
				if(!duplicationCheck.contains(server.getIP()+":"+server.getPort()))
				{
					writer.write(formatted);
					writer.flush();
					writer.newLine();
					duplicationCheck.add(server.getIP()+":"+server.getPort());
					System.out.println("Loaded "+server.getName()+ " " + server.getIP()+" "+server.getPort());
				}
			}
			duplicationCheck.clear();
			writer.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Splits each line on ':'. A line with fewer than four fields, or with a non-numeric id or
	 * port, is logged and skipped, so one bad line does not stop the rest. A name containing ':'
	 * shifts the fields, so that line can be skipped or misread.
	 */
	private static Object[] getSavedServers() throws IOException
	{
		List<LoadedServer> loadedServers = new ArrayList<LoadedServer>();
		
		File file = new File(MINECRAFT_EXTERNAL_SERVERS_FILE);
		
		if(file.exists())
		{
			System.out.println("Found file for reading....!");
		}
		
		BufferedReader br = new BufferedReader(new FileReader(file));
		  String line; 
		   while ((line = br.readLine()) != null) {
		   try
		   {
			   String[] split = line.split(":");
			   int id = Integer.parseInt(split[0]);
			   String name = split[1];
			   String ip = split[2];
			   int port = Integer.parseInt(split[3]);
			   
			   
			   
			   LoadedServer server = new LoadedServer(id, name, ip, port);
			   loadedServers.add(server);
			   System.out.println("Loaded server "+id+" "+name+" "+ip+" "+port);
			   
		   }catch(Exception ex)
		   {
			   ex.printStackTrace();
		   }
		   }
		   br.close();
		
		// Returns an Object[] whose elements are LoadedServer instances, which callers cast back.
		return loadedServers.toArray();
	}
	
	
	
}
