/*
 * Gives every stored or RMI-carried record one serializable supertype with a fixed
 * serialVersionUID.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;

/**
 * Root of every value class that the broker keeps in its store or sends over RMI.
 * The store keeps each record as the serialized object.
 */
public abstract class DMSBase implements Serializable
{
	private static final long serialVersionUID = 1L;
}
