/*
 * Builds a Swing dialog for exchanging sound files: a local list on the left, a server list on the
 * right and a download button between them. Below them it stacks a delete button, a progress bar,
 * a status label and an OK button. The constructor keeps an InterfaceSoundMarket callback and then
 * builds and lays out the components. Each button click is forwarded to the matching callback
 * method, but only when that callback is non-null. The components are public fields, so a
 * controller such as SoundMarketCtrl can swap in real list models, set texts and drive the
 * progress bar after construction.
 */
package com.zalvadex.market;

import com.zalvadex.avsstudio.app.Config;

import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class DialogSoundMarket extends javax.swing.JDialog
{
    private static final long serialVersionUID = -3179888044842993093L;
    /**
     * Receives the three button actions. It may be null, as main passes it; the buttons then do
     * nothing.
     */
    private InterfaceSoundMarket appControl = null;

	/** Creates new form DialogSoundMarket */
    public DialogSoundMarket(java.awt.Frame parent, boolean modal, InterfaceSoundMarket appSoundMarket)
    {
        // Modality comes from the caller. With modal true, setVisible(true) does not return until
        // the dialog is hidden or disposed.
        super(parent, modal);
        appControl = appSoundMarket;
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    
    private void initComponents()
    {
        jScrollPane1 = new javax.swing.JScrollPane();
        jListMyPC = new javax.swing.JList();
        jScrollPane2 = new javax.swing.JScrollPane();
        jListServer = new javax.swing.JList();
        jProgressBar1 = new javax.swing.JProgressBar();
        jLabelDownloadInfo = new javax.swing.JLabel();
        jButtonDownload = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jLabelMyPC = new javax.swing.JLabel();
        jLabelServer = new javax.swing.JLabel();

        // Closing the window disposes the dialog. A windowClosing listener added by a controller
        // is notified before the dispose happens.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        setName("Form");

        jScrollPane1.setName("jScrollPane1");

        // Placeholder model with five fixed entries. SoundMarketCtrl.start replaces it with the
        // local ListSongModel, while the standalone main shows it unchanged.
        jListMyPC.setModel(new javax.swing.AbstractListModel()
        {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        }
        );
        jListMyPC.setName("jListMyPC");
        jScrollPane1.setViewportView(jListMyPC);

        jScrollPane2.setName("jScrollPane2");

        // The same kind of placeholder for the server side, replaced by the server ListSongModel
        // in SoundMarketCtrl.start.
        jListServer.setModel(new javax.swing.AbstractListModel()
        {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        }
        );
        jListServer.setName("jListServer");
        jScrollPane2.setViewportView(jListServer);

        jProgressBar1.setName("jProgressBar1");

        // Initial fixed text only. Downloader overwrites it with localized progress and result
        // messages, and SoundMarketCtrl hides the label until a download starts.
        jLabelDownloadInfo.setText("Stahuji");
        jLabelDownloadInfo.setName("jLabelDownloadInfo");

        jButtonDownload.setText("<<Download");
        jButtonDownload.setName("jButtonDownload");
        // Each button listener delegates to a private handler, and that handler checks appControl
        // before calling into it.
        jButtonDownload.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonDownloadActionPerformed(evt);
            }
        }
        );

        jButtonDelete.setText("Delete");
        jButtonDelete.setName("jButtonDelete");
        jButtonDelete.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonDeleteActionPerformed(evt);
            }
        }
        );

        jButtonOK.setText("OK");
        jButtonOK.setName("jButtonOK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonOKActionPerformed(evt);
            }
        }
        );

        // The heading texts come from the resource bundle returned by Config.getSrb(), under the
        // keys YourSound and ServerSound. A missing key makes ResourceBundle.getString throw
        // MissingResourceException while the dialog is being constructed.
        jLabelMyPC.setText(Config.getSrb().getString("YourSound"));
        jLabelMyPC.setName("jLabelMyPC");

        jLabelServer.setText(Config.getSrb().getString("ServerSound"));
        jLabelServer.setName("jLabelServer");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the left list is fixed at 317 px and the download button at 118 px, while
        // the server list starts at 348 px and may grow to Short.MAX_VALUE, so any extra width
        // goes to the server list. The server heading ends 231 px before that column's right edge.
        // The progress bar spans the whole width with a preferred 795 px, the delete button is
        // fixed at 89 px, and OK sits 323 px in from the left container gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelDownloadInfo)
                    .addComponent(jProgressBar1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 795, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 317, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelMyPC))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDownload, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabelServer)
                                .addGap(231, 231, 231))
                            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE)))
                    .addComponent(jButtonDelete, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(323, 323, 323)
                        .addComponent(jButtonOK, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, a 41 px top gap comes before the two headings, which share a baseline. Both
        // lists and the download button share one row of preferred height 280, and that row
        // absorbs any extra height. Delete, the progress bar, the status label and OK then follow
        // in a column separated by related gaps.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(41, 41, 41)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelMyPC, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelServer))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButtonDownload, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonDelete)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelDownloadInfo)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonOK)
                .addContainerGap())

        );
        // Sizes the window from the preferred sizes given in the two groups above, so changing
        // those numbers changes the dialog's initial size.
        pack();
    }

    private void jButtonDownloadActionPerformed(ActionEvent evt)
	{
		// The null check lets the form run without a controller, as main does, in which case a
		// click has no effect.
		if (appControl != null)
		{
			appControl.download(evt);
		}
	}

    private void jButtonDeleteActionPerformed(ActionEvent evt)
	{
		// Same guard as for download: without a controller, delete does nothing.
		if (appControl != null)
		{
			appControl.delete(evt);
		}
	}

    private void jButtonOKActionPerformed(ActionEvent evt)
	{
		// With a controller, OK is left to the controller, which in SoundMarketCtrl hides the
		// dialog.
		if (appControl != null)
		{
			appControl.ok(evt);
		}
	}

    /**
    * @param args the command line arguments
    */
    public static void main(String args[])
    {
        // Builds and shows the dialog on the Swing event dispatch thread, with a throwaway JFrame
        // as parent and no controller, so only the placeholder lists appear.
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                DialogSoundMarket dialog = new DialogSoundMarket(new javax.swing.JFrame(), true, null);
                // This dialog is the only window in standalone mode, so closing it exits the JVM.
                // The listener runs before DISPOSE_ON_CLOSE takes effect.
                dialog.addWindowListener(new java.awt.event.WindowAdapter()
                {
                    public void windowClosing(java.awt.event.WindowEvent e)
                    {
                        System.exit(0);
                    }
                }
                );
                // The dialog is modal, so this call does not return until the window is hidden or
                // disposed.
                dialog.setVisible(true);
            }
        }
        );
    }

    // Variables declaration
    public javax.swing.JButton jButtonDelete;
    /**
     * The components are public so that a controller can replace list models, change texts and
     * visibility, and set the progress bar directly.
     */
    public javax.swing.JButton jButtonDownload;
    public javax.swing.JButton jButtonOK;
    public javax.swing.JLabel jLabelDownloadInfo;
    public javax.swing.JLabel jLabelMyPC;
    public javax.swing.JLabel jLabelServer;
    public javax.swing.JList jListMyPC;
    public javax.swing.JList jListServer;
    /**
     * SoundMarketCtrl sets its maximum to the summed sizes of the selected server entries. Its
     * value is the running byte count reported by Downloader.
     */
    public javax.swing.JProgressBar jProgressBar1;
    public javax.swing.JScrollPane jScrollPane1;
    public javax.swing.JScrollPane jScrollPane2;
    // End of variables declaration

}
