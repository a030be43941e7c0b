/*
 * Builds a settings dialog with two tabs: a data-path tab holding a text field and a "..." browse
 * button, and a language tab holding a two-entry language combo box. Every label and tab title
 * comes from AppConfig's menu model. The constructor fills the path field from
 * AppConfig.getDataPath() and selects the combo entry given by AppConfig.getLocaleIndex().
 * browseDataPath can replace the field text with a directory chosen in a file chooser. savePaths
 * writes the field back through AppConfig.setDataPath and hides the dialog.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;

public class DialogConfig extends JDialog {

	private final JPanel mainPanel = new JPanel();
	private JTextField pathField;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			DialogConfig dialog = new DialogConfig();
			// Disposing on close, rather than hiding, lets this standalone run end once the dialog
			// is closed.
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public DialogConfig() {

		// The title is the application name, a space, and the looked-up "config" text.
		setTitle(AppConfig.APP_NAME + " " + AppConfig.getMenuModel().lookup("config"));
		setBounds(100, 100, 487, 300);
		getContentPane().setLayout(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new BorderLayout(0, 0));
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		mainPanel.add(tabbedPane);
		
		JPanel pathPanel = new JPanel();
		tabbedPane.addTab(AppConfig.getMenuModel().lookup("Paths"), null, pathPanel, null);
		
		JLabel pathLabel = new JLabel(AppConfig.getMenuModel().lookup("Setavsdatapath") + ":");
		
		pathField = new JTextField();
		pathField.setColumns(10);
		
		JButton btnNewButton = new JButton("...");
		btnNewButton.addActionListener(new ConfigBrowseListener(this));
		GroupLayout gl_pathPanel = new GroupLayout(pathPanel);
		// The path field has a fixed width of 238 pixels, and the trailing gap soaks up extra
		// width, so the label, field and button stay packed at the left.
		gl_pathPanel.setHorizontalGroup(
			gl_pathPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pathPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(pathLabel)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(pathField, GroupLayout.PREFERRED_SIZE, 238, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnNewButton)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		// The closing gap of at least 163 pixels can grow to Short.MAX_VALUE, which keeps the
		// single baseline-aligned row at the top of the tab.
		gl_pathPanel.setVerticalGroup(
			gl_pathPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pathPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_pathPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(pathLabel)
						.addComponent(btnNewButton)
						.addComponent(pathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(163, Short.MAX_VALUE))
		);
		pathPanel.setLayout(gl_pathPanel);
		
		JPanel panel = new JPanel();
		tabbedPane.addTab(AppConfig.getMenuModel().lookup("Language"), null, panel, null);
		// A null layout means every component on this tab is placed by its setBounds pixel values,
		// so any component added here needs explicit bounds.
		panel.setLayout(null);
		
		JLabel label = new JLabel(AppConfig.getMenuModel().lookup("Selectlanguage") + ":");
		label.setBounds(30, 9, 120, 15);
		panel.add(label);
		
		JComboBox<String> languageCombo = new JComboBox<String>();
		// The listener is attached before the initial selection is set below, so it already
		// receives the action event that setSelectedIndex fires during construction.
		languageCombo.addActionListener(new LanguageSelectListener(this, languageCombo));
		languageCombo.setBounds(155, 5, 279, 24);
		// Item order fixes the index mapping: 0 is "cestina" and 1 is "english".
		languageCombo.setModel(new DefaultComboBoxModel<String>(new String[] {"cestina", "english"}));
		// getLocaleIndex must return 0 or 1 here; -1 clears the selection and any other value
		// makes JComboBox throw IllegalArgumentException.
		languageCombo.setSelectedIndex(AppConfig.getLocaleIndex());
		panel.add(languageCombo);
		
		JLabel lblNewLabel = new JLabel(AppConfig.getMenuModel().lookup("After restart will be changed language"));
		lblNewLabel.setBounds(155, 41, 241, 15);
		lblNewLabel.setFont(new Font("Dialog", Font.ITALIC, 12));
		panel.add(lblNewLabel);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ConfigApplyListener(this));
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Pressing Enter anywhere in the dialog triggers the OK listener.
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ConfigCloseListener(this));
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		// The stored data path is loaded only after all components exist, so it is what the user
		// first sees in the field.
		pathField.setText(AppConfig.getDataPath());
	}
	
	/**
	 * Copies the field text into AppConfig as the data path, then hides the dialog without
	 * disposing it, so the same instance can be shown again.
	 */
	protected final void savePaths() {
		AppConfig.setDataPath(pathField.getText());
		this.setVisible(false);
	}
	
	protected final void browseDataPath()
	{
		JFileChooser chooser = new JFileChooser();
		// This starting directory is replaced a few lines below by the field's path; if that path
		// is not a directory, JFileChooser walks up to a traversable parent.
		chooser.setCurrentDirectory(new File("."));
		chooser.setDialogTitle(AppConfig.getMenuModel().lookup("Setavsdatapath"));
		chooser.setApproveButtonText("OK");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setCurrentDirectory(new File(pathField.getText()));
		// Only an approved choice changes the field, so cancelling leaves the previous text in
		// place.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			pathField.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}	
}
