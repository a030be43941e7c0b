/*
 * Builds a modal Swing dialog with two lists, one labelled for sounds on this computer and one for
 * the server, plus download, delete and OK buttons, a progress bar and a status label. The
 * constructor stores an optional SoundMarketCtrl and then builds and lays out every widget. Three
 * static handlers take the dialog explicitly and forward to the controller's download, delete or
 * confirm only when a controller is present. The lists, progress bar, status label and download
 * button are public, so code outside the class can update them directly.
 */
package netbeans.sirius.dialog;

import com.zalvadex.bfonline.view.controler.SoundMarketCtrl;

import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class SoundMarket extends javax.swing.JDialog {
	
	/**
	 * Stays null when the dialog is built without a controller; all three button handlers then do
	 * nothing.
	 */
	SoundMarketCtrl controller = null;
	private javax.swing.JButton deleteButton;

	public javax.swing.JButton downloadButton;

	private javax.swing.JButton okButton;

	public javax.swing.JLabel statusLabel;

	private javax.swing.JLabel myPcLabel;

	private javax.swing.JLabel serverLabel;

	public javax.swing.JList localList;

	public javax.swing.JList serverList;

	public javax.swing.JProgressBar progressBar;

	private javax.swing.JScrollPane myPcScrollPane;

	private javax.swing.JScrollPane serverScrollPane;


	/**
	 * The dialog is always modal: super receives true whatever value the modal argument has.
	 */
	public SoundMarket(java.awt.Frame parent, boolean modal, SoundMarketCtrl controller) {
		super(parent, true);
		this.controller = controller;
		// After this call every widget field is non-null, so outside code may use the public ones
		// once construction returns.
		initComponents();
	}


	/**
	 * Creates all widgets first, then sets their names, models, texts and listeners, then arranges
	 * them with GroupLayout and packs the window.
	 */
	private void initComponents() {

		
		myPcScrollPane = new javax.swing.JScrollPane();
		localList = new javax.swing.JList();
		serverScrollPane = new javax.swing.JScrollPane();
		serverList = new javax.swing.JList();
		progressBar = new javax.swing.JProgressBar();
		statusLabel = new javax.swing.JLabel();
		downloadButton = new javax.swing.JButton();
		deleteButton = new javax.swing.JButton();
		okButton = new javax.swing.JButton();
		myPcLabel = new javax.swing.JLabel();
		serverLabel = new javax.swing.JLabel();

		// Closing disposes only this dialog; it does not end the JVM.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setName("Form");

		myPcScrollPane.setName("jScrollPane1");

		// Each list gets its own model, built with a reference to this dialog.
		localList.setModel(new MyPcListModel(this));
		localList.setName("jListMyPC");
		myPcScrollPane.setViewportView(localList);

		serverScrollPane.setName("jScrollPane2");

		serverList.setModel(new ServerListModel(this));
		serverList.setName("jListServer");
		serverScrollPane.setViewportView(serverList);

		progressBar.setName("jProgressBar1");

		statusLabel.setText("Stahuji");
		statusLabel.setName("jLabelDownloadInfo");

		downloadButton.setText("<<Download");
		downloadButton.setName("jButtonDownload");
		// Each button gets its own listener object, built with a reference to this dialog.
		downloadButton.addActionListener(new SoundMarketDownloadListener(this));

		deleteButton.setText("Delete");
		deleteButton.setName("jButtonDelete");
		deleteButton.addActionListener(new SoundMarketDeleteListener(this));

		okButton.setText("OK");
		okButton.setName("jButtonOK");
		okButton.addActionListener(new SoundMarketOkListener(this));

		myPcLabel.setText("Zvuky na va\u0161em po\u010d\u00edta\u010di");
		myPcLabel.setName("jLabelMyPC");

		serverLabel.setText("Zvuky na serveru");
		serverLabel.setName("jLabelServer");

		GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		// Every row starts at the left edge; the status label and the progress bar (preferred 795,
		// growing) lie above the main row. The main row holds the local list (fixed 317) with its
		// label, the download button (fixed 118), then a column with the server label plus a 231
		// gap and the server list (preferred 348, growing). Below sit the delete button (fixed 89)
		// and the OK button (fixed 118) after a 323 gap.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
				.addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(statusLabel).addComponent(progressBar,
				GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 795, Short.MAX_VALUE)
				.addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(myPcScrollPane,
				GroupLayout.PREFERRED_SIZE, 317, GroupLayout.PREFERRED_SIZE).addComponent(myPcLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(downloadButton, GroupLayout.PREFERRED_SIZE,
				118, GroupLayout.PREFERRED_SIZE).addPreferredGap
				(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup
				(GroupLayout.Alignment.TRAILING).addGroup(layout.createSequentialGroup
				().addComponent(serverLabel).addGap(231, 231, 231)).addComponent(serverScrollPane,
				GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE))).addComponent
				(deleteButton, GroupLayout.PREFERRED_SIZE, 89,
				GroupLayout.PREFERRED_SIZE).addGroup(layout.createSequentialGroup
				().addGap(323, 323, 323).addComponent(okButton, GroupLayout.PREFERRED_SIZE,
				118, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
		// Top to bottom: a 41 gap, both labels on one baseline (local label fixed at 17 high),
		// then the two lists and the download button side by side, each preferring 280 and able to
		// grow, then delete, progress bar, status label and OK.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment
				.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup
				().addGap(41, 41, 41).addGroup(layout.createParallelGroup(GroupLayout.Alignment
				.BASELINE).addComponent(myPcLabel, GroupLayout.PREFERRED_SIZE, 17,
				GroupLayout.PREFERRED_SIZE).addComponent(serverLabel)).addPreferredGap
				(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(downloadButton, GroupLayout
				.DEFAULT_SIZE, 280, Short.MAX_VALUE).addComponent(serverScrollPane,
				GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE).addComponent(myPcScrollPane,
				GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)) .addPreferredGap
				(LayoutStyle.ComponentPlacement.RELATED).addComponent(deleteButton).addPreferredGap(
				LayoutStyle.ComponentPlacement.RELATED).addComponent(progressBar,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement
				.RELATED).addComponent(statusLabel).addPreferredGap(LayoutStyle
				.ComponentPlacement.RELATED).addComponent(okButton).addContainerGap()));

		// Sizes the dialog to the layout's preferred sizes.
		pack();
	}


	public static void main(String args[]) {
		// Runs SoundMarketLauncher later on the AWT event dispatch thread.
		java.awt.EventQueue.invokeLater(new SoundMarketLauncher());
	}

	/**
	 * Calls the controller's download only when one was supplied; otherwise the click is silently
	 * ignored.
	 */
	static void downloadButtonActionPerformed(SoundMarket market, ActionEvent event) {
		if (market.controller != null) {
			market.controller.download();
		}
	}

	/**
	 * Calls the controller's delete when one was supplied; with no controller nothing happens.
	 */
	static void deleteButtonActionPerformed(SoundMarket market, ActionEvent event) {
		if (market.controller != null) {
			market.controller.delete();
		}
	}

	/**
	 * Calls the controller's confirm when one was supplied; with no controller nothing happens.
	 */
	static void okButtonActionPerformed(SoundMarket market, ActionEvent event) {
		if (market.controller != null) {
			market.controller.confirm();
		}
	}


}
