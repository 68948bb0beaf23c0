/*
 * Keeps one shared list of servers behind a static instance. addServer appends without any
 * duplicate check.
 */
package com.melvaro.minecraftpe.minecraftpeservers.servers;

import java.util.ArrayList;

public final class ServerManager {
	
	public static ServerManager instance = new ServerManager();
	
	private ArrayList<PocketServer> pocketServers = new ArrayList<PocketServer>();
	
	public final void addServer(PocketServer server)
	{
		pocketServers.add(server);
	}

	/**
	 * Returns the live list itself, so changes made by callers affect the shared list.
	 */
	public final ArrayList<PocketServer> getPocketServers() {
		return pocketServers;
	}

}
