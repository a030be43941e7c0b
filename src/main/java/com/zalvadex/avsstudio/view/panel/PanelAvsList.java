/*
 * Playlist editor panel built around a SimplePlaylistModel that it shares with the package's
 * listeners. The insert, delete, up and down buttons each change the model through the
 * package-visible itemList and playlistModel fields and then call refreshLength. The listeners of
 * the two check boxes keep them from both being selected. OK and Cancel both just hide the panel,
 * and main starts a test dialog.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.view.swing.PlaylistModel;
import com.zalvadex.avsstudio.view.swing.SimplePlaylistModel;
import com.zalvadex.avsstudio.app.AppConfig;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel for editing AVS playlist
 */
public class PanelAvsList extends JPanel {
  private JPanel eastPanel = new JPanel();
  private JScrollPane scrollPane = new JScrollPane();
  /**
   * Package-visible so the listeners can read and set the selected index.
   */
  JList itemList = new JList();
  private JButton insertButton = new JButton();
  private JButton deleteButton = new JButton();
  private JButton upButton = new JButton();
  private JButton downButton = new JButton();
  /**
   * Package-visible so the listener of each check box can clear the other one.
   */
  JCheckBox repeatedCheckBox = new JCheckBox();
  JCheckBox suitSessionCheckBox = new JCheckBox();
  private JLabel lengthLabel = new JLabel();
  private JPanel buttonPanel = new JPanel();
  /**
   * Created in the constructor before jbInit binds it to itemList; the listeners change it
   * directly.
   */
  SimplePlaylistModel playlistModel;

  /**
   * Creates panel for avs list
   * @param content initial playlist content
   */
  public PanelAvsList(List content) {
    // The model must exist before jbInit, which sets it on the list and reads its total duration
    // for the label.
    playlistModel = new SimplePlaylistModel(content,true);
    jbInit();
  }

  private void jbInit() {
    this.setLayout(new BorderLayout());
    itemList.setModel(playlistModel);
    itemList.addMouseListener(new ListMouseAdapter(this));
    scrollPane.setViewportView(itemList);

    // Every button and box text is looked up by key in AppConfig's menu model.
    insertButton.setText(AppConfig.getMenuModel().lookup("Insert"));
    insertButton.addActionListener(new InsertActionListener(this));

    deleteButton.setText(AppConfig.getMenuModel().lookup("Delete"));
    deleteButton.addActionListener(new DeleteActionListener(this));

    upButton.setText(AppConfig.getMenuModel().lookup("Up"));
    upButton.addActionListener(new UpActionListener(this));

    downButton.setText(AppConfig.getMenuModel().lookup("Down"));
    downButton.addActionListener(new DownActionListener(this));

    repeatedCheckBox.setText(AppConfig.getMenuModel().lookup("Repeated"));
    repeatedCheckBox.addActionListener(new RepeatedActionListener(this));

    suitSessionCheckBox.setText(AppConfig.getMenuModel().lookup("SuitSession"));
    suitSessionCheckBox.addActionListener(new SuitSessionActionListener(
        this));

    lengthLabel.setHorizontalAlignment(JLabel.RIGHT);
    // The label starts out showing the total duration of the initial content, formatted by
    // PlaylistModel.formatDuration.
    lengthLabel.setText(AppConfig.getMenuModel().lookup("allLength") +
                        PlaylistModel.formatDuration(playlistModel.getTotalDuration()));
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    buttonPanel.setLayout(new GridLayout());
    JButton cancelButton = new JButton();
    cancelButton.setText(AppConfig.getMenuModel().lookup("Cancel"));
    cancelButton.addActionListener(new CancelActionListener(this));
    buttonPanel.add(cancelButton);
    JButton okButton = new JButton();
    okButton.setText(AppConfig.getMenuModel().lookup("OK"));
    okButton.addActionListener(new OkActionListener(this));
    buttonPanel.add(okButton);
    // The list fills the centre, the edit buttons and check boxes sit in the east panel, the
    // length label is on top and the button row is at the bottom.
    eastPanel.setLayout(new GridLayout(0, 1));
    eastPanel.add(insertButton);
    eastPanel.add(deleteButton);
    eastPanel.add(upButton);
    eastPanel.add(downButton);
    eastPanel.add(repeatedCheckBox);
    eastPanel.add(suitSessionCheckBox);
    this.add(scrollPane, BorderLayout.CENTER);
    this.add(eastPanel, BorderLayout.EAST);
    this.add(buttonPanel, BorderLayout.SOUTH);
    this.add(lengthLabel, BorderLayout.NORTH);
  }

  /**
   * Refreshes length on panel
   */
  final void refreshLength() {
    // Recomputes the total from the model, so each listener that changes the playlist must call
    // this afterwards to keep the label current.
    lengthLabel.setText(AppConfig.getMenuModel().lookup("allLength") +
                        PlaylistModel.formatDuration(playlistModel.getTotalDuration()));
    // updateUI reinstalls the list's UI delegate, which makes it redraw the changed rows.
    itemList.updateUI();
  }
  
  /**
   * For testing 
   * @param args
   */
  public static void main(String[] args) {
    // Runs the test dialog on the event dispatch thread, as Swing requires.
    EventQueue.invokeLater(new AvsListDialogRunner());
  }
}
