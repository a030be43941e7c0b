/*
 * Shows the latest GSR reading and the receive counter as text labels laid out at fixed pixel
 * positions. showData and showCurrentGsrData both refresh the labels from the same IGsrData
 * getters. The data id and the controller passed to this panel are ignored.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.gsrview.control.IGSRController;
import com.zalvadex.gsrview.control.IGsrViewSubscriber;
import com.zalvadex.gsrview.model.IGsrData;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelInfo extends JPanel implements IGsrViewSubscriber {
	private static final long serialVersionUID = -9082333228116472732L;
	private JLabel lblGsrValue;
	private JLabel lblMaxvalue;
	private JLabel lblMinvalue;
	private JLabel lblNrcv;
		 
	
	
	
	public PanelInfo() {
		setPreferredSize(new Dimension(748, 65));
		setMinimumSize(new Dimension(400, 100));
		// With a null layout, each child appears only at the bounds given by its setBounds call.
		setLayout(null);
		
		JLabel lblGsr = new JLabel("Gsr [kOhm]:");
		lblGsr.setBounds(12, 12, 70, 15);
		add(lblGsr);
		
		lblGsrValue = new JLabel("-");
		lblGsrValue.setBounds(94, 12, 70, 15);
		add(lblGsrValue);
		
		JLabel lblMin = new JLabel("Min:");
		lblMin.setBounds(176, 12, 70, 15);
		
		JLabel lblMax = new JLabel("Max:");
		lblMax.setBounds(176, 39, 70, 15);
		
		lblMinvalue = new JLabel("minValue");
		lblMinvalue.setBounds(258, 12, 70, 15);
		
		lblMaxvalue = new JLabel("maxValue");
		lblMaxvalue.setBounds(258, 39, 70, 15);

		JLabel label_1 = new JLabel("counter:");
		label_1.setBounds(12, 38, 70, 15);
		add(label_1);
		
		lblNrcv = new JLabel("nRcv");
		lblNrcv.setBounds(94, 38, 70, 15);
		add(lblNrcv);

	}
	@Override
	public void setOxiDataId(int oxiDataId) {
	}

	@Override
	public void showData(IGsrData oxiData) {
		// Sends a full refresh down the same path as a single update, so both show identical
		// values.
		showCurrentGsrData(oxiData);
		
	}
	
	@Override
	public void showCurrentGsrData (IGsrData oxiData) {
		
		// Concatenating with an empty string turns each value into label text; oxiData must be
		// non-null.
		lblGsrValue.setText(oxiData.getGsr()+"");
		lblMinvalue.setText(oxiData.getMinGsr()+"");
		lblMaxvalue.setText(oxiData.getMaxGsr()+"");
		lblNrcv.setText(oxiData.getRcvCounter()+"");
		
	}

	@Override
	public void addListener(IGSRController oximeterControl) {
				
	}
}
