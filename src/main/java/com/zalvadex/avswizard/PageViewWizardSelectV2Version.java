/*
 * A wizard page with a label and two radio buttons for choosing a version. Clicking either button
 * runs changeModel, which writes the matching V2Versions value to the shared page model and calls
 * its change(), which notifies the model's controller. repaintModel runs the other way, setting
 * the buttons from the model's current value.
 */
package com.zalvadex.avswizard;

import com.zalvadex.avsstudio.view.interf.IWizardPanelStatus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;

public class PageViewWizardSelectV2Version extends JPanel implements
IPageView{



	private static final long serialVersionUID = -4713677529298177481L;
	/**
	 * Grouping the buttons keeps at most one of them selected.
	 */
	private final ButtonGroup buttonGroupV2Version = new ButtonGroup();
	
	private IWizardPanelStatus wps = null;
	private JRadioButton rdbtnV2s52;
	private JRadioButton rdbtnV2s82;
	private JLabel lblSelectYourVersion;
	
	private PageModelSelectV2Version pageModelV2;

	
	public PageViewWizardSelectV2Version(PageModelSelectV2Version pageModelV2) {
		this.pageModelV2 = pageModelV2;
		rdbtnV2s52 = new JRadioButton("Victory V2 - 52 Sessions");
		// Both buttons share changeModel, which reads the state of both rather than the event's
		// source.
		rdbtnV2s52.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeModel();				
			}
		});
		buttonGroupV2Version.add(rdbtnV2s52);
		
		rdbtnV2s82 = new JRadioButton("Victory V2 - 82 Sessions");
		rdbtnV2s82.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeModel();				
			}
		});
		buttonGroupV2Version.add(rdbtnV2s82);
		
		lblSelectYourVersion = new JLabel("Select your version Victory");
		GroupLayout groupLayout = new GroupLayout(this);
		// The trailing container gaps of 301 and 224 give the panel its preferred width and
		// height.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(lblSelectYourVersion)
						.addComponent(rdbtnV2s82)
						.addComponent(rdbtnV2s52))
					.addContainerGap(301, Short.MAX_VALUE))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblSelectYourVersion)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(rdbtnV2s52)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(rdbtnV2s82)
					.addContainerGap(224, Short.MAX_VALUE))
		);
		setLayout(groupLayout);
	}

	/**
	 * NONE is written only when neither button is selected.
	 */
	protected void changeModel() {
		if (rdbtnV2s52.isSelected())
			pageModelV2.setV2version(PageModelSelectV2Version.V2Versions.V2s52);
		else if (rdbtnV2s82.isSelected())
			pageModelV2.setV2version(PageModelSelectV2Version.V2Versions.V2s82);
		else 
			pageModelV2.setV2version(PageModelSelectV2Version.V2Versions.NONE);
		// This fails if the model has no controller, because change() calls it directly.
		pageModelV2.change(); 
	}

	public IWizardPanelStatus getWps() {
		return wps;
	}

	public void setWps(IWizardPanelStatus wps) {
		this.wps = wps;
	}

	@Override
	public JPanel getPanel() {
		return this;
	}

	@Override
	public void init() {
	}

	@Override
	public void repaintModel() {
		// The model's value is copied into the buttons, so a value set on the model appears on
		// this page once repaintModel is called.
		switch (getPageModelV2().getV2version()) {
		case NONE:
			rdbtnV2s52.setSelected(false);
			rdbtnV2s82.setSelected(false);
			break;
		case V2s52:
			rdbtnV2s52.setSelected(true);
			rdbtnV2s82.setSelected(false);
			break;
		case V2s82:
			rdbtnV2s52.setSelected(false);
			rdbtnV2s82.setSelected(true);
			break;
		default:
			break;
		
		}
		repaint(); 
	}

	public PageModelSelectV2Version getPageModelV2() {
		return pageModelV2;
	}

	public void setPageModelV2(PageModelSelectV2Version pageModelV2) {
		this.pageModelV2 = pageModelV2;
	}

	public void setControler(WizardAVSSetup wizardControler) {}

}
