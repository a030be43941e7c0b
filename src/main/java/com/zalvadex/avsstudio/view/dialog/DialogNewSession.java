/*
 * Modal dialog that collects a session name (default "noname") and a length in minutes (default
 * "10") as raw text. Because it is modal, setVisible(true) blocks the caller until the Create or
 * Cancel listener hides it. The caller then reads isCreated, getSessionName and getLengthText. The
 * length is returned unparsed, so the caller must convert and check it.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DialogNewSession extends JDialog {
	private final JPanel mainPanel = new JPanel();
	private JTextField nameField;
	private JTextField lengthField;
	/**
	 * Package-private so the cancel listener can reset it directly. It stays false if the window
	 * is closed without pressing either button.
	 */
	boolean created = false;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			DialogNewSession dialog = new DialogNewSession();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public DialogNewSession() {
		setModal(true);
		setTitle("New session");
		setBounds(100, 100, 452, 209);
		getContentPane().setLayout(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// A null layout means each component below is placed only by its setBounds pixel values.
		mainPanel.setLayout(null);
		
		JLabel nameLabel = new JLabel(AppConfig.getMenuModel().lookup("Nameofsession") + ":");
		nameLabel.setBounds(12, 12, 173, 15);
		mainPanel.add(nameLabel);
		
		nameField = new JTextField();
		nameField.setText("noname");
		nameField.setBounds(12, 39, 418, 19);
		mainPanel.add(nameField);
		nameField.setColumns(10);
		
		JLabel lengthLabel = new JLabel(AppConfig.getMenuModel().lookup("Length") + " [min]:");
		lengthLabel.setBounds(12, 70, 141, 15);
		mainPanel.add(lengthLabel);
		
		lengthField = new JTextField();
		lengthField.setText("10");
		lengthField.setBounds(12, 97, 418, 19);
		mainPanel.add(lengthField);
		lengthField.setColumns(10);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okButton = new JButton(AppConfig.getMenuModel().lookup("Create"));
		okButton.addActionListener(new NewSessionCreateListener(this));
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Pressing Enter triggers Create.
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton(AppConfig.getMenuModel().lookup("Cancel"));
		cancelButton.addActionListener(new NewSessionCancelListener(this));
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
	}
	
	public final void markCreated(boolean value)	{ created = true; }
	public final boolean isCreated()				{ return created; }
	public final String getSessionName()			{ return this.nameField.getText(); }
	public final String getLengthText()				{ return this.lengthField.getText(); }
}
