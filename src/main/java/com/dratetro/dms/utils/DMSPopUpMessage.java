/*
 * Launches an external messenger command to show a pop-up. It builds the argument list from a
 * system property plus the address and text.
 */
package com.dratetro.dms.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pop-up notification: hands the message to the operating system's messenger command,
 * <code>msg &lt;address&gt; &lt;text&gt;</code>. The system property
 * <code>com.dratetro.dms.broker.MessengerCommand</code> replaces <code>msg</code> (words separated by spaces).
 */
public class DMSPopUpMessage
{
	private static final Logger s_logger = Logger.getLogger(DMSPopUpMessage.class.getName());

	/** Starts the command and returns at once; failures are only logged. */
	public static void Send(String address, String subject, String message)
	{
		try
		{
			String command = System.getProperty("com.dratetro.dms.broker.MessengerCommand", "msg");
			// Splits on runs of spaces with no quoting, so "cmd  -x" gives ["cmd", "-x"], and one
			// argument holding a space cannot be written.
			List<String> args = new ArrayList<String>(Arrays.asList(command.trim().split(" +")));
			args.add(address);
			// Subject and message travel as a single argument, joined by the platform line
			// separator.
			args.add(subject + System.lineSeparator() + message);
			new ProcessBuilder(args).inheritIO().start();
		}
		catch (Throwable t)
		{
			// Catching Throwable means a missing command or bad property never reaches the caller.
			s_logger.log(Level.WARNING, "Cannot send pop-up \"" + subject + "\" to " + address, t);
		}
	}
}
