package com.zalvadex.market2;

import javax.swing.ListModel;

/**
 * The market window as its controller sees it (a dialog or a panel).
 */
public interface IPanelMarket {

	/**
	 * The handler receives all button and icon events.
	 */
	void setHandler(IMarketControl iMarketControler);

	void setListModelPurchased(ListModel listModelPurchased);

	void setDetailText(String text);

	/** Marks an item that is downloaded together with the chosen one. */
	void selectDependIcon(Object dependSong);

	/**
	 * The setBtn methods enable or disable the matching button.
	 */
	void setBtnDownload(boolean b);

	void setBtnBuy(boolean b);

	void setBtnUse(boolean b);

	/**
	 * The name is null when no one is logged in.
	 */
	void setLoginName(String userName);

	void setVisible(boolean visible);

	void repaint();

	void close();
}
