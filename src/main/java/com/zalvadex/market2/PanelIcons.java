package com.zalvadex.market2;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;

/**
 * The market's icon tiles: a ReorderbleList of NodeListElement items in a vertical scroll pane.
 */
public class PanelIcons extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ReorderbleList list;

	/**
	 * A null model leaves the list empty until start is called.
	 */
	public PanelIcons(ListModel model) {
		super(new BorderLayout());
		// ReorderbleList's constructor only registers its mouse listener; the model, layout and
		// renderer arrive with start.
		list = new ReorderbleList(model);
		if (model != null) {
			list.start(model);
		}
		// With no horizontal bar, the wrapped rows follow the width of the pane.
		JScrollPane scrollPane = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Shows the items of the given model.
	 */
	public void start(ListModel model) {
		list.start(model);
		list.revalidate();
		list.repaint();
	}

	public void setHandler(IMarketControl iMarketControl) {
		list.setHandler(iMarketControl);
	}

	/**
	 * Adds the given item to the selection, so the items downloaded together with the chosen one
	 * stand out; an item not in the list is ignored.
	 */
	public void selectDependIcon(Object dependSong) {
		ListModel model = list.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			// Compared by identity, so the argument must be the very object held in the model.
			if (model.getElementAt(i) == dependSong) {
				list.addSelectionInterval(i, i);
				list.ensureIndexIsVisible(i);
				return;
			}
		}
	}
}
