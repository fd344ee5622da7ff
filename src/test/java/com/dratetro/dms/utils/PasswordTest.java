/*
 * Pins down how Password behaves: encryption gives a fixed text that decrypts back, encrypting
 * twice changes nothing, and the encrypted flag survives serialization. Equality and hash codes
 * use the encrypted form, so a plain and an encrypted Password of the same text are equal. A
 * Password built with no argument equals one built from the default text, and empty or null text
 * is invalid.
 */
package com.dratetro.dms.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class PasswordTest
{
	@Test
	public void encryptionIsDeterministicAndReversible() throws Exception
	{
		// The é checks that a character outside ASCII comes back unchanged after encryption and
		// decryption.
		Password p = new Password("s3cr\u00e9t");
		assertFalse(p.isEncrypted());
		// Read before encryptPassword and compared with the text read after it, so the encrypted
		// form must not depend on when it is taken.
		String enc = p.getEncryptedPassword();
		p.encryptPassword();
		assertTrue(p.isEncrypted());
		assertEquals(enc, p.getEncryptedPassword());
		assertNotEquals("s3cr\u00e9t", enc);
		assertEquals("s3cr\u00e9t", p.getUnencryptedPassword());
		// encrypting twice changes nothing
		p.encryptPassword();
		assertEquals(enc, p.getEncryptedPassword());
		// the encrypted flag crosses serialization, so the broker does not encrypt again
		Password sent = DMSResultTest.roundTrip(p);
		assertTrue(sent.isEncrypted());
		assertEquals("s3cr\u00e9t", sent.getUnencryptedPassword());
		// a stored text re-flagged as encrypted decrypts to the original
		Password stored = new Password(enc);
		stored.setEncrypted(true);
		assertEquals("s3cr\u00e9t", stored.getUnencryptedPassword());
	}

	@Test
	public void comparisonIsOnTheEncryptedForm()
	{
		Password plain = new Password("pw");
		Password encrypted = new Password("pw");
		encrypted.encryptPassword();
		assertEquals(plain, encrypted);
		assertEquals(plain.hashCode(), encrypted.hashCode());
		assertNotEquals(new Password("pw2"), encrypted);
		// the auto-created Administrator's password is the documented default
		Password admin = new Password();
		admin.encryptPassword();
		Password login = new Password("dmsadmin");
		login.encryptPassword();
		assertEquals(admin, login);
		assertTrue(login.isValid());
		assertFalse(new Password("").isValid());
		assertFalse(new Password(null).isValid());
	}
}
