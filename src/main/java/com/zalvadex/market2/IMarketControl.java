package com.zalvadex.market2;

/**
 * Handler of the market window: the buttons and the clicks on the icon list.
 */
public interface IMarketControl {

	/** Use selected: hand the chosen item back to the caller and close. */
	void useSelected();

	/**
	 * Close without handing anything back.
	 */
	void cancel();

	/**
	 * Logs out when logged in, otherwise asks for a login.
	 */
	void loginLogout();

	void startDownload();

	void startBuy();

	/** A click beside the icons: nothing is chosen. */
	void clickOut();

	/**
	 * A click on one icon makes it the current item.
	 */
	void iconClick(NodeListElement nodeListElement);
}
