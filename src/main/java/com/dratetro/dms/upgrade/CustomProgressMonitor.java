/*
 * Builds a non-modal dialog with a percentage bar and a read-only notes area. Every setter only
 * queues work with invokeLater, so iFormat and the Swing components are touched on the event
 * dispatch thread alone. Updates therefore appear in the order they were called.
 */
package com.dratetro.dms.upgrade;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A small progress window: a bar showing the progress value (0 to 100) as text built from the
 * progress format, above a text area that collects the notes. The methods may be called from any
 * thread; the window is updated on the event dispatch thread.
 */
public class CustomProgressMonitor extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final JProgressBar iBar = new JProgressBar(0, 100);
	private final JTextArea iNotes = new JTextArea(8, 40);
	private String iFormat = "{0} out of {1}";

	public CustomProgressMonitor(Frame owner, String title)
	{
		// false makes the dialog non-modal, so showing it does not block the caller.
		super(owner, title, false);
		iBar.setStringPainted(true);
		iNotes.setEditable(false);
		getContentPane().add(iBar, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(iNotes), BorderLayout.CENTER);
		// Queued like every other update, so the bar's text appears only once the event thread
		// runs it.
		setProgressNote(0);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * pattern is a MessageFormat pattern; {0} is the progress value and {1} the maximum (100).
	 */
	public void setProgressFormat(String pattern)
	{
		SwingUtilities.invokeLater(() -> {
			iFormat = pattern;
			// Redraws at once with the current value, so a new format shows without waiting for
			// the next progress call.
			iBar.setString(MessageFormat.format(iFormat, iBar.getValue(), iBar.getMaximum()));
		});
	}

	/**
	 * Adds note to the end of the text shown; notes carry their own line breaks.
	 */
	public void appendNote(String note)
	{
		SwingUtilities.invokeLater(() -> iNotes.append(note));
	}

	/**
	 * Sets the progress value, from 0 to 100.
	 */
	public void setProgressNote(int progress)
	{
		SwingUtilities.invokeLater(() -> {
			iBar.setValue(progress);
			// Example: progress 40 with the default format reads "40 out of 100". The bar itself
			// clamps values outside 0 to 100, but the text shows the number as given.
			iBar.setString(MessageFormat.format(iFormat, progress, iBar.getMaximum()));
		});
	}
}
