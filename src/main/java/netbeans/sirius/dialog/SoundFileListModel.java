/*
 * Fixed list model over a five-entry string array; its contents never change after construction.
 */
package netbeans.sirius.dialog;

import javax.swing.AbstractListModel;

final class SoundFileListModel extends AbstractListModel {

	private String[] soundFiles = {
			"relaxace15.avs","meditace.avs", "Item 3", "Item 4", "Item 5"
	};

	public final int getSize() {
		int length;
		length = soundFiles.length;
		return length;
	}
	/**
	 * An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	public final Object getElementAt(int i) {
		return soundFiles[i];
	}

	SoundFileListModel(Play play){}

}
