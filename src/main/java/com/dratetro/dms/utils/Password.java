/*
 * Stores one password string and a flag that says which form the string is in. encryptPassword
 * converts the string in place, at most once. The two getters convert on demand from whichever
 * form is stored, so callers get the form they ask for whatever the state. equals and hashCode
 * both go through getEncryptedPassword, so a plain and an encrypted Password of the same text
 * compare equal and hash alike.
 */
package com.dratetro.dms.utils;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * A password, held either as plain text or encrypted. Encryption is deterministic and
 * reversible: the UTF-8 bytes XORed with a fixed key, written as lower-case hex. Two passwords
 * are equal when their encrypted forms are equal. The encrypted flag is serialized with the
 * password.
 */
public class Password extends DMSBase
{
	private static final long serialVersionUID = 1L;

	/** the plain text of <code>new Password()</code>: the default password of the Administrator account */
	static final String kDefaultPassword = "dmsadmin";

	/**
	 * The key is cycled: byte i of the text is XORed with key byte i modulo the key length.
	 */
	private static final byte[] kKey = "DMS-Broker-Password".getBytes(StandardCharsets.UTF_8);

	private String iPassword;
	private boolean iEncrypted;

	public Password()
	{
		this(kDefaultPassword);
	}

	public Password(String plainText)
	{
		// Stored as given with the flag false. A null text stays null through both conversions.
		iPassword = plainText;
	}

	public void encryptPassword()
	{
		// The guard stops a second call from encrypting the hex text again.
		if (!iEncrypted)
		{
			iPassword = encrypt(iPassword);
			iEncrypted = true;
		}
	}

	public boolean isEncrypted()
	{
		return iEncrypted;
	}

	/**
	 * Marks the held text as already encrypted (true) or as plain text (false).
	 */
	public void setEncrypted(boolean encrypted)
	{
		// Changes only the flag, not the text, so it must match the form the text is really in;
		// otherwise both getters convert the wrong way.
		iEncrypted = encrypted;
	}

	public String getEncryptedPassword()
	{
		return iEncrypted ? iPassword : encrypt(iPassword);
	}

	public String getUnencryptedPassword()
	{
		return iEncrypted ? decrypt(iPassword) : iPassword;
	}

	/**
	 * @return false for a missing or empty password
	 */
	public boolean isValid()
	{
		return iPassword != null && iPassword.length() > 0;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Password
			&& Objects.equals(getEncryptedPassword(), ((Password) other).getEncryptedPassword());
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(getEncryptedPassword());
	}

	private static String encrypt(String plain)
	{
		if (plain == null)
			return null;
		byte[] b = plain.getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		// Each byte becomes exactly two hex digits, so a 3-byte text gives 6 characters. The &
		// 0xff maps the sign-extended XOR result into 0..255 before formatting.
		for (int i = 0; i < b.length; i++)
			sb.append(String.format("%02x", (b[i] ^ kKey[i % kKey.length]) & 0xff));
		return sb.toString();
	}

	private static String decrypt(String hex)
	{
		if (hex == null)
			return null;
		byte[] b = new byte[hex.length() / 2];
		// Reads two digits per byte, so a trailing odd digit is dropped, and a non-hex pair throws
		// NumberFormatException.
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ kKey[i % kKey.length]);
		// XOR with the same key byte at the same position undoes encrypt, giving back the original
		// UTF-8 bytes.
		return new String(b, StandardCharsets.UTF_8);
	}
}
