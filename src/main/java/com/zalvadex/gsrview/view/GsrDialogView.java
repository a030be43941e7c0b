/*
 * Dialog form of the GSR view with the same tab, File menu and controller forwarding as the main
 * frame. Unlike the frame, it sets no exit-on-close, so closing it leaves the JVM running. Load,
 * save and closing use the controller without a null check, so addListener must come first.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.common.tools.Log;
import com.zalvadex.gsrview.control.IGSRController;
import com.zalvadex.gsrview.control.IOnlineComponent;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GsrDialogView extends JDialog implements IGsrAppView {
	private static final long serialVersionUID = -7475189584453208839L;
	private JTabbedPane tabbedPane;
	/**
	 * Null until addListener; only changeTabPanel and createMeasureTab guard against that.
	 */
	private IGSRController oxiControl = null;
	private PanelGsrUI2 panelGsrUI2;

	/**
	 * Create the dialog.
	 */
	public GsrDialogView() {
		initialize();
	}

	/**
	 * Initialize the contents of the dialog.
	 */
	private void initialize() {
		// JDialog keeps its default close action, so after closing() reaches the controller the
		// dialog is hidden, not exited.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				closing( arg0);
			}
		});
		setTitle("Gsr");
		setBounds(100, 100, 940, 598);
		
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		JMenu mnFile = new JMenu("File");
		menuBar.add(mnFile);
		
		JMenuItem mntmLoad = new JMenuItem("Load");
		mntmLoad.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				loadData();
			}
		});
		mnFile.add(mntmLoad);
		
		JMenuItem mntmSave = new JMenuItem("Save");
		mntmSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveData();
			}
		});
		mnFile.add(mntmSave);
		
		JSeparator separator = new JSeparator();
		mnFile.add(separator);
		
		JMenuItem mntmExit = new JMenuItem("Exit");
		mnFile.add(mntmExit);
		
		JMenu mnHelp = new JMenu("Help");
		menuBar.add(mnHelp);
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		// Adding the first tab below fires this before a controller exists, which the null check
		// in changeTabPanel covers.
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				changeTabPanel( arg0);
			}
		});
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		panelGsrUI2 = new PanelGsrUI2();
		tabbedPane.addTab("GSR", null, panelGsrUI2, null);
	}

	protected void saveData() {
		FileDialog dl = new FileDialog(this, "Save...", FileDialog.SAVE);
		dl.setFile("*.dat");
		dl.setDirectory("./");
        dl.setLocation(50, 50);
		// Modal: blocks until a file is chosen; a cancel leaves getFile null and skips saving.
		dl.setVisible(true);
		if (dl.getFile() != null) {
			try {
				oxiControl.save(dl.getDirectory() + dl.getFile());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected void loadData() {
		FileDialog dl = new FileDialog(this, "Open...", FileDialog.LOAD);
		dl.setFile("*.dat");
		dl.setDirectory("./");
        dl.setLocation(50, 50);
        
		// Read failures and unknown classes are only printed, as in saveData.
		dl.setVisible(true);
		if (dl.getFile() != null) {
			try {
				oxiControl.load(dl.getDirectory() + dl.getFile());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

        
	}

	protected void changeTabPanel(ChangeEvent arg0) {
		Log.logger.log(Level.INFO, "stateChanged, " + tabbedPane.getComponents()[tabbedPane.getSelectedIndex()].toString());
        if (oxiControl != null) {
            oxiControl.changeTabPanel();
        }
	}

	@Override
	public void addListener(IGSRController oxiControl) {
		this.oxiControl = oxiControl;
		panelGsrUI2.addListener(oxiControl);
	}

	protected void closing(WindowEvent arg0) {
		oxiControl.closing();
	}

	public void run()
	{
		setVisible(true);
	}

	public IOnlineComponent getOnlineComponent() {
		// The tab's component is cast directly, so it must implement IOnlineComponent.
		return (IOnlineComponent)tabbedPane.getComponents()[tabbedPane.getSelectedIndex()];
	}

	/**
	 * These three controller callbacks leave the dialog's panel unchanged.
	 */
	public void disableSearchButton()
	{
	}
	public void enableGsr()
	{
	}
	public void enableSearchButton()
	{
	}

	public void createMeasureTab()
	{
		if (oxiControl != null) {
			// Re-registers the panel and subscribes its info and monitor parts to the controller's
			// data.
			panelGsrUI2.addListener(oxiControl);
			oxiControl.subscribeData( panelGsrUI2.getPanelInfo());
			oxiControl.subscribeData( panelGsrUI2.getPanelMonitor());
		}
	}

	public void showDialogGSRNotFound() {
		JOptionPane.showMessageDialog( this, "Gsr device not found!");
	}
}
