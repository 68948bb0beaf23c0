/*
 * Immutable value holding one question and its answer, both set once by the constructor.
 */
package com.melvaro.minecraftpe.minecraftpeservers.servers;

public final class FAQ {

	public final String question;
	public final String answer;

	public FAQ(String question, String answer)
	{
		this.question = question;
		this.answer = answer;
	}

}
