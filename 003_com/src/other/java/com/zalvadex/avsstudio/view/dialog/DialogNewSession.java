/*
 * Modal dialog that asks for a new session's name and length, with the length unit picked as
 * minutes or seconds, and reports through isOK whether Create was pressed. The fields sit at
 * absolute positions on a null layout, and callers read the values after setVisible returns.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.Config;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DialogNewSession extends JDialog {
	private static final long serialVersionUID = -1388675127628291503L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtFieldSessionName;
	private JTextField txtSessionlength;
	/**
	 * True only after Create is pressed. Cancel resets it, and closing the window leaves it
	 * unchanged, which is false for a fresh dialog.
	 */
	private boolean isOK=false;
	private JComboBox comboBox;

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
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JLabel lblNameOfSession = new JLabel(Config.getSrb().getString("Nameofsession")+":");
		lblNameOfSession.setBounds(12, 12, 173, 15);
		contentPanel.add(lblNameOfSession);
		
		txtFieldSessionName = new JTextField();
		txtFieldSessionName.setText("noname");
		txtFieldSessionName.setBounds(12, 39, 418, 19);
		contentPanel.add(txtFieldSessionName);
		txtFieldSessionName.setColumns(10);
		
		JLabel lblLength = new JLabel(Config.getSrb().getString("Length"));
		lblLength.setBounds(12, 70, 68, 15);
		contentPanel.add(lblLength);
		
		txtSessionlength = new JTextField();
		txtSessionlength.setText("10");
		txtSessionlength.setBounds(12, 97, 418, 19);
		contentPanel.add(txtSessionlength);
		txtSessionlength.setColumns(10);
		
		comboBox = new JComboBox();
		comboBox.setModel(new DefaultComboBoxModel(new String[] {"[min]", "[sec]"}));
		comboBox.setSelectedIndex(0);
		comboBox.setBounds(62, 67, 58, 20);
		contentPanel.add(comboBox);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton createButton = new JButton(Config.getSrb().getString("Create"));
				createButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						setOK(true);
						setVisible(false);
					}
				});
				createButton.setActionCommand("OK");
				buttonPane.add(createButton);
				// Create is the default button, so pressing Enter in a field confirms the dialog.
				getRootPane().setDefaultButton(createButton);
			}
			{
				JButton cancelButton = new JButton(Config.getSrb().getString("Cancel"));
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						isOK=false;
						setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}

	public void setOK(boolean isOK) {
		this.isOK = isOK;
	}

	public boolean isOK() {
		return isOK;
	}

	public String getNameSession() {
		return txtFieldSessionName.getText();
	}
	
	/**
	 * Parses the length field and converts it to seconds when the unit is minutes: "10" with [min]
	 * gives 600, and with [sec] gives 10. Text that does not parse, including " 10" with a leading
	 * space, counts as 1, so it yields 60 in minutes. Negative numbers pass through unchanged, and
	 * minute values above 35791394 overflow int when multiplied by 60.
	 */
	public int getLengthInSec() {
		int value=0;
		try {
			value=Integer.parseInt(txtSessionlength.getText());
		} catch (NumberFormatException e) {
			value=1;
		}
		// index 0 is "[min]"
		if(comboBox.getSelectedIndex()==0) value=value*60;
		return value;
	}
}
