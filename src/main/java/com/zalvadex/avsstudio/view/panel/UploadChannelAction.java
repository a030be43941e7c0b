package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UploadChannelAction implements ActionListener {
  /**
   * The row supplies studio, slotId and updateButtons. They are read at click time, so a studio
   * set after construction is used.
   */
  private ChannelSlotPanel row; 
  
  
  /**
   * Creates new UploadChannelAction for the given channel row
   * @param row - ChannelSlotPanel
   */
  UploadChannelAction(ChannelSlotPanel row) {
    this.row = row; 
  }
  
  /**
   * Uploads the row's channel and refreshes its buttons
   * @param e - ActionEvent 
   */
  public final void actionPerformed(ActionEvent e) {
    // Rows built without a studio, such as in the test main, ignore the click.
    if (this.row.studio!=null) {
      this.row.studio.uploadChannel(this.row.slotId); 
      // The buttons are updated after the upload so they show the channel's new state.
      this.row.updateButtons(); 
    }
  }
}
