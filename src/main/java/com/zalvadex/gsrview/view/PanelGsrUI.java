/*
 * Builds a Swing panel with an info strip at the top, a signal monitor in the center and a control
 * bar at the bottom, and passes user actions to an IGSRController. The Search and Start handlers
 * call the stored controller directly, so addListener must have run before either button is
 * pressed. The Start button toggles a measuring flag. That flag, together with whether enableGsr
 * has reported a device, decides which mode radio buttons are enabled. start, stop and getOxiView
 * hand their work to the monitor panel.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.gsrview.control.IGSRController;
import com.zalvadex.gsrview.control.IGsrViewSubscriber;
import com.zalvadex.gsrview.control.IOnlineComponent;
import com.zalvadex.gsrview.model.IGsrData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelGsrUI extends JPanel implements IOnlineComponent {
	private static final long serialVersionUID = 7252586976441512532L;
	private PanelMonitor panelMonitor;
	private PanelInfo panelInfo;
	/**
	 * Set by addListener and null until then; the Search and Start handlers dereference it.
	 */
	protected IGSRController oximeterControl;
	/**
	 * Flipped only by the Start button handler and read by refreshRadioButton to lock the mode
	 * choice while a measurement runs.
	 */
	protected boolean isStartMeasure=false;
	private JButton btnStart;
	private JButton btnSearch;
	private JButton btnClear;
	private JPanel panelRadio;
	private JRadioButton rdbtnDemo;
	private JRadioButton rdbtnConnectedDevice;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Becomes true in enableGsr and is not reset anywhere in this class.
	 */
	private boolean isEnabledDevice=false;
	
	/**
	 * Keeps the controller for the button handlers and gives the same instance to both child
	 * panels.
	 */
	public void addListener(IGSRController oximeterControl2) {
		this.oximeterControl=oximeterControl2;
		getPanelMonitor().addListener(oximeterControl2);
		getPanelInfo().addListener(oximeterControl2);
	}
	
	public PanelGsrUI() {
		setBackground(Color.GRAY);
		setLayout(new BorderLayout(0, 0));
		
		setPanelMonitor(new PanelMonitor());
		add(getPanelMonitor(), BorderLayout.CENTER);
		
		setPanelInfo(new PanelInfo());
		add(getPanelInfo(), BorderLayout.NORTH);
		
		JPanel panel = new JPanel();
		add(panel, BorderLayout.SOUTH);
		
		panelRadio = new JPanel();
		panel.add(panelRadio);
		
		rdbtnDemo = new JRadioButton("Demo");
		rdbtnDemo.setSelected(true);
		buttonGroup.add(rdbtnDemo);
		panelRadio.add(rdbtnDemo);
		
		rdbtnConnectedDevice = new JRadioButton("Connected device");
		// Stays disabled until enableGsr marks a device as available; Demo is preselected so a
		// mode is always chosen.
		rdbtnConnectedDevice.setEnabled(false);
		buttonGroup.add(rdbtnConnectedDevice);
		panelRadio.add(rdbtnConnectedDevice);
		
		btnStart = new JButton("Start");
		
		panel.add(btnStart);
		
		btnClear = new JButton("Clear");
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				panelMonitor.clear();
			}
		});
		panel.add(btnClear);
		
		btnSearch = new JButton("Search");
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				oximeterControl.searchConnectedDevice(2);
			}
		});
		panel.add(btnSearch);
						
		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The first press starts in the selected mode (Demo gives 1, Connected device
				// gives 2) and relabels the button Stop; the next press stops and relabels it
				// Start.
				if (!isStartMeasure){
					isStartMeasure=true;
					// 1 = demo, 2 = connected device
					int mode=1;
					if (rdbtnConnectedDevice.isSelected()){
						mode=2;
					}
					oximeterControl.startMeasure(mode);
					btnStart.setText("Stop");
					// Runs only after the controller has been told to start.
					startMeasure();
				} else {
					isStartMeasure=false;
					oximeterControl.stopMeasure();
					btnStart.setText("Start");
				}
				// Runs after both branches, so the radios lock when measuring begins and unlock
				// again after Stop.
				refreshRadioButton();		
			}
		});
		
	
	}
		protected void startMeasure() {
		getPanelMonitor().createBackground();
		
		
		
	}

		
	
	/**
	 * The monitor panel is the subscriber that receives the data to draw.
	 */
	public IGsrViewSubscriber getOxiView() {
		return getPanelMonitor();
	}
	
	@Override
	public void stop() {
		getPanelMonitor().stop();
	}
	
	@Override
	public void start(IGsrData oxiData) {
		getPanelMonitor().start(oxiData);
	}
	
	public PanelMonitor getPanelMonitor(){
		return panelMonitor;
	}
	
	public void setPanelMonitor(PanelMonitor panelMonitor){
		this.panelMonitor = panelMonitor;
	}
	
	public PanelInfo getPanelInfo(){
		return panelInfo;
	}
	
	public void setPanelInfo(PanelInfo panelInfo){
		this.panelInfo = panelInfo;
	}

	public void disableSearchButton() {
		btnSearch.setEnabled(false);
		
	}

	public void enableSearchButton() {
		btnSearch.setEnabled(true);
		
	}

	/**
	 * Re-evaluates the radios at once; if a measurement is running they stay disabled until Stop.
	 */
	public void enableGsr() {
		isEnabledDevice =true;
		refreshRadioButton();
	}

	/**
	 * While measuring, both radios are disabled so the mode cannot change mid-run; otherwise Demo
	 * is enabled and Connected device follows isEnabledDevice.
	 */
	private void refreshRadioButton(){
		if (isStartMeasure) {
			rdbtnConnectedDevice.setEnabled(false);
			rdbtnDemo.setEnabled(false);
		} else {
			rdbtnConnectedDevice.setEnabled(isEnabledDevice);
			rdbtnDemo.setEnabled(true);
					
		}
	}

}
