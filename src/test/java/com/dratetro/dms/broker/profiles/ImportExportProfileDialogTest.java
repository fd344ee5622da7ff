/*
 * Drives the import/export profile dialog on the Swing event thread. Each case puts a path in the
 * field and clicks a named button. A refused path must raise a message box while the dialog stays
 * open with INSTALL_CANCEL. An accepted path must close the dialog and keep both the path and the
 * chosen action.
 */
package com.dratetro.dms.broker.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (the test command starts a virtual one). */
public class ImportExportProfileDialogTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void checksThePathBeforeClosing() throws Exception
	{
		String missing = new File(tmp.getRoot(), "missing.xml").getPath();
		// An empty path and a non-.xml export path are refused. So are an import path that does
		// not exist and one that names a directory.
		assertRefused("btnExport", "", "File is not selected");
		assertRefused("btnExport", tmp.getRoot() + "/profiles.txt", "Must export to a file with .xml extension");
		assertRefused("btnImport", missing, "File: \"" + missing + "\" is not a file.");
		assertRefused("btnImport", tmp.getRoot().getPath(), "is not a file.");

		// Export takes a file that does not exist yet; import needs one that does.
		assertEquals(ImportExportProfileDialog.EXPORT, accepted("btnExport", missing));
		assertEquals(ImportExportProfileDialog.IMPORT, accepted("btnImport", tmp.newFile("p.xml").getPath()));
	}

	private void assertRefused(String button, String path, String message) throws Exception
	{
		ImportExportProfileDialog dialog = open(path);
		// invokeLater, because the modal message box would block invokeAndWait until the box was
		// closed.
		SwingUtilities.invokeLater(() -> ((AbstractButton) find(dialog, button)).doClick());
		JOptionPane pane = null;
		// Polls every 50 ms, up to 200 times, which gives about ten seconds for the box to appear.
		for (int i = 0; i < 200 && pane == null; i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && w != dialog && find(w, null) != null)
					pane = (JOptionPane) find(w, null);
		}
		assertTrue("no message for " + path, pane != null);
		assertTrue(pane.getMessage().toString(), pane.getMessage().toString().contains(message));
		Window box = SwingUtilities.getWindowAncestor(pane);
		SwingUtilities.invokeAndWait(box::dispose);
		// The empty task runs after whatever the dispose queued, so the checks below see the
		// dialog once the box is gone.
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(dialog.isDisplayable());
		assertEquals(ImportExportProfileDialog.INSTALL_CANCEL, dialog.getAction());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	private int accepted(String button, String path) throws Exception
	{
		ImportExportProfileDialog dialog = open(path);
		// invokeAndWait is safe here because an accepted path shows no modal box.
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(dialog, button)).doClick());
		assertFalse(dialog.isDisplayable());
		assertEquals(path, dialog.getFilePath());
		return dialog.getAction();
	}

	private ImportExportProfileDialog open(String path) throws Exception
	{
		// The one-element array carries the dialog out of the lambda run on the event thread.
		ImportExportProfileDialog[] dialog = new ImportExportProfileDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new ImportExportProfileDialog(null, false);
			((JTextField) find(dialog[0], "txtPackageFilePath")).setText(path);
		});
		return dialog[0];
	}

	/** The component named name, or with a null name the first JOptionPane. */
	private static Component find(Container c, String name)
	{
		for (Component child : c.getComponents())
		{
			if (name == null ? child instanceof JOptionPane : name.equals(child.getName()))
				return child;
			// The search is depth-first in component order and runs twice on a hit: once to test
			// for a match and once to return it.
			if (child instanceof Container && find((Container) child, name) != null)
				return find((Container) child, name);
		}
		return null;
	}
}
