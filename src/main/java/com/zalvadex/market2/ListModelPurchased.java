/*
 * Presents a ModelPurchased as a Swing ListModel by delegating size and element lookups, and adds
 * lookup by id. Listener registration is ignored, so a JList showing this model receives no change
 * events from it.
 */
package com.zalvadex.market2;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class ListModelPurchased implements ListModel
{
	
	private final ModelPurchased modelPurchased;
	
	public ListModelPurchased(ModelPurchased modelPurchased){
		this.modelPurchased = modelPurchased;
	}
	
	@Override
	public void addListDataListener(ListDataListener l)
	{
	}

	@Override
	public Object getElementAt(int index)
	{
		return modelPurchased.getElementAt(index);
	}

	@Override
	public int getSize()
	{
		return modelPurchased.getSize();
	}

	@Override
	public void removeListDataListener(ListDataListener l)
	{
	}

	public Object getElementById(String dependSongId)
	{
		return modelPurchased.getElement(dependSongId);
	}

	public ModelPurchased getModelPurchased()
	{
		return modelPurchased;
	}
}
