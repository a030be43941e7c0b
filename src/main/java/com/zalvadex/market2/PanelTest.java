/*
 * Builds a small Swing panel with a centered "center" label above a one-column grid of two
 * centered labels. Its main method prints the text after the last '/' of a fixed path, the same
 * extraction NodeListElement uses for icon names.
 */
package com.zalvadex.market2;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PanelTest extends JPanel {

	private static final long serialVersionUID = -3795085752406337601L;

	public static void main(String[] args) {

		String file = "http://pfofp/dfdf/name";
		
		System.out.println(file.substring(file.lastIndexOf('/') + 1));

	}

	public PanelTest() {
		setLayout(new BorderLayout(0, 0));

		JLabel lblCenter = new JLabel("center");
		lblCenter.setHorizontalAlignment(SwingConstants.CENTER);
		add(lblCenter, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		add(panel, BorderLayout.SOUTH);
		// Zero rows with one column stacks each added label vertically.
		panel.setLayout(new GridLayout(0, 1, 0, 0));

		JLabel lblT = new JLabel("T2");
		lblT.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(lblT);

		JLabel lblTest = new JLabel("Test");
		lblTest.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(lblTest);

	}
}
