/*
 * Hosts a PanelMarket in a modal dialog and exposes the IPanelMarket operations by forwarding each
 * of them, apart from close, to that panel. The list model passed to the constructor goes to the
 * panel. The handler, texts, button states and purchased-list model are set later through the
 * forwarding methods.
 */
package com.zalvadex.market2;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.ListModel;
import javax.swing.WindowConstants;

public class DialogMarket extends JDialog implements IPanelMarket {

	private static final long serialVersionUID = -6844592991332739836L;

	private final PanelMarket panelMarket;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// Runs the dialog on its own with a null list model.
			DialogMarket dialog = new DialogMarket((ListModel) null);
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public DialogMarket(ListModel listModel){
		setBounds(100, 100, 929, 566);
		getContentPane().setLayout(new BorderLayout());
		// Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
		// hidden, for instance by close.
		setModal(true);
		
			 	panelMarket = new PanelMarket(listModel);
			 	getContentPane().add(panelMarket, BorderLayout.CENTER);
	}

	public void setHandler(IMarketControl iMarketControler) {
		panelMarket.setHandler(iMarketControler);
	}

	public void setDetailText(String text) {
		panelMarket.setDetailText(text);
		
	}

	public void selectDependIcon(Object item){
		panelMarket.selectDependIcon(item);
	}

	public void setBtnBuy(boolean isEnabled) {
		panelMarket.setBtnBuy(isEnabled);
		
	}

	public void setBtnDownload(boolean isEnabled) {
		panelMarket.setBtnDownload(isEnabled);
	}

	/**
	 * Only hides the dialog, which lets a blocked setVisible(true) call return; the dialog is not
	 * disposed.
	 */
	public void close() {
		this.setVisible(false);
	}

	public void setBtnUse(boolean isEnabled) {
		panelMarket.setBtnUse(isEnabled);
	}

	public void setLoginName(String text) {
		panelMarket.setLoginName(text);
	}

	public void setListModelPurchased(ListModel listModelPurchased){
		panelMarket.setListModelPurchased(listModelPurchased);
	}

}
