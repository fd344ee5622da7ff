/*
 * Runs one profile export or import against a Broker in this process. The dialog picks the action
 * and file, then ProfileExporter or ProfileImporter does the work and reports to a progress
 * monitor.
 */
package com.dratetro.dms.broker.profiles;

import com.dratetro.dms.broker.Broker;
import com.dratetro.dms.upgrade.CustomProgressMonitor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Example for programs that use the dialog: opens ImportExportProfileDialog over an in-process
 * broker (HSQLDB in the directory named by -Dcom.dratetro.dms.broker.db.MachineName) and runs the
 * chosen export or import, showing its progress. Closing the progress window ends the program.
 */
public class ImportExportProfileExample
{
	public static void main(String[] args)
	{
		Broker broker = new Broker(true);
		ImportExportProfileDialog dialog = new ImportExportProfileDialog(null, true);
		dialog.setVisible(true);
		// Read after setVisible returns; cancel ends the program before any progress window opens.
		int action = dialog.getAction();
		if (action == ImportExportProfileDialog.INSTALL_CANCEL)
		{
			System.exit(0);
		}

		CustomProgressMonitor pm = new CustomProgressMonitor(null, dialog.getTitle());
		pm.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
		// The monitor opens before the work starts. A failure is written into it rather than
		// ending the program, so the note stays readable until the window is closed.
		pm.setVisible(true);
		try
		{
			if (action == ImportExportProfileDialog.EXPORT)
				ProfileExporter.getInstance().execute(broker, dialog.getFilePath(), pm);
			else
				ProfileImporter.getInstance().execute(broker, dialog.getFilePath(), pm);
		}
		catch (Exception e)
		{
			pm.appendNote("\nFailed: " + e + (e.getCause() != null ? "\n" + e.getCause() : ""));
		}
	}
}
