/*
 * A Vector of message IDs with a copy constructor and a helper that appends its entries, in order,
 * to another vector.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

/**
 * A list of MessageIDs as a broker response carries it.
 */
public class MessageIDList extends Vector<MessageID>
{
	private static final long serialVersionUID = 1L;

	public MessageIDList(Vector<MessageID> items)
	{
		super(items);
	}

	/**
	 * Adds the entries, in order, at the end of <code>target</code>.
	 */
	public void copyToVector(Vector<MessageID> target)
	{
		target.addAll(this);
	}
}
