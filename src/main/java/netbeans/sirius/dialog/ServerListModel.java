package netbeans.sirius.dialog;

import javax.swing.AbstractListModel;

/**
 * Form-time list model of the SoundMarket list of sounds on the server: placeholder rows shown by the bare
 * form. SoundMarketCtrl replaces it with the real list when it opens the dialog.
 */
final class ServerListModel extends AbstractListModel {

	/**
	 * Fixed at five placeholder rows: getSize is always 5, and valid indexes run 0 to 4.
	 */
	private String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };

	ServerListModel(SoundMarket market) {
	}

	public final int getSize() {
		return strings.length;
	}

	public final Object getElementAt(int i) {
		return strings[i];
	}
}
