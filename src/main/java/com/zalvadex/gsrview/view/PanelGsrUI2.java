/*
 * Builds the same top and center layout as PanelGsrUI, but the bottom bar holds two spinners for
 * the lower and upper resistance bound instead of mode and start controls. Every spinner change is
 * sent to both the controller and the monitor panel. The spinner handlers therefore rely on
 * addListener having set the controller before the user edits a value. start, stop and getOxiView
 * hand their work to the monitor panel.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.gsrview.control.IGSRController;
import com.zalvadex.gsrview.control.IGsrViewSubscriber;
import com.zalvadex.gsrview.control.IOnlineComponent;
import com.zalvadex.gsrview.model.IGsrData;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelGsrUI2 extends JPanel implements IOnlineComponent {
	private static final long serialVersionUID = 7252586976441512532L;
	private PanelMonitor panelMonitor;
	private PanelInfo panelInfo;
	protected IGSRController oximeterControl;
	protected boolean isStartMeasure=false;
	private JSpinner spinnerMin;
	private JSpinner spinnerMax;
	private JLabel lblMax;
	private JLabel lblMin;
	
	/**
	 * Keeps the controller for the spinner handlers and gives it to both child panels.
	 */
	public void addListener(IGSRController oximeterControl2) {
		this.oximeterControl=oximeterControl2;
		getPanelMonitor().addListener(oximeterControl2);
		getPanelInfo().addListener(oximeterControl2);
	}
	
	public PanelGsrUI2() {
		setBackground(Color.GRAY);
		setLayout(new BorderLayout(0, 0));
		
		setPanelMonitor(new PanelMonitor());
		add(getPanelMonitor(), BorderLayout.CENTER);
		
		setPanelInfo(new PanelInfo());
		add(getPanelInfo(), BorderLayout.NORTH);
		
		JPanel panel = new JPanel();
		add(panel, BorderLayout.SOUTH);
		
		lblMin = new JLabel("Min [ohm]");
		panel.add(lblMin);
		
		spinnerMin = new JSpinner();
		// The listener is attached to the spinner itself, not to its model, so it stays in place
		// after setModel below swaps the model.
		spinnerMin.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				// The model is built from int arguments, so its values are Integer and the cast
				// holds; the same value goes to the controller and to the monitor's scale.
				oximeterControl.setMinOhm((Integer)spinnerMin.getValue());
				panelMonitor.setMinOhm((Integer)spinnerMin.getValue());				
			}
		});
		// Minimum starts at 0 and ranges from 0 to 10000 in steps of 1.
		spinnerMin.setModel(new SpinnerNumberModel(0, 0, 10000, 1));
		panel.add(spinnerMin);
		
		lblMax = new JLabel("Max [ohm]");
		panel.add(lblMax);
		
		spinnerMax = new JSpinner();
		spinnerMax.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				oximeterControl.setMaxOhm((Integer)spinnerMax.getValue());
				panelMonitor.setMaxOhm((Integer)spinnerMax.getValue());
			}
		});
		// Starts at 3000 and ranges from 100 to 10000 in steps of 100; the monitor keeps its own
		// initial range of 2000 until this spinner is first changed.
		spinnerMax.setModel(new SpinnerNumberModel(3000, 100, 10000, 100));
		panel.add(spinnerMax);
		
	}
		protected void startMeasure() {
		getPanelMonitor().createBackground();
		
		
		
	}

		
	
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
		
	}

	public void enableSearchButton() {
		
	}

	public void enableGsr() {
	}

}
