/*
 * Modal Swing dialog that asks for an XML file path and records whether the user chose Export,
 * Import or Cancel. The caller shows the dialog, and after it closes reads getAction and
 * getFilePath; the dialog itself never reads or writes the file. Each button handler checks the
 * path for its own operation, shows an error box and leaves the dialog open when the check fails,
 * or else sets mAction and disposes. The Browse button fills the path field and remembers the
 * chosen location in a static field shared by every instance.
 */
package com.dratetro.dms.broker.profiles;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImportExportProfileDialog extends javax.swing.JDialog
{
    private static final long serialVersionUID = -7204497848056048847L;
    /**
     * Static, so the next dialog's chooser opens where the last selection was made; it holds the
     * selected file, and JFileChooser then starts in that file's parent folder.
     */
    private static File currentDirectory = null;
    private String titleName = "Import/Export Profiles";
    /**
     * Default action, kept when the dialog is closed from the window frame rather than a button.
     */
    public static final int INSTALL_CANCEL  = 0;
    public static final int EXPORT          = 1;
    public static final int IMPORT          = 2;

    public ImportExportProfileDialog(java.awt.Frame parent,
            boolean modal)
    {
        super(parent, modal);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        initComponents();

        javax.swing.JRootPane root = getRootPane();
        // Pressing Enter triggers Export, not Import.
        root.setDefaultButton(btnExport);
        // Centres on the parent; this follows initComponents because pack must fix the size first.
        this.setLocationRelativeTo(parent);

        this.setTitle(LocalizationHelper.getString(titleName));
    }

    private void initComponents ()
    {
        panelOps              = new javax.swing.JPanel();
        btnExport             = new javax.swing.JButton();
        btnExport             .setName("btnExport");   // NOI18N
        btnImport             = new javax.swing.JButton();
        btnImport             .setName("btnImport");   // NOI18N
        btnCancel             = new javax.swing.JButton();
        btnCancel             .setName("btnCancel");   // NOI18N
        panelImportExport     = new javax.swing.JPanel();
        lblFilepath           = new javax.swing.JLabel();
        txtFilePath           = new javax.swing.JTextField();
        txtFilePath           .setName("txtPackageFilePath");   // NOI18N
        btnBrowse             = new javax.swing.JButton();
        btnBrowse             .setName("btnBrowse");   // NOI18N

        getContentPane().setLayout(new java.awt.GridBagLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        btnExport.setText(LocalizationHelper.getString("Export"));
        btnExport.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                btnExportActionPerformed(evt);
            }
        });

        panelOps.add(btnExport);

        btnImport.setText(LocalizationHelper.getString("Import"));
        btnImport.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                btnImportActionPerformed(evt);
            }
        });

        panelOps.add(btnImport);

        btnCancel.setText(LocalizationHelper.getString("Cancel"));
        btnCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                btnCancelActionPerformed(evt);
            }
        });

        panelOps.add(btnCancel);

        // Button row sits in row 1 under the path row; both panels span three columns.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 20, 0);
        getContentPane().add(panelOps, gridBagConstraints);

        panelImportExport.setLayout(new java.awt.GridBagLayout());

        lblFilepath.setText(LocalizationHelper.getString("File"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        panelImportExport.add(lblFilepath, gridBagConstraints);

        txtFilePath.setMinimumSize(new java.awt.Dimension(200, 20));
        txtFilePath.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        panelImportExport.add(txtFilePath, gridBagConstraints);

        btnBrowse.setText(LocalizationHelper.getString("Browse") + "...");
        btnBrowse.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed (java.awt.event.ActionEvent evt)
            {
                btnBrowseActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        panelImportExport.add(btnBrowse, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(20, 30, 0, 30);
        getContentPane().add(panelImportExport, gridBagConstraints);

        pack();
    }

    private void btnBrowseActionPerformed (ActionEvent evt)
    {

        JFileChooser chooser = new JFileChooser();
        chooser.setName("fileChooser");
        chooser.setDialogTitle(LocalizationHelper.getString("Select File Location"));
        // Only .xml files are listed and the all-files filter is removed, though a path typed by
        // hand is not limited by this.
        FileNameExtensionFilter filter = new FileNameExtensionFilter(".xml", "xml");
        chooser.setFileFilter(filter);
        chooser.setAcceptAllFileFilterUsed(false);

        if (currentDirectory != null)
        {
            chooser.setCurrentDirectory(currentDirectory);
        }

        // An open dialog is used for both export and import, so only existing files can be picked
        // here.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            String filename = chooser.getSelectedFile().getAbsolutePath();
            txtFilePath.setText(filename);
            currentDirectory = chooser.getSelectedFile();
        }

    }

    private void btnExportActionPerformed (ActionEvent evt)
    {
        // validate file before close
        String filename = txtFilePath.getText();

        if (filename == null || filename.length() == 0)
        {
            JOptionPane.showMessageDialog(this,
                LocalizationHelper.formatMessage("File is not selected",
                        filename)+"\n\n"+LocalizationHelper.getString("Please enter the path and name of a file" ),
                        LocalizationHelper.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Case-sensitive suffix test on "xml": "profiles.xml" passes while "profiles.XML" is
        // rejected.
        if (! filename.endsWith("xml"))
        {
            JOptionPane.showMessageDialog(this,
                    LocalizationHelper.formatMessage("Must export to a file with .xml extension",
                            filename)+"\n\n"+LocalizationHelper.getString("Please add .xml extension to the file path" ),
                            LocalizationHelper.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // close dialog if all is good
        mAction = EXPORT;
        this.dispose();

    }

    private void btnImportActionPerformed (ActionEvent evt)
    {
        // validate file before close
        String filename = txtFilePath.getText();
        // An empty path gives a File that is not a regular file, so it fails the first check; a
        // directory fails it too.
        File file = new File(filename);

        if (!file.isFile())
        {
            JOptionPane.showMessageDialog(this,
                    LocalizationHelper.formatMessage("File: \"{0}\" is not a file.",
                            filename)+"\n\n"+LocalizationHelper.getString("Please enter the path and name of a file" ),
                            LocalizationHelper.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Readability is checked separately so the message can say whether the path is missing or
        // just unreadable.
        if (!file.canRead())
        {
            JOptionPane.showMessageDialog(this,
                    LocalizationHelper.formatMessage("File: \"{0}\" is not readable.",
                            filename)+"\n\n"+LocalizationHelper.getString("Please enter the path and name of a file" ),
                            LocalizationHelper.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // close dialog if all is good
        mAction = IMPORT;
        this.dispose();
    }

    private void btnCancelActionPerformed (ActionEvent evt)
    {
        // Cancel only records the choice; the path text is left as typed.
        mAction = INSTALL_CANCEL;
        this.dispose();
    }

    public String getFilePath()
    {
        return txtFilePath.getText();
    }

    /**
     * Returns INSTALL_CANCEL, EXPORT or IMPORT; it is meaningful only after the modal dialog has
     * closed.
     */
    public int getAction()
    {
        return mAction;
    }

    private int mAction = INSTALL_CANCEL;
    private javax.swing.JButton btnBrowse;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnExport;
    private javax.swing.JButton btnImport;
    private javax.swing.JLabel lblFilepath;
    private javax.swing.JPanel panelOps;
    private javax.swing.JPanel panelImportExport;
    private javax.swing.JTextField txtFilePath;
}
