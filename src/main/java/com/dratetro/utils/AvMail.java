/*
 * Each Send builds a new session from a copy of the system properties, adds the host and
 * authentication settings, composes one MimeMessage and sends it, recording the outcome in iError.
 * One instance can send many times; getError reflects only the most recent call.
 */
package com.dratetro.utils;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Date;
import java.util.Properties;

/**
 * Sends plain-text mail through an SMTP server (Jakarta Mail). The session takes the JVM's
 * <code>mail.*</code> system properties (e.g. <code>mail.smtp.port</code>), with the given host
 * (when it is null, Jakarta Mail's default, localhost).
 * A user name, when given, signs in with the password.
 */
public class AvMail
{
	private String iHost;
	private String iUsername;
	private String iPassword;
	private String iError = "";

	public AvMail(String host, String username, String password)
	{
		iHost = host;
		iUsername = username;
		iPassword = password;
	}

	/**
	 * Sends one mail; <code>to</code> may hold several addresses separated by commas.
	 * @return false when it could not be sent, and getError tells why.
	 */
	public boolean Send(String from, String to, String subject, String message)
	{
		try
		{
			Properties props = new Properties();
			// A copy, so the puts below leave System properties alone, and a system property
			// changed between sends, such as the SMTP port, takes effect on the next Send.
			props.putAll(System.getProperties());
			if (iHost != null)
				props.put("mail.smtp.host", iHost);
			// A null or empty user name sends without signing in, and the password is then not
			// used.
			boolean auth = iUsername != null && !iUsername.isEmpty();
			if (auth)
				props.put("mail.smtp.auth", "true");
			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			msg.setFrom(new InternetAddress(from));
			// InternetAddress.parse splits on commas. A malformed address throws, which lands in
			// the catch below.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			msg.setSubject(subject);
			msg.setSentDate(new Date());
			msg.setText(message);
			if (auth)
				Transport.send(msg, iUsername, iPassword);
			else
				Transport.send(msg);
			iError = "";
			return true;
		}
		catch (Exception e)
		{
			// Throwable.toString always holds at least the exception class name, so the error is
			// non-empty after any failure.
			iError = e.toString();
			return false;
		}
	}

	/** Why the last Send failed; empty after a successful one. */
	public String getError()
	{
		return iError;
	}
}
