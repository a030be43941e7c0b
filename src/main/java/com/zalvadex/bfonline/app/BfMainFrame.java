/*
 * Main window that hosts one panel at a time. Construction builds a BFStartPanel as the first
 * content and a BfStartCtrl bound to the frame and that panel, then wires the controller back into
 * the panel through two setters. setMainPanel swaps the content by removing the current panel and
 * laying out the new one to fill the whole content pane.
 */
package com.zalvadex.bfonline.app;

import com.zalvadex.bfonline.view.controler.BfStartCtrl;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class BfMainFrame extends JFrame {

  private static final long serialVersionUID = 1956621861333725212L;
  private BFStartPanel bfStartPanel;
  private JPanel  mainPanel;
  private BfStartCtrl bfStartCtrl;

  public BfMainFrame() {
    initComponents();
  }

  private void initComponents() {
    // At this point bfStartCtrl has not been created yet, so both controller arguments are null;
    // the two setters below hand the panel the real controller once it exists.
    bfStartPanel = new BFStartPanel(this, true,getBfStartCtrl(),getBfStartCtrl());
    mainPanel = bfStartPanel;
    setBfStartCtrl(new BfStartCtrl(this, bfStartPanel));
    bfStartPanel.setAppControl(bfStartCtrl);
    bfStartPanel.setAppBgList(getBfStartCtrl());
    // Closing the window exits the JVM even when no window listener does so.
    setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    setName("Form"); // NOI18N
    setResizable(false);
    mainPanel.setName("jPanel1"); // NOI18N

    setMainPanel(mainPanel);

    // pack sizes the frame to the panel's preferred size, and since resizing is disabled that size
    // stays fixed.
    pack();
  }

  public static void main(String args[]) {
    java.awt.EventQueue.invokeLater(new Runnable() {

      public void run() {
        new BfMainFrame().setVisible(true);
      }
    });
  }

  public BFStartPanel getBfStartPanel() {
    return bfStartPanel;
  }

  public void setBfStartCtrl(BfStartCtrl bfStartCtrl) {
    this.bfStartCtrl = bfStartCtrl;
  }

  public BfStartCtrl getBfStartCtrl() {
    return bfStartCtrl;
  }

  public void setMainPanel(JPanel mainPanel) {
    // On the first call from initComponents the removed panel is the same one being set, and it
    // has not been added yet. A new GroupLayout is installed on every call; adding the panel to
    // both groups puts it in the content pane, stretched up to Short.MAX_VALUE in each direction.
    getContentPane().remove(this.mainPanel);
    this.mainPanel = mainPanel;

      javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
      this.getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
              layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(this.mainPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      );
      layout.setVerticalGroup(
              layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
              .addComponent(this.mainPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      );

  }

}
