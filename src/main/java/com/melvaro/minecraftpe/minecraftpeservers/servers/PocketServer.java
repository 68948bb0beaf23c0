/*
 * Holds one listed server's details: id, address, banner, player counts, description, version,
 * votes, API key and comment count. Name, ip, port and description can be changed after
 * construction. Of the rest, only the comment count changes, through addComment. Public fields
 * carry loading flags and cached banner data.
 */
package com.melvaro.minecraftpe.minecraftpeservers.servers;

import android.graphics.drawable.Drawable;

public class PocketServer {
	public boolean fetchingImage = false;
	public boolean fileChecked = false;
	private int id;
	private String name, ip;
	private int port;
	private String banner;
	private int players, slots;
	private String description, version;
	private String apiKey;
	private int votes;
	private int commentCount;
	
	public Drawable cachedBannerImage;
	
	/**
	 * Static, so a single placeholder image is shared by every entry.
	 */
	public static Drawable noBannerImage;
	
	public byte[] gifData;
	

	public final String getApiKey() {
		return apiKey;
	}

	public final int getID() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final String getIP() {
		return ip;
	}

	public final int getPort() {
		return port;
	}

	public final String getBanner() {
		return banner;
	}

	public final int getPlayers() {
		return players;
	}

	public final int getSlots() {
		return slots;
	}

	public final String getDescription() {
		return description;
	}

	public final String getVersion() {
		return version;
	}

	public final int getVotes() {
		return votes;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setIP(String ip) {
		this.ip = ip;
	}


	
	
	/**
	 * The parameter order puts votes before apiKey and then commentCount. Several int arguments
	 * sit next to each other, so swapped values would still compile.
	 */
	public PocketServer(int id, String name, String ip, int port, String banner, int players, int slots, String description, String version, int votes, String apiKey, int commentCount)
	{
		this.id = id;
		this.name = name;
		this.ip = ip;
		this.port = port;
		this.banner = banner;
		this.players = players;
		this.slots = slots;
		this.description = description;
		this.version = version;
		this.votes = votes;
		this.apiKey = apiKey;
		this.commentCount = commentCount;
	}

	public final void setDescription(String newDesc) {
		this.description = newDesc;
		
	}

	public final void setPort(int port) {
		this.port = port;
		
	}

	public final int getCommentCount() {
		return commentCount;
	}
	
	/**
	 * Raises only the locally held count by one.
	 */
	public final void addComment()
	{
		commentCount++;
	}
}
