/*
 * Wizard page where the user picks the V2 target path and, optionally, a backup directory. Each
 * Browse button opens a static VictoryV2 dialog and then reads the result from
 * VictoryV2.getVictory2Path(); when that is non-null, it is shown in a read-only text field and
 * stored in PageModelSelectV2, through setValidPath for the target and setBackupPath for the
 * backup. Both buttons read the same static getter, so each click relies on its own dialog call
 * setting that value. The text fields only display; the model holds the chosen values.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.interf.IWizardPanelStatus;
import com.zalvadex.avswizard.IPageView;
import com.zalvadex.victoryv2.VictoryV2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

public class PageViewSelectV2 extends JPanel implements IPageView{

	private static final long serialVersionUID = -4713677529298177481L;
	private IWizardPanelStatus wps=null;
	private PageModelSelectV2 pageModelV2;
	/**
	 * Read-only fields; they change only through the two Browse buttons.
	 */
	private JTextField textFieldV2Path;
	private JTextField textFieldBackup;

	/**
	 * Create the panel.
	 */
	public PageViewSelectV2(PageModelSelectV2 pageModelSelectV2) {
		super();
		pageModelV2=pageModelSelectV2;

		 textFieldV2Path = new JTextField();
		 textFieldV2Path.setEditable(false);
		textFieldV2Path.setColumns(10);
		
		JLabel lblChoosepathtov = new JLabel(Config.getSrb().getString("choosePathToV2"));
		
		JButton btnBrowse = new JButton(Config.getSrb().getString("Browse"));
		btnBrowse.addActionListener(new ActionListener() {
			// A null path leaves the field and the model unchanged.
			public void actionPerformed(ActionEvent e) {
				VictoryV2.browseForV2(getParent());
				if (VictoryV2.getVictory2Path()!=null) {
					textFieldV2Path.setText(VictoryV2.getVictory2Path());
					pageModelV2.setValidPath(VictoryV2.getVictory2Path());
				}
			}
		
		});
		
		JLabel lblOptionalwhenyouwantcreatebackupondisk = new JLabel(Config.getSrb().getString("OptionalWhenYouWantCreateBackupOnDisk"));
		JButton btnBrowseBackupDirectory = new JButton(Config.getSrb().getString("Browse"));
		btnBrowseBackupDirectory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the same static getter as the target button, so the value it finds after
				// this dialog is taken as the backup directory.
				VictoryV2.browseForV2Backup(getParent());
				if (VictoryV2.getVictory2Path()!=null) {
					textFieldBackup.setText(VictoryV2.getVictory2Path());
					pageModelV2.setBackupPath(VictoryV2.getVictory2Path());
				}
			}
		});
		
		// Created after the listener that uses it; that works because the listener reads the field
		// only when clicked, after construction.
		textFieldBackup = new JTextField();
		textFieldBackup.setEditable(false);
		textFieldBackup.setColumns(10);
		 
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(textFieldV2Path, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
						.addComponent(lblChoosepathtov)
						.addComponent(btnBrowse)
						.addComponent(lblOptionalwhenyouwantcreatebackupondisk)
						.addComponent(btnBrowseBackupDirectory)
						.addComponent(textFieldBackup, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE))
					.addContainerGap())
		);
		// All rows stack in one column; the fixed bottom gap of 134 keeps them near the top of the
		// page.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblChoosepathtov)
					.addGap(5)
					.addComponent(btnBrowse)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(textFieldV2Path, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(18)
					.addComponent(lblOptionalwhenyouwantcreatebackupondisk)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnBrowseBackupDirectory)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(textFieldBackup, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(134))
		);
		setLayout(groupLayout);

	}
	
	
	public IWizardPanelStatus getWps() {
		return wps;
	}
	public void setWps(IWizardPanelStatus wps) {
		this.wps = wps;
	}
	
	
	public JPanel getPanel() {
		return this;
	}

	

	public void repaintModel() {
		
	}
	/**
	 * Returns the V2 model the Browse listeners write to; after setModelMarketCode, later clicks
	 * write to the new one.
	 */
	public PageModelSelectV2 getPageMarketCode() {
		return pageModelV2;
	}
	public void setModelMarketCode(PageModelSelectV2 pageModelV2) {
		this.pageModelV2 = pageModelV2;
	}
	/**
	 * Empty; the page needs no setup when shown.
	 */
	public void init() {
		
	}

	
}
