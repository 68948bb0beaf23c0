/*
 * Holds a session key and username. The static currentSession field lets one session be reached
 * app-wide and stays null until it is assigned.
 */
package com.melvaro.minecraftpe.minecraftpeservers.servers;

public final class Session {
	
	public static Session currentSession;
	
	private String sessionKey = "";
	private String username = "";
	private String sessionType = "";

	public final String getKey() {
		return sessionKey;
	}

	public final String getUsername() {
		return username;
	}

	public Session(String key, String username)
	{
		this.sessionKey = key;
		this.sessionType = key;
		this.username = username;
	}

}
