/*
 * Checks DMSResult equality and Java serialization. Predefined constants never equal a custom
 * result built from the same text, and custom results compare by their text. A constant read back
 * from a stream is the same shared instance, whether written alone or inside a map. roundTrip
 * writes any object to bytes and reads it back.
 */
package com.dratetro.dms.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.junit.Test;

public class DMSResultTest
{
	@SuppressWarnings("unchecked")
	static <T> T roundTrip(T o) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(o);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
		{
			return (T) in.readObject();
		}
	}

	@Test
	public void equalityIsByValueAndCustomTextNeverEqualsAConstant()
	{
		assertEquals(DMSResult.errNone, DMSResult.errNone);
		assertNotEquals(DMSResult.errNone, DMSResult.errUnknown);
		assertNotEquals(DMSResult.errUnknownUser.toString(), DMSResult.errUnknownProvider.toString());
		// a custom result with a constant's very text is still not that constant
		assertNotEquals(DMSResult.errNone, new DMSResult(DMSResult.errNone.toString()));
		assertNotEquals(new DMSResult(DMSResult.errNone.toString()), DMSResult.errNone);
		DMSResult db = new DMSResult(DMSResult.errDatabaseError.toString() + "boom");
		// Concatenating the constant uses its toString, so both strings, and hence both results,
		// are equal.
		assertEquals(db, new DMSResult(DMSResult.errDatabaseError + "boom"));
		assertEquals(db.hashCode(), new DMSResult(DMSResult.errDatabaseError + "boom").hashCode());
		assertTrue(db.toString().startsWith(DMSResult.errDatabaseError.toString()));
	}

	@Test
	public void constantsResolveToTheSharedInstanceAfterSerialization() throws Exception
	{
		assertSame(DMSResult.errNone, roundTrip(DMSResult.errNone));
		HashMap<String, DMSResult> map = new HashMap<String, DMSResult>();
		map.put("j1", DMSResult.errCantCancel);
		map.put("j2", new DMSResult("custom"));
		// The constants sit inside a HashMap, so resolution to the shared instance must also work
		// for nested objects.
		HashMap<String, DMSResult> back = roundTrip(map);
		assertSame(DMSResult.errCantCancel, back.get("j1"));
		assertEquals(new DMSResult("custom"), back.get("j2"));
		assertNotSame(DMSResult.errNone, back.get("j2"));
	}
}
