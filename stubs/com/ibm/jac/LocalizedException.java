/*
 * Stand-in for the collector host's API (not the host's own code): an exception that carries
 * a message id and the parameters of its text.
 */
package com.ibm.jac;

public class LocalizedException extends Exception
{
	private final String messageKey;
	private final Object[] messageParameters;

	public LocalizedException(String messageKey, String catalog, String defaultText, Object[] messageParameters)
	{
		super(defaultText);
		this.messageKey = messageKey;
		this.messageParameters = messageParameters;
	}

	public String getMessageKey()
	{
		return messageKey;
	}

	public Object[] getMessageParameters()
	{
		return messageParameters;
	}
}
