/*
 * Fixed list model of five item strings; the panel argument is ignored, and getElementAt throws
 * for indexes outside 0 to 4.
 */
package com.zalvadex.avsstudio.view.panel;

import javax.swing.AbstractListModel;

final class SampleListModel extends AbstractListModel {

  private String items[] = {
      "Item 1", "Item 2", "Item 3", "Item 4", "Item 5"
  };

  SampleListModel(SoundBackgroundPanel panel) {
  }

  public final int getSize() {
    return items.length;
  }

  public final Object getElementAt(int index) {
    return items[index];
  }
}
