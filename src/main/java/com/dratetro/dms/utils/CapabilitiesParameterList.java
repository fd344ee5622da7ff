/*
 * Adds nothing to ParameterList; it only gives provider capabilities their own type.
 */
package com.dratetro.dms.utils;

/**
 * The capabilities of a provider, as parameters.
 */
public class CapabilitiesParameterList extends ParameterList
{
	private static final long serialVersionUID = 1L;
}
