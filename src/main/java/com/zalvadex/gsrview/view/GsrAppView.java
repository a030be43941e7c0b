/*
 * Main application frame holding one tab with a PanelGsrUI2 and a File menu for load, save and
 * exit. Menu actions, tab changes and window closing are forwarded to the IGSRController given by
 * addListener. The controller in turn calls back to enable buttons, build the measure tab or show
 * the device-not-found message. addListener must come before any load, save or close, because
 * those call the controller without a null check.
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

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GsrAppView extends JFrame implements IGsrAppView {
	private static final long serialVersionUID = -7475189584453208839L;
	private JTabbedPane tabbedPane;
	/**
	 * Stays null until addListener is called; changeTabPanel and createMeasureTab check for that,
	 * the other handlers do not.
	 */
	private IGSRController oxiControl = null;
	private PanelGsrUI2 panelGsrUI2;

	/**
	 * Create the frame.
	 */
	public GsrAppView() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				closing( arg0);
			}
		});
		setTitle("Gsr");
		setBounds(100, 100, 940, 598);
		// Swing runs the window listeners before this exit action, so closing() reaches the
		// controller before the JVM ends.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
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
		// Exit closes the window, so the window listener runs as on the close button.
		mntmExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispatchEvent(new WindowEvent(GsrAppView.this, WindowEvent.WINDOW_CLOSING));
			}
		});
		mnFile.add(mntmExit);
		
		JMenu mnHelp = new JMenu("Help");
		menuBar.add(mnHelp);
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		// Swing fires this when the first tab is added below, before any controller is set, hence
		// the null check in changeTabPanel.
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
		// The dialog is modal, so this blocks until the user picks a file or cancels. Cancelling
		// leaves getFile null and nothing is saved.
		dl.setVisible(true);
		if (dl.getFile() != null) {
			try {
				// The directory and file name are joined directly into one path string; an
				// IOException is only printed.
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
        
		// Blocks until closed, as in saveData; a failed read or unknown class in the file is only
		// printed.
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
		// Component index matches tab index because each tab adds exactly one component.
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
		// The selected tab's component is cast directly, so every tab added must implement
		// IOnlineComponent.
		return (IOnlineComponent)tabbedPane.getComponents()[tabbedPane.getSelectedIndex()];
	}

	public void disableSearchButton()
	{
		panelGsrUI2.disableSearchButton();		
	}
	public void enableGsr()
	{
		panelGsrUI2.enableGsr();		
	}
	public void enableSearchButton()
	{
		panelGsrUI2.enableSearchButton();		
	}

	public void createMeasureTab()
	{
		if (oxiControl != null) {
			// Registers the panel with the controller again, then subscribes its info and monitor
			// parts to the data stream.
			panelGsrUI2.addListener(oxiControl);
			oxiControl.subscribeData( panelGsrUI2.getPanelInfo());
			oxiControl.subscribeData( panelGsrUI2.getPanelMonitor());
		}
	}

	public void showDialogGSRNotFound() {
		JOptionPane.showMessageDialog( this, "Gsr device not found!");
	}
	

}
