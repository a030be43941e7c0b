/*
 * Builds a dialog where the user picks how to generate output: sound only, an AVS file, an AVS
 * file with an RGB colour table, or a light user session with a session number. It also offers
 * options for background mix, comment recording and MP3 shutdown. Which choices are enabled is
 * fixed at construction from the Config flags. Pressing Generate turns the selected radio button
 * into a mode code, runs getFile to fill fName and Config.currentPathAVS, sets isGenerate and
 * hides the dialog. Cancel sets isCancel and hides it, and callers then read the result through
 * getMode, getN_ses, getFName and the checkbox getters.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.swing.MP3FileFilter;
import com.zalvadex.common.logging.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

	/**
	 * Number of entries offered in the session combo, labelled 1 to 6.
	 */
	private static final int USR_NUSR_SESSIONS = 6;

	/**
	 * Mode codes returned by getMode; jButtonGenerateActionPerformed picks one of them from the
	 * selected radio button.
	 */
	public static final int N_LIGHT=0;
	public static final int N_AVS=1;
	public static final int N_ONLY_SOUND=2;
	public static final int COLOR_TABLE=3;
	
	private ButtonGroup buttonGroup1;
	private JRadioButton jRadioButtonAVS;
	private JPanel jPanelRadio;
	private JLabel jLabelPopis;
	private JCheckBox jCheckBoxNoMp3Off;
	private JPanel jPanelUsr;
	private JComboBox jComboBoxUsr;
	public JButton jButtonCancel;
	private JButton jButtonGenerate;
	private JPanel jPanelButtons;
	private JRadioButton jRadioButtonLight;
	/**
	 * Set by the Cancel button and also when the save chooser in getFile is dismissed, so a caller
	 * must check it even when isGenerate is true.
	 */
	public boolean isCancel = false;

	private int mode;
	/**
	 * Zero-based index of the chosen session rather than the label shown in the combo: choosing
	 * "3" stores 2.
	 */
	private int n_ses;

	private JCheckBox jCheckBoxInsertBackground;
	private JSlider jSliderMix;
	private JCheckBox jCheckBoxInsertRGBTable;
	private JCheckBox jCheckBoxRecordComment;
	private JPanel jPanelParams;
	private JPanel jPanelSlider;
	private JRadioButton jRadioButtonOnlySound;

	/**
	 * Absolute path chosen in the save dialog; stays null until getFile is approved.
	 */
	private String fName;
	
	/**
	 * These copy the Config flags when the dialog is built, because field initializers run before
	 * the constructor calls initGUI; later changes to Config do not affect an existing dialog.
	 */
	private boolean isOnlySound=Config.isOnlySound;
	private boolean isAVS=Config.isAVS;
	private JPanel jPanelBottom;
	private boolean isLigh = Config.isLight;
	
	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		// The flags must be set before the constructor runs, since the instance fields read them
		// at construction.
		Config.isOnlySound=true;
		Config.isAVS=true;
		Config.isLight=true;
		DialogGenerate inst = new DialogGenerate(frame);
		inst.setVisible(true);
	}
	
	public DialogGenerate(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	
	private void initGUI() {
		try {
			{
				jPanelRadio = new JPanel();
				GridLayout jPanelRadioLayout = new GridLayout(5, 1);
				jPanelRadioLayout.setHgap(5);
				jPanelRadioLayout.setVgap(5);
				jPanelRadioLayout.setColumns(1);
				jPanelRadioLayout.setRows(5);
				jPanelRadio.setLayout(jPanelRadioLayout);
				buttonGroup1 = new ButtonGroup();
				getContentPane().add(jPanelRadio, BorderLayout.CENTER);
				jPanelRadio.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				
				// A disabled choice is never added to buttonGroup1. Among the enabled choices, the
				// default selection prefers AVS, then sound only, then light session.
				jRadioButtonOnlySound = new JRadioButton();
				jPanelRadio.add(jRadioButtonOnlySound);
				jRadioButtonOnlySound.setText(Config.getSrb().getString("OnlySound"));
				jRadioButtonOnlySound.setEnabled(isOnlySound);
				if(isOnlySound) {
				buttonGroup1.add(jRadioButtonOnlySound);
				if(!isAVS) jRadioButtonOnlySound.setSelected(true);
				}
				jRadioButtonAVS = new JRadioButton();
				jPanelRadio.add(jRadioButtonAVS);
				jRadioButtonAVS.setText(Config.getSrb().getString("GenerateAVS"));
				if(isAVS) {
					buttonGroup1.add(jRadioButtonAVS);
					jRadioButtonAVS.setSelected(true);
				}
				jRadioButtonAVS.setEnabled(isAVS);
				
				jRadioButtonLight = new JRadioButton();
				jPanelRadio.add(jRadioButtonLight);
				jRadioButtonLight.setText(Config.getSrb().getString("LightUserSession"));
				// The Light and AVS buttons both call setSubPanel, so the session number panel
				// follows their selection.
				jRadioButtonLight.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						setSubPanel();
					}
				});
				jRadioButtonLight.setEnabled(isLigh);
				if(isLigh) {
				buttonGroup1.add(jRadioButtonLight);
				if(!isOnlySound && !isAVS) jRadioButtonLight.setSelected(true);
				}
				jRadioButtonAVS.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						setSubPanel();
					}
				});
				
				jPanelUsr = new JPanel();
				jPanelRadio.add(jPanelUsr);
				jPanelUsr.setBorder(new LineBorder(new java.awt.Color(0,0,0), 1, false));
				// Hidden until setSubPanel reveals it for the light session choice.
				jPanelUsr.setEnabled(false);
				jPanelUsr.setVisible(false);
				{
					jLabelPopis = new JLabel();
					jPanelUsr.add(jLabelPopis);
					jLabelPopis.setText(Config.getSrb().getString("ChoiceNumber"));
				}
				{
					// Fills the labels "1" to "6"; the selected index, not the label, becomes
					// n_ses.
					String[] usr = new String[USR_NUSR_SESSIONS];
					for (int i = 0; i < usr.length; i++) {
						usr[i] = (i+1)+"";
					}
					ComboBoxModel jComboBoxUsrModel = 
						new DefaultComboBoxModel<String>(usr);
					jComboBoxUsr = new JComboBox<String>();
					jPanelUsr.add(jComboBoxUsr);
					jComboBoxUsr.setModel(jComboBoxUsrModel);
				}
			}
			{
				jPanelBottom = new JPanel();
				BorderLayout jPanelBottomLayout = new BorderLayout();
				jPanelBottom.setLayout(jPanelBottomLayout);
				getContentPane().add(jPanelBottom, BorderLayout.SOUTH);
				{
					jPanelParams = new JPanel();
					jPanelBottom.add(jPanelParams, BorderLayout.CENTER);
					GridLayout jPanelParamsLayout = new GridLayout(4, 1);
					jPanelParamsLayout.setHgap(6);
					jPanelParamsLayout.setVgap(6);
					jPanelParamsLayout.setColumns(1);
					jPanelParamsLayout.setRows(5);
					jPanelParams.setLayout(jPanelParamsLayout);
					jPanelParams.setPreferredSize(new java.awt.Dimension(392, 81));
					jPanelParams.setMinimumSize(new java.awt.Dimension(100, 10));
					{
						jCheckBoxInsertBackground = new JCheckBox();
						jPanelParams.add(jCheckBoxInsertBackground);
						jCheckBoxInsertBackground.setText(Config.getSrb().getString("insertBackground"));
						jPanelSlider = new JPanel(new BorderLayout());
						
						jLabelLeft = new JLabel("Stim.sound");
						jLabelRight = new JLabel("Background sound");
												
						jSliderMix = new JSlider();
						jSliderMix.setSize(100, 15);
						jSliderMix.setMaximumSize(new java.awt.Dimension(92, 11));
						jSliderMix.setPreferredSize(new java.awt.Dimension(92, 11));
						
						jPanelSlider.add(jLabelLeft,BorderLayout.EAST);
						jPanelSlider.add(jLabelRight,BorderLayout.WEST);
						jPanelSlider.add(jSliderMix,BorderLayout.CENTER);
						
						jPanelParams.add(jPanelSlider);
						jCheckBoxRecordComment = new JCheckBox();
						jPanelParams.add(jCheckBoxRecordComment);
						jCheckBoxRecordComment.setText(Config.getSrb().getString("recordComment"));
					}
					{
						jCheckBoxInsertRGBTable = new JCheckBox();
						jPanelParams.add(jCheckBoxInsertRGBTable);
						jCheckBoxInsertRGBTable.setText(Config.getSrb().getString("insertRGBTable"));
						// The RGB table and no-MP3-shutdown options apply only to AVS output, so
						// their enabled state follows the AVS flag.
						jCheckBoxInsertRGBTable.setEnabled(isAVS);
					}
					{
						jCheckBoxNoMp3Off = new JCheckBox();
						jPanelParams.add(jCheckBoxNoMp3Off);
						jCheckBoxNoMp3Off.setText(Config.getSrb().getString("NoShutDownMp3"));
						jCheckBoxNoMp3Off.setEnabled(isAVS);
					}
				}
				{
					jPanelButtons = new JPanel();
					jPanelBottom.add(jPanelButtons, BorderLayout.SOUTH);
					jPanelButtons.setPreferredSize(new java.awt.Dimension(392, 48));
				{
					jButtonGenerate = new JButton();
					jPanelButtons.add(jButtonGenerate);
					jButtonGenerate.setText(Config.getSrb().getString("Generate"));
					jButtonGenerate.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							jButtonGenerateActionPerformed(evt);
						}
					});
				}
				{
					jButtonCancel = new JButton();
					jPanelButtons.add(jButtonCancel);
					jButtonCancel.setText(Config.getSrb().getString("Cancel"));
					jButtonCancel.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							cancel();
						}
					});
				}
				}
			}
			this.setSize(450, 222);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancel() {
		isCancel=true;
		this.setVisible(false);
	}

	/**
	 * Shows the session number panel when the Light button is selected and hides it otherwise;
	 * called from the Light and AVS button listeners.
	 */
	protected void setSubPanel() {
		
		if(jRadioButtonLight.isSelected()) {
			jPanelUsr.setVisible(true);
		} else {
			jPanelUsr.setVisible(false);
		}
	}

	/**
	 * The checks are ordered. Light is tested first, and the AVS branch with the RGB table
	 * checkbox must come before plain AVS so that COLOR_TABLE can be reached. If no button is
	 * selected, mode keeps its previous value, which is N_LIGHT (0) on first use.
	 */
	private void jButtonGenerateActionPerformed(ActionEvent evt) {
		  
		
		if(jRadioButtonLight.isSelected()) { 
			mode = N_LIGHT;
			n_ses = jComboBoxUsr.getSelectedIndex();
		} else if(jRadioButtonAVS.isSelected() && jCheckBoxInsertRGBTable.isSelected()){
			mode = COLOR_TABLE;
		} else if(jRadioButtonAVS.isSelected()) {
			
			mode = N_AVS;
		} else if(jRadioButtonOnlySound.isSelected()) { 
			mode = N_ONLY_SOUND;
		}
		// The chooser runs before the dialog hides, so fName and isCancel are settled by the time
		// the caller regains control.
		getFile();
		isGenerate = true;
		this.setVisible(false);
	}

	private JLabel jLabelLeft;
	private JLabel jLabelRight;
	public boolean isGenerate;

	/**
	 * Opens a save dialog in the last AVS directory, preset to Config.getFileName() with a
	 * trailing .avs removed. Approval stores the absolute path and keeps its parent folder in
	 * Config.currentPathAVS for the next call; any other result sets isCancel.
	 */
	public void getFile() {
		JFileChooser jfc = new JFileChooser(Config.currentPathAVS);
		jfc.setFileFilter(new MP3FileFilter());
		
		String fname = Config.getFileName();
		
		if(fname.endsWith(".avs")) {
			// Cuts at the first occurrence, so "show.avs" becomes "show" and "a.avs.b.avs" becomes
			// "a".
			fname = fname.substring(0,fname.indexOf(".avs"));
		}
		jfc.setSelectedFile(new File(fname));
		int returnVal = jfc.showSaveDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) { 
			this.fName = jfc.getSelectedFile().getAbsolutePath();
			Config.currentPathAVS = jfc.getSelectedFile().getParent();
			Log.logger.log(Level.INFO, fName);
		} else {
			isCancel = true;
		}
	}

	public int getMode() {
		return mode;
	}

	public int getN_ses() {
		return n_ses;
	}

	public String getFName() {
		return fName;
	}

	/**
	 * isVoice and setVoice read and write the record-comment checkbox, while isMix reflects the
	 * background-sound checkbox.
	 */
	public boolean isVoice() {
		return jCheckBoxRecordComment.isSelected();
	}

	public boolean isMix() {
		return jCheckBoxInsertBackground.isSelected();
	}

	public boolean isRGBTable() {
		return jCheckBoxInsertRGBTable.isSelected();
	}

	public boolean isNoMp3ShutDown() {
		return jCheckBoxNoMp3Off.isSelected();
	}

	public void setVoice(boolean voice) {
		jCheckBoxRecordComment.setSelected(voice);
	}

}
