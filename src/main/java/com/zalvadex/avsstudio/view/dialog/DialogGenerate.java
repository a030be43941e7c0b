/*
 * Lets the user pick a generation mode (sound only, AVS, or light user session) and options, then
 * asks for an output file. AppConfig.debugMode, strictMode and verbose enable the sound-only, AVS
 * and light-session radios; they are read once, when the fields are initialised. Pressing Generate
 * turns the selection into a numeric mode, and for light session also a choice index, then opens a
 * save chooser and stores the path. It then sets finished and hides the dialog. Callers read the
 * results afterwards through getMode, getChoiceIndex, getOutputPath and the check-box getters.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.AvsFileFilter;
import com.zalvadex.common.tools.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

public class DialogGenerate extends JDialog {

	private ButtonGroup modeGroup;
	/**
	 * Package-private so listeners in this package can read the radio states directly.
	 */
	JRadioButton generateAvsRadio;
	private JPanel modePanel;
	private JLabel choiceLabel;
	private JCheckBox noShutdownCheck;
	private JPanel choicePanel;
	JComboBox choiceCombo;
	private JButton cancelButton;
	private JButton generateButton;
	private JPanel buttonPanel;
	JRadioButton lightSessionRadio;
	/**
	 * Numeric mode chosen in generateButtonActionPerformed; it stays 0 until Generate is pressed.
	 */
	int mode;
	int choiceIndex;
	private JCheckBox backgroundCheck;
	private JSlider volumeSlider;
	JCheckBox rgbTableCheck;
	private JCheckBox commentCheck;
	private JPanel optionsPanel;
	private JPanel sliderPanel;
	JRadioButton onlySoundRadio;
	String outputPath;
	/**
	 * Field initialisers run before the constructor body, so changing these AppConfig flags after
	 * construction does not change which radios are enabled.
	 */
	private boolean onlySoundEnabled = AppConfig.debugMode;
	private boolean generateAvsEnabled = AppConfig.strictMode;
	private JPanel southPanel;
	private boolean lightSessionEnabled = AppConfig.verbose;
	public boolean finished;
	private JLabel stimLabel;
	private JLabel backgroundLabel;

	public static void main(String[] args) {
	    JFrame dummyFrame = new JFrame();
	    // All three flags are set before construction, so every mode radio is enabled and AVS
	    // starts selected.
	    AppConfig.debugMode = true;
	    AppConfig.strictMode = true;
	    AppConfig.verbose = true;
	    final DialogGenerate generateDialog = new DialogGenerate(dummyFrame);
	    generateDialog.setVisible(true);
	}
	
	public DialogGenerate(JFrame frame) {
		super(frame);
		buildUi();
	}

	private void buildUi() {
		try {
			modePanel = new JPanel();
			GridLayout modePanelLayout = new GridLayout(5,1);
			modePanelLayout.setHgap(5);
			modePanelLayout.setVgap(5);
			modePanelLayout.setColumns(1);
			modePanelLayout.setRows(5);
			modePanel.setLayout(modePanelLayout);
			modeGroup = new ButtonGroup();
			getContentPane().add(modePanel, BorderLayout.CENTER);
			modePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			onlySoundRadio = new JRadioButton();
			modePanel.add(onlySoundRadio);
			onlySoundRadio.setText(AppConfig.getMenuModel().lookup("OnlySound"));
			// Only enabled radios join the button group, so a disabled radio can never be part of
			// the mutual exclusion.
			onlySoundRadio.setEnabled(onlySoundEnabled);
			if (onlySoundEnabled) {
					modeGroup.add(onlySoundRadio);
				// The default selection order is AVS, then sound only, then light session; for
				// example, debugMode and verbose without strictMode leave sound only selected.
				if (!generateAvsEnabled) {
					onlySoundRadio.setSelected(true);
				}
			}
			generateAvsRadio = new JRadioButton();
			modePanel.add(generateAvsRadio);
			generateAvsRadio.setText(AppConfig.getMenuModel().lookup("GenerateAVS"));
			if (generateAvsEnabled) {
				modeGroup.add(generateAvsRadio);
				generateAvsRadio.setSelected(true);
			}
			generateAvsRadio.setEnabled(generateAvsEnabled);
			lightSessionRadio = new JRadioButton();
			modePanel.add(lightSessionRadio);
			lightSessionRadio.setText(AppConfig.getMenuModel().lookup("LightUserSession"));
			lightSessionRadio.addActionListener(new GenerateStartListener(this));
			lightSessionRadio.setEnabled(lightSessionEnabled);
			if (lightSessionEnabled) {
				modeGroup.add(lightSessionRadio);
				if (!(onlySoundEnabled || generateAvsEnabled)) {
					lightSessionRadio.setSelected(true);
				}			
			}
			generateAvsRadio.addActionListener(new GenerateRunListener(this));
			choicePanel = new JPanel();
			modePanel.add(choicePanel);
			choicePanel.setBorder(new LineBorder(new Color(0, 0, 0), 1, false));
			// The choice panel starts hidden and is shown only by updateChoicePanel while light
			// session is selected.
			choicePanel.setEnabled(false);
			choicePanel.setVisible(false);
			choiceLabel = new JLabel();
			choicePanel.add(choiceLabel);
			choiceLabel.setText(AppConfig.getMenuModel().lookup("ChoiceNumber"));
			String[] choiceItems = new String[6];
			int i = 0;
			// This fills the combo with "1" to "6", so the selected index equals the shown number
			// minus one.
			while (i < choiceItems.length) {
				choiceItems[i] = "" + (i + 1);
				i++;
			}
			ComboBoxModel choiceComboModel =
				new DefaultComboBoxModel(choiceItems);
			choiceCombo = new JComboBox();
			choicePanel.add(choiceCombo);
			choiceCombo.setModel(choiceComboModel);
			southPanel = new JPanel();
			BorderLayout southLayout = new BorderLayout();
			southPanel.setLayout(southLayout);
			getContentPane().add(southPanel, BorderLayout.SOUTH);
			optionsPanel = new JPanel();
			southPanel.add(optionsPanel, BorderLayout.CENTER);
			GridLayout optionsPanelLayout = new GridLayout(4,1);
			optionsPanelLayout.setHgap(6);
			optionsPanelLayout.setVgap(6);
			optionsPanelLayout.setColumns(1);
			// The row count ends at 5, which matches the five components added below in one
			// column.
			optionsPanelLayout.setRows(5);
			optionsPanel.setLayout(optionsPanelLayout);
			optionsPanel.setPreferredSize(new java.awt.Dimension(392, 81));
			optionsPanel.setMinimumSize(new java.awt.Dimension(100, 10));
			backgroundCheck = new JCheckBox();
			optionsPanel.add(backgroundCheck);
			backgroundCheck.setText(AppConfig.getMenuModel().lookup("insertBackground"));
			sliderPanel = new JPanel(new BorderLayout());
			stimLabel = new JLabel("Stim.sound");
			backgroundLabel = new JLabel("Background sound");
			volumeSlider = new JSlider();
			volumeSlider.setSize(100, 15);
			volumeSlider.setMaximumSize(new java.awt.Dimension(92, 11));
			volumeSlider.setPreferredSize(new java.awt.Dimension(92, 11));			
			sliderPanel.add(stimLabel,BorderLayout.EAST);
			sliderPanel.add(backgroundLabel,BorderLayout.WEST);
			sliderPanel.add(volumeSlider,BorderLayout.CENTER);
			optionsPanel.add(sliderPanel);
			commentCheck = new JCheckBox();
			optionsPanel.add(commentCheck);
			commentCheck.setText(AppConfig.getMenuModel().lookup("recordComment"));
			rgbTableCheck = new JCheckBox();
			optionsPanel.add(rgbTableCheck);
			rgbTableCheck.setText(AppConfig.getMenuModel().lookup("insertRGBTable"));
			// RGB table and no-shutdown options can be ticked only when AVS generation is enabled.
			rgbTableCheck.setEnabled(generateAvsEnabled);
			noShutdownCheck = new JCheckBox();
			optionsPanel.add(noShutdownCheck);
			noShutdownCheck.setText(AppConfig.getMenuModel().lookup("NoShutDownMp3"));
			noShutdownCheck.setEnabled(generateAvsEnabled);
			buttonPanel = new JPanel();
			southPanel.add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.setPreferredSize(new java.awt.Dimension(392, 48));
			generateButton = new JButton();
			buttonPanel.add(generateButton);
			generateButton.setText(AppConfig.getMenuModel().lookup("Generate"));
			generateButton.addActionListener(new GenerateButtonListener(this));
			cancelButton = new JButton();
			buttonPanel.add(cancelButton);
			cancelButton.setText(AppConfig.getMenuModel().lookup("Cancel"));
			cancelButton.addActionListener(new GenerateCloseListener(this));
			this.setSize(450, 222);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return;
		
	}
	
	protected final void updateChoicePanel() {
		if (lightSessionRadio.isSelected()) {
			choicePanel.setVisible(true);
		}
		else {
			choicePanel.setVisible(false);
		}
	}
	
	public final int getMode() {
		return mode;
	}

	public final int getChoiceIndex() {
		return choiceIndex;
	}
	
	/**
	 * Null until a save path has been approved in the chooser.
	 */
	public final String getOutputPath()						{ return outputPath; }
	public final boolean isRecordComment()					{ return commentCheck.isSelected(); }
	public final boolean isInsertBackground()				{ return backgroundCheck.isSelected();}
	public final boolean isNoShutdown()						{ return noShutdownCheck.isSelected();}
	public final void    clearRecordComment(boolean value)	{ commentCheck.setSelected(false); }

	/**
	 * The branches are ordered so that AVS with the RGB box ticked gives 3 before plain AVS gives
	 * 1; if no radio is selected, mode keeps its previous value.
	 */
	void generateButtonActionPerformed(ActionEvent event) {
		// mode: 0 light session, 1 AVS, 2 sound only, 3 AVS with RGB table
		if (lightSessionRadio.isSelected()) {
			mode = 0;
			// Combo indices 0 to 5 stand for the choice numbers 1 to 6.
			choiceIndex = choiceCombo.getSelectedIndex();
		}
		else if (generateAvsRadio.isSelected() && rgbTableCheck.isSelected()) {
			mode = 3;
		}
		else if (generateAvsRadio.isSelected()) {
			mode = 1;
		}
		else if (onlySoundRadio.isSelected()) {
			mode = 2;
		}
		JFileChooser chooser = new JFileChooser(AppConfig.lastPath);
		chooser.setFileFilter(new AvsFileFilter());
		// getFileName must not return null. The name is cut at the first ".avs", so "session.avs"
		// becomes "session".
		String fileName = AppConfig.getFileName();
		if (fileName.endsWith(".avs")) {
			fileName = fileName.substring(0, fileName.indexOf(".avs"));
		}
		chooser.setSelectedFile(new File(fileName));
		// On cancel, outputPath and lastPath are left as they were, yet finished is still set, so
		// callers must check outputPath to tell a cancel from a save.
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			outputPath = chooser.getSelectedFile().getAbsolutePath();
			AppConfig.lastPath = chooser.getSelectedFile().getParent();
			Log.logger.log(Level.INFO, outputPath);
		}
		finished = true;
		setVisible(false);
	}
	
}
