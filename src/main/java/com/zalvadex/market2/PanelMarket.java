/*
 * Builds the market's Swing panel and forwards its button clicks to an IMarketControl. Three
 * strips are stacked: a header with title, status label and a row of buttons, the icon area from
 * PanelIcons, and a details strip with a read-only text pane beside Download and Buy. setHandler
 * must be called before any button is used, because every listener calls the stored controller.
 * The controller then drives the view through the IPanelMarket setters, which enable buttons, fill
 * the details text, update the login status and pass list models to PanelIcons.
 */
package com.zalvadex.market2;

import com.zalvadex.avsstudio.app.Config;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListModel;

public class PanelMarket extends JPanel implements IPanelMarket {

	private static final long serialVersionUID = 6811690277586487649L;
	private PanelIcons panelIcons;
	private JTextPane txtpnDetails;
	/**
	 * Null until setHandler runs; read by every button listener.
	 */
	private IMarketControl iMarketControler;
	private JButton btnDownload;
	private JButton btnBuy;
	private JButton btnUseSelected;
	private JButton btnCancel;
	private JButton btnLogin;
	private JLabel lblOnlineLogged;

	public PanelMarket(ListModel model) {
		JPanel panelFilter;

		panelFilter = new JPanel();

		// The icon area is fed by the constructor's model, and setListModelPurchased later passes
		// another model to its start method.
		panelIcons = new PanelIcons(model);
		JPanel panelDetails = new JPanel();
		GroupLayout groupLayout = new GroupLayout(this);
		// Horizontally, the header spans the full width, while the icon area and the details strip
		// (indented by 3) each keep a container gap on the right.
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING).addComponent(panelFilter, GroupLayout.DEFAULT_SIZE,
						807, Short.MAX_VALUE)
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(panelIcons, GroupLayout.DEFAULT_SIZE, 797, Short.MAX_VALUE)
								.addContainerGap())
						.addGroup(groupLayout.createSequentialGroup().addGap(3)
								.addComponent(panelDetails, GroupLayout.DEFAULT_SIZE, 794, Short.MAX_VALUE)
								.addContainerGap()));
		// Vertically, the header stays at its preferred 65, the icon area (235 by default) takes
		// all extra height, and the details strip is fixed at 83 with gaps of 5 above and 1 below.
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup().addComponent(panelFilter, GroupLayout.PREFERRED_SIZE, 65,
						GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(panelIcons, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE).addGap(5)
						.addComponent(panelDetails, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
						.addGap(1)));

		// Hidden and holding a single entry, so the user is offered no choice here.
		JComboBox comboBox = new JComboBox();
		comboBox.setVisible(false);
		comboBox.setModel(new DefaultComboBoxModel(new String[] { "ComboFilterMainType" }));

		JLabel lblFilter = new JLabel("AVS Market");

		// Holds the row of buttons; as a plain JPanel it uses FlowLayout, which sizes each button
		// by its preferred size.
		JPanel panel = new JPanel();
		lblOnlineLogged = new JLabel("Online - Logged as Alex");
		GroupLayout gl_panelFilter = new GroupLayout(panelFilter);
		// The stretchable gap (303 by default) pushes the status label to the right edge, and the
		// button row spans the full width below.
		gl_panelFilter
				.setHorizontalGroup(gl_panelFilter.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panelFilter.createSequentialGroup().addContainerGap().addComponent(lblFilter)
								.addGap(18).addComponent(comboBox, GroupLayout.PREFERRED_SIZE, 145,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED, 303, Short.MAX_VALUE)
								.addComponent(lblOnlineLogged).addContainerGap())
						.addComponent(panel, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE));
		// Title, combo box and status label share a baseline, and the button row under them keeps
		// a fixed height of 39.
		gl_panelFilter.setVerticalGroup(gl_panelFilter.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelFilter.createSequentialGroup()
						.addGroup(gl_panelFilter.createParallelGroup(Alignment.BASELINE).addComponent(lblFilter)
								.addComponent(comboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(lblOnlineLogged))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(panel, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)));

		// Captions come from the Config.getSrb() resource bundle; Use Selected starts disabled
		// until the controller calls setBtnUse(true).
		btnUseSelected = new JButton(Config.getSrb().getString("UseSelected"));
		btnUseSelected.setMinimumSize(new Dimension(200, 23));
		btnUseSelected.setMaximumSize(new Dimension(200, 23));
		btnUseSelected.setPreferredSize(new Dimension(200, 23));
		btnUseSelected.setEnabled(false);
		btnUseSelected.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				iMarketControler.useSelected();

			}

		});
		panel.add(btnUseSelected);

		btnCancel = new JButton(Config.getSrb().getString("Cancel"));
		btnCancel.setMinimumSize(new Dimension(100, 23));
		// Under FlowLayout only the preferred size counts, so this button shows 200 wide even
		// though its minimum and maximum are 100.
		btnCancel.setPreferredSize(new Dimension(200, 23));
		btnCancel.setMaximumSize(new Dimension(100, 23));
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				iMarketControler.cancel();

			}

		});
		panel.add(btnCancel);

		// Starts with the literal caption "login", which setLoginName replaces with localized
		// text.
		btnLogin = new JButton("login");
		btnLogin.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				iMarketControler.loginLogout();

			}

		});
		btnLogin.setMinimumSize(new Dimension(100, 23));
		btnLogin.setPreferredSize(new Dimension(200, 23));
		btnLogin.setMaximumSize(new Dimension(100, 23));
		panel.add(btnLogin);

		panelFilter.setLayout(gl_panelFilter);
		txtpnDetails = new JTextPane();
		txtpnDetails.setEditable(false);
		txtpnDetails.setText("");

		// Download and Buy start disabled; the controller enables them through setBtnDownload and
		// setBtnBuy.
		btnDownload = new JButton(Config.getSrb().getString("Download"));
		btnDownload.setEnabled(false);
		btnDownload.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				iMarketControler.startDownload();
			}
		});

		btnBuy = new JButton(Config.getSrb().getString("Buy"));
		btnBuy.setEnabled(false);
		btnBuy.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				iMarketControler.startBuy();
			}

		});
		GroupLayout gl_panelDetails = new GroupLayout(panelDetails);
		// The text pane takes the spare width, and the buttons sit in a right-hand column whose
		// non-resizable group stretches both to the wider one's width, with Download preferring
		// 121.
		gl_panelDetails.setHorizontalGroup(gl_panelDetails.createParallelGroup(Alignment.TRAILING).addGroup(gl_panelDetails
				.createSequentialGroup().addComponent(txtpnDetails, GroupLayout.DEFAULT_SIZE, 671, Short.MAX_VALUE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addGroup(gl_panelDetails.createParallelGroup(Alignment.TRAILING, false)
						.addComponent(btnBuy, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(btnDownload, GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE))
				.addGap(6)));
		// Download sits 7 below the top with Buy directly under it, beside the text pane fixed at
		// 81 high.
		gl_panelDetails.setVerticalGroup(gl_panelDetails.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelDetails.createSequentialGroup()
						.addGroup(
								gl_panelDetails.createParallelGroup(Alignment.LEADING)
										.addGroup(gl_panelDetails.createSequentialGroup().addGap(7)
												.addComponent(btnDownload).addPreferredGap(ComponentPlacement.RELATED)
												.addComponent(btnBuy))
										.addComponent(txtpnDetails, GroupLayout.PREFERRED_SIZE, 81,
												GroupLayout.PREFERRED_SIZE))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		panelDetails.setLayout(gl_panelDetails);
		setLayout(groupLayout);

	}

	/**
	 * Stores the controller for the button listeners and passes it on to the icon area.
	 */
	@Override
	public void setHandler(IMarketControl iMarketControler) {
		this.iMarketControler = iMarketControler;
		panelIcons.setHandler(iMarketControler);
	}

	@Override
	public void setDetailText(String text) {
		txtpnDetails.setText(text);
	}

	@Override
	public void selectDependIcon(Object dependSong) {
		panelIcons.selectDependIcon(dependSong);

	}

	@Override
	public void setBtnBuy(boolean b) {
		btnBuy.setEnabled(b);

	}

	@Override
	public void setBtnDownload(boolean b) {
		btnDownload.setEnabled(b);

	}

	/**
	 * Only hides this panel; the controller is not called.
	 */
	@Override
	public void close() {
		setVisible(false);

	}

	@Override
	public void setBtnUse(boolean b) {
		btnUseSelected.setEnabled(b);

	}

	@Override
	public void setLoginName(String userName) {
		// A null user name means logged out: the status shows "Offline" and the button offers
		// Login; otherwise the status names the user and the button offers Logout.
		if (userName == null) {
			btnLogin.setText(Config.getSrb().getString("Login"));
			lblOnlineLogged.setText("Offline");
		} else {
			lblOnlineLogged.setText("Online - " + Config.getSrb().getString("LoggedAs") + " " + userName);
			btnLogin.setText(Config.getSrb().getString("Logout"));
		}
	}

	@Override
	public void setListModelPurchased(ListModel listModelPurchased) {

		panelIcons.start(listModelPurchased);

	}

}
