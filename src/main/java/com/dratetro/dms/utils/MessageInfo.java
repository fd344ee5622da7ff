/*
 * A plain record of one message: its ID, type, body, sender and addressee. copy shares every
 * reference with the source.
 */
package com.dratetro.dms.utils;

/**
 * A message between users and providers, stored until its addressee accepts it.
 */
public class MessageInfo extends DMSBase
{
	private static final long serialVersionUID = 1L;

	private MessageID iID;
	/**
	 * Compared with MessageType constants; the default, 0, matches none of those defined.
	 */
	private int iType;
	private String iBody;
	private Recipient iTo;
	private Recipient iFrom;

	public MessageInfo()
	{
	}

	/**
	 * Afterwards both messages share the same ID and recipient objects.
	 */
	public void copy(MessageInfo src)
	{
		iID = src.iID;
		iType = src.iType;
		iBody = src.iBody;
		iTo = src.iTo;
		iFrom = src.iFrom;
	}

	public MessageID getID()
	{
		return iID;
	}

	public void setID(MessageID id)
	{
		iID = id;
	}

	public int getType()
	{
		return iType;
	}

	public void setType(int type)
	{
		iType = type;
	}

	public String getBody()
	{
		return iBody;
	}

	public void setBody(String body)
	{
		iBody = body;
	}

	public Recipient getTo()
	{
		return iTo;
	}

	public void setTo(Recipient to)
	{
		iTo = to;
	}

	public Recipient getFrom()
	{
		return iFrom;
	}

	public void setFrom(Recipient from)
	{
		iFrom = from;
	}
}
