package com.melvaro.minecraftpe.minecraftpeservers.servers;

/**
 * One "id:name:ip:port" entry of the game's own server list: a server known only by those.
 */
public final class LoadedServer extends PocketServer {

	public LoadedServer(int id, String name, String ip, int port)
	{
		super(id, name, ip, port, "nobanner", 0, 0, "", "", 0, null, 0);
	}

}
