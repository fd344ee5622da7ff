/*
 * Sends a mail from one fixed sender to one fixed recipient through a single SMTP host. The work
 * runs on one daemon thread, so execute returns at once and mails leave in the order they were
 * queued. A failed send is only logged.
 */
package com.dratetro.dms.broker;

import com.dratetro.utils.AvMail;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * Sends the broker-wide job error mail to one address. Mails go out one after the other on a
 * background thread, so the job state change that asks for one does not wait for the SMTP server.
 */
public class BrokerEmailNotifier
{
	private static final Logger s_logger = Logger.getLogger(BrokerEmailNotifier.class.getName());

	private final String iHost;
	private final String iUsername;
	private final String iPassword;
	private final String iFromAddress;
	private final String iToAddress;
	/**
	 * One worker keeps mails in submission order. As a daemon it does not hold the JVM open, so
	 * mails still queued at exit are dropped.
	 */
	private final ExecutorService iSender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Broker Email Notifier");
		t.setDaemon(true);
		return t;
	});

	public BrokerEmailNotifier(String host, String username, String password, String fromAddress, String toAddress)
	{
		iHost = host;
		iUsername = username;
		iPassword = password;
		iFromAddress = fromAddress;
		iToAddress = toAddress;
	}

	public void execute(String subject, String message)
	{
		iSender.execute(() -> {
			// A fresh AvMail is built on the worker for each mail, so getError is read from the
			// same mailer whose Send failed.
			AvMail mailer = new AvMail(iHost, iUsername, iPassword);
			if (!mailer.Send(iFromAddress, iToAddress, subject, message))
				s_logger.warning("Cannot send e-mail notification \"" + subject + "\" to " + iToAddress + "--error: " + mailer.getError());
		});
	}
}
