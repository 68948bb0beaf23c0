/*
 * Holds one review's title, poster, date and text, all passed as strings to the constructor and
 * only read afterwards.
 */
package com.melvaro.minecraftpe.minecraftpeservers.servers;

public final class Review {
	
	private String title;

	private String poster;
	private String date;
	private String text;
	
	/**
	 * The user argument is stored as the poster.
	 */
	public Review(String title, String user, String date, String text)
	{
		this.title = title;
		this.poster = user;
		this.date = date;
		this.text = text;
	}

	public final String getPoster() {
		return poster;
	}

	public final String getDate() {
		return date;
	}

	public final String getText() {
		return text;
	}

	public final String getTitle() {
		return title;
	}

}
