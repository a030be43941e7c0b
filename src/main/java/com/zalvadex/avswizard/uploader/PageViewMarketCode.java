/*
 * Wizard page that offers two exclusive ways to get a session: typing a market code and checking
 * it, or browsing the disk through VictoryV2. Two radio buttons in one ButtonGroup pick the way,
 * and radioButtonChanged enables that way's controls, disables the other's and records the choice
 * in PageModelMarketCode. Every change (radio switch, Check code click, successful browse) ends in
 * changeData, which copies both text fields into the model and then calls its checkCode. The
 * browsed path comes from the static VictoryV2.getVictory2Path(), not from a return value. The
 * constructor must create every component before its final radioButtonChanged call, because that
 * call touches all of them.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.interf.IWizardPanelStatus;
import com.zalvadex.avswizard.IPageView;
import com.zalvadex.common.tools.Log;
import com.zalvadex.victoryv2.VictoryV2;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageViewMarketCode extends JPanel implements IPageView, IPageViewUploader {

	private static final long serialVersionUID = -4713677529298177481L;
	/**
	 * Only stored and returned through setWps/getWps; nothing else in this class reads it.
	 */
	private IWizardPanelStatus wps=null;
	private PageModelMarketCode pageModelMc;
	private JTextField fieldMarketCode;
	private JTextField textFieldFilePath;
	
	/**
	 * Grouping makes the two radio buttons exclusive, so selecting one deselects the other and
	 * fires the other's change listener too.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JLabel lblWritemarketcode;
	private JButton btnCheckcode;
	private JTextPane textPaneHelpFromFile;
	private JLabel lblChoicedownloadfromdisk;
	private JRadioButton radioButtonFromFile;
	private JRadioButton radioButtonFromWeb;
	private JTextPane txtpnHelpFromWeb;
	private JButton buttonBrowseFile;
	private JLabel lblChoicedownloadfromweb;

	/**
	 * Create the panel.
	 */
	public PageViewMarketCode(PageModelMarketCode pageModel) {
		super();
		this.pageModelMc=pageModel;
		Log.logger.log(Level.INFO, "init");
		
		JPanel panelDisk = new JPanel();
		panelDisk.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		
		JPanel panelWeb = new JPanel();
		panelWeb.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		
		radioButtonFromWeb = new JRadioButton("");
		
		// The web variant is the default; the call at the end of the constructor turns this
		// selection into enabled controls and the FROM_WEB variant in the model.
		radioButtonFromWeb.setSelected(true);
		
		buttonGroup.add(radioButtonFromWeb);
		// A ChangeListener also fires on armed, pressed and rollover changes, and there is an
		// ActionListener as well, so one click can run radioButtonChanged, and with it checkCode,
		// several times; both must tolerate repeated calls.
		radioButtonFromWeb.addChangeListener(new ChangeListener() {
			
			public void stateChanged(ChangeEvent arg0) {
				radioButtonChanged();
			}
		});
		radioButtonFromWeb.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent arg0) {
				radioButtonChanged();
			}
		});

		radioButtonFromFile = new JRadioButton("");
	
		buttonGroup.add(radioButtonFromFile);
		// Only a ChangeListener here; a click on this button still reaches radioButtonChanged
		// through it, and the web button's listener also fires when the group deselects it.
		radioButtonFromFile.addChangeListener(new ChangeListener() {
			
			public void stateChanged(ChangeEvent arg0) {
				radioButtonChanged();
			}
		});

		JLabel lblChoicefromyouwilldownloadsession = new JLabel(Config.getSrb().getString("ChoiceFromYouWillDownloadSession"));
		GroupLayout groupLayout = new GroupLayout(this);
		// Radio buttons form a column to the left of the two bordered panels, with the web panel
		// above the disk panel, each 120 pixels tall, so each button sits beside the panel it
		// controls.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(radioButtonFromWeb)
						.addComponent(radioButtonFromFile))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblChoicefromyouwilldownloadsession)
						.addComponent(panelDisk, GroupLayout.PREFERRED_SIZE, 503, Short.MAX_VALUE)
						.addComponent(panelWeb, GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addComponent(lblChoicefromyouwilldownloadsession)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(panelWeb, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
	                    .addComponent(radioButtonFromWeb, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE))
					    .addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(radioButtonFromFile, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
						.addComponent(panelDisk, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(42, Short.MAX_VALUE))
		);
		
		// All visible texts come from the resource bundle returned by Config.getSrb(), so a
		// missing key fails here when the panel is built.
		lblWritemarketcode = new JLabel(Config.getSrb().getString("WriteMarketCode")+":");
		
		fieldMarketCode = new JTextField();
		fieldMarketCode.setColumns(10);
		
		btnCheckcode = new JButton(Config.getSrb().getString("checkCode"));
		// Checking sends the typed code and the current path to the model and runs its check; the
		// typed text is not trimmed or validated here.
		btnCheckcode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				changeData();
			}
		});
		
		txtpnHelpFromWeb = new JTextPane();
		// Panel background plus setEditable(false) make the text pane read like a multi-line
		// label.
		txtpnHelpFromWeb.setBackground(UIManager.getColor("Panel.background"));
		txtpnHelpFromWeb.setEditable(false);
		txtpnHelpFromWeb.setText(Config.getSrb().getString("CheckCodeHelp"));
		
		lblChoicedownloadfromweb = new JLabel(Config.getSrb().getString("ChoiceDownloadFromWeb"));
		lblChoicedownloadfromweb.setFont(new Font("Dialog", Font.BOLD, 14));
		GroupLayout gl_panelWeb = new GroupLayout(panelWeb);
	
		gl_panelWeb.setHorizontalGroup(
			gl_panelWeb.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelWeb.createSequentialGroup()
					.addGap(23)
					.addGroup(gl_panelWeb.createParallelGroup(Alignment.LEADING)
						.addComponent(lblChoicedownloadfromweb)
						.addGroup(gl_panelWeb.createSequentialGroup()
							.addGroup(gl_panelWeb.createParallelGroup(Alignment.LEADING)
								.addComponent(lblWritemarketcode)
								.addGroup(gl_panelWeb.createSequentialGroup()
									.addGap(2)
									.addComponent(fieldMarketCode, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
								.addComponent(btnCheckcode))
							.addGap(18)
							.addComponent(txtpnHelpFromWeb, GroupLayout.DEFAULT_SIZE, 343, Short.MAX_VALUE)))
					.addContainerGap())
		);
		
		gl_panelWeb.setVerticalGroup(
				gl_panelWeb.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelWeb.createSequentialGroup()
					.addComponent(lblChoicedownloadfromweb)
					.addGap(17)
					.addGroup(gl_panelWeb.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panelWeb.createSequentialGroup()
							.addComponent(lblWritemarketcode)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(fieldMarketCode, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(btnCheckcode))
						.addComponent(txtpnHelpFromWeb, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(16, Short.MAX_VALUE))
		);
		panelWeb.setLayout(gl_panelWeb);
		
		buttonBrowseFile  = new JButton(Config.getSrb().getString("Browse"));
		
		textFieldFilePath = new JTextField();
		// Not editable, so the path can only change through the Browse button.
		textFieldFilePath.setEditable(false);
		textFieldFilePath.setColumns(10);
		
		lblChoicedownloadfromdisk = new JLabel(Config.getSrb().getString("ChoiceDownloadFromDisk"));
		lblChoicedownloadfromdisk.setFont(new Font("Dialog", Font.BOLD, 14));
		textPaneHelpFromFile = new JTextPane();
		textPaneHelpFromFile.setText(Config.getSrb().getString("ChoiceDirectoryWithPrograms"));
		textPaneHelpFromFile.setEditable(false);
		textPaneHelpFromFile.setBackground(UIManager.getColor("Panel.background"));

		GroupLayout gl_panelDisk = new GroupLayout(panelDisk);
		gl_panelDisk.setHorizontalGroup(
			gl_panelDisk.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelDisk.createSequentialGroup()
					.addGap(23)
					.addGroup(gl_panelDisk.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panelDisk.createSequentialGroup()
							.addComponent(buttonBrowseFile)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(textPaneHelpFromFile, GroupLayout.PREFERRED_SIZE, 299, GroupLayout.PREFERRED_SIZE))
						.addComponent(lblChoicedownloadfromdisk)
						.addComponent(textFieldFilePath, GroupLayout.PREFERRED_SIZE, 430, GroupLayout.PREFERRED_SIZE))
					.addGap(63))
		);
		gl_panelDisk.setVerticalGroup(
			gl_panelDisk.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelDisk.createSequentialGroup()
					.addComponent(lblChoicedownloadfromdisk)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_panelDisk.createParallelGroup(Alignment.LEADING)
						.addComponent(buttonBrowseFile)
						.addComponent(textPaneHelpFromFile, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(textFieldFilePath, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(25, Short.MAX_VALUE))
		);
		panelDisk.setLayout(gl_panelDisk);
		setLayout(groupLayout);
		
		// The dialog is owned by the parent container; the chosen path is read back from VictoryV2
		// afterwards, and when it is null the field and model stay unchanged.
		buttonBrowseFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				VictoryV2.browseForV2Purchased(getParent());
				if (VictoryV2.getVictory2Path()!=null) {
					textFieldFilePath.setText(VictoryV2.getVictory2Path());
					// changeData sets the path again from the text field, which now holds the same
					// value, and then runs checkCode with it.
					pageModelMc.setPath(VictoryV2.getVictory2Path());
					changeData();
					
				}
			}
		});
		
		// Must come after all components exist, because both enable methods dereference them; with
		// the default selection this leaves the web controls enabled, the disk controls disabled
		// and the model on FROM_WEB.
		radioButtonChanged();
	}
	/**
	 * The variant follows only the web button: any state where it is not selected counts as
	 * FROM_FILE. Example: at start, web is selected, so the web controls are enabled, FROM_WEB is
	 * set, and changeData sends an empty code and an empty path before checkCode runs.
	 */
	private void radioButtonChanged(){
		
		if (radioButtonFromWeb.isSelected()){
			
			enableFromWeb(true);		
			enableFormFile(false);
			pageModelMc.setActiveVariant(PageModelMarketCode.ActiveAction.FROM_WEB);
			
		} else {
			
			enableFromWeb(false);
			
			enableFormFile(true);
			pageModelMc.setActiveVariant(PageModelMarketCode.ActiveAction.FROM_FILE);
		}
		changeData();
	}
	/**
	 * Toggles all four disk controls together so the disabled variant cannot be edited.
	 */
	protected void enableFormFile(boolean b) {
		lblChoicedownloadfromdisk.setEnabled(b);
		textFieldFilePath.setEnabled(b);
		textPaneHelpFromFile.setEnabled(b);
		buttonBrowseFile.setEnabled(b);
	}

	/**
	 * Same for the five web controls; the text field's contents stay as they are when disabled.
	 */
	protected void enableFromWeb(boolean b) {
		lblChoicedownloadfromweb.setEnabled(b);
		lblWritemarketcode.setEnabled(b);
		btnCheckcode.setEnabled(b);
		fieldMarketCode.setEnabled(b);
		txtpnHelpFromWeb.setEnabled(b);
	
	}

	/**
	 * Both values are sent whichever variant is active; checkCode is called last so it sees the
	 * pair that was just set.
	 */
	protected void changeData(){
		pageModelMc.setMC(fieldMarketCode.getText());
		pageModelMc.setPath(textFieldFilePath.getText());
		pageModelMc.checkCode();
	}
	
	public IWizardPanelStatus getWps() {
		return wps;
	}
	public void setWps(IWizardPanelStatus wps) {
		this.wps = wps;
	}
	
	
	/**
	 * The wizard embeds this panel itself.
	 */
	public JPanel getPanel() {
		return this;
	}

	

	/**
	 * Intentionally empty; the view does not redraw from the model.
	 */
	public void repaintModel() {
		
	}
	/**
	 * Listeners read the pageModelMc field at event time, so after setModelMarketCode later clicks
	 * and radio changes go to the new model.
	 */
	public PageModelMarketCode getPageMarketCode() {
		return pageModelMc;
	}
	public void setModelMarketCode(PageModelMarketCode pageModelMc) {
		this.pageModelMc = pageModelMc;
	}
	/**
	 * Only logs; all state was set up in the constructor.
	 */
	public void init() {
		Log.logger.log(Level.INFO, "init");
		
	}

}
