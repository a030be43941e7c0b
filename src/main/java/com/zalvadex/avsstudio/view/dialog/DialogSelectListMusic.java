/*
 * Edits a playlist in a modal dialog: a PlaylistModel built from the given clips backs the song
 * list, and Insert, Delete, Up and Down change it, each followed by refreshTotalLength to update
 * the summed duration shown. The Repeated and SuitSession boxes exclude each other, and the
 * Repeated state is written straight into AppConfig.logEnabled. OK sets confirmed before hiding
 * while Cancel only hides, so after the modal call returns a caller reads confirmed, playlistModel
 * and suitSessionCheckBox.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.view.swing.AudioFileFilter;
import com.zalvadex.avsstudio.view.swing.PlaylistModel;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sound.audio.AudioFileInfo;
import com.zalvadex.sound.audio.AudioFileException;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class DialogSelectListMusic extends JDialog {

    /**
     * Public so the caller can read the edited list after the dialog closes.
     */
    public PlaylistModel playlistModel;
    /**
     * True only after OK; Cancel and the close box leave it false.
     */
    public boolean confirmed = false;

    /**
     * The modal argument is ignored and the dialog is always modal.
     */
    public DialogSelectListMusic(Frame parent, boolean modal, List clips) {
        super(parent, true);
        playlistModel = new PlaylistModel(clips, true);
        DialogSelectListMusic thisJDialog = this;
        centerPanel = new JPanel();
        listScrollPane = new JScrollPane();
        songList = new JList();
        insertButton = new JButton();
        deleteButton = new JButton();
        upButton = new JButton();
        downButton = new JButton();
        repeatCheckBox = new JCheckBox();
        suitSessionCheckBox = new JCheckBox();
        totalLengthLabel = new JLabel();
        buttonPanel = new JPanel();
        cancelButton = new JButton();
        okButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        songList.setModel(playlistModel);
        songList.addMouseListener(new MusicMouseAdapter(thisJDialog));


        listScrollPane.setViewportView(songList);

        insertButton.setText(AppConfig.getMenuModel().lookup("Insert"));
        insertButton.addActionListener(new MusicInsertListener(thisJDialog));


        deleteButton.setText(AppConfig.getMenuModel().lookup("Delete"));
        deleteButton.addActionListener(new MusicDeleteListener(thisJDialog));

        upButton.setText(AppConfig.getMenuModel().lookup("Up"));
        upButton.addActionListener(new MusicUpListener(thisJDialog));

        downButton.setText(AppConfig.getMenuModel().lookup("Down"));
        downButton.addActionListener(new MusicDownListener(thisJDialog));

        repeatCheckBox.setText(AppConfig.getMenuModel().lookup("Repeated"));
        // Starts from the current global repeat setting rather than from the playlist.
        repeatCheckBox.setSelected(AppConfig.logEnabled);
        repeatCheckBox.addActionListener(new MusicRepeatListener(thisJDialog));

        suitSessionCheckBox.setText(AppConfig.getMenuModel().lookup("SuitSession"));
        suitSessionCheckBox.addActionListener(new MusicSuitSessionListener(thisJDialog));


        totalLengthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Same text as refreshTotalLength builds: the looked-up prefix followed by the formatted
        // sum of durations.
        String totDur = AppConfig.getMenuModel().lookup("allLength") + PlaylistModel.formatDuration(playlistModel.getTotalDuration());
        totalLengthLabel.setText(totDur);
        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        // Horizontally: a 42 px left gap, the four buttons in one column beside a 159 px wide
        // list, and the checkboxes with the total label under them.
        centerPanelLayout.setHorizontalGroup(
                centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(centerPanelLayout.createSequentialGroup().addGap(42, 42, 42).addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(centerPanelLayout.createSequentialGroup().addComponent(suitSessionCheckBox)
                        .addContainerGap())
                        .addGroup(centerPanelLayout.createSequentialGroup()
                        .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(centerPanelLayout.createSequentialGroup().addComponent(repeatCheckBox)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 52, Short.MAX_VALUE)
                            .addComponent(totalLengthLabel, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
                            .addGroup(centerPanelLayout.createSequentialGroup().addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(deleteButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(upButton, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
                            .addComponent(downButton, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
                            .addComponent(insertButton, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE))
                            .addGap(18, 18, 18)
                            .addComponent(listScrollPane, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE)
                    ))
                .addGap(20, 20, 20)))));
        // Vertically: a 30 px top gap, the list beside the stacked buttons, then the Repeated box
        // level with the total label on one baseline, then SuitSession.
        centerPanelLayout.setVerticalGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(centerPanelLayout.createSequentialGroup().addGap(30, 30, 30).addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false).addComponent(listScrollPane, javax.swing.GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
                .addGroup(javax.swing.GroupLayout.Alignment.LEADING, centerPanelLayout.createSequentialGroup().addComponent(insertButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(deleteButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(upButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(downButton))).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(repeatCheckBox).addComponent(totalLengthLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(suitSessionCheckBox).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        // One row of equal cells: Cancel, then OK.
        buttonPanel.setLayout(new java.awt.GridLayout());

        cancelButton.setText(AppConfig.getMenuModel().lookup("Cancel"));
        cancelButton.addActionListener(new MusicCancelListener(thisJDialog));

        buttonPanel.add(cancelButton);

        okButton.setText(AppConfig.getMenuModel().lookup("OK"));
        okButton.addActionListener(new MusicOkListener(thisJDialog));

        buttonPanel.add(okButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(centerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(buttonPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE));
        // The centre panel keeps its preferred height; extra height goes to the button bar.
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addComponent(centerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        pack();
    }

    /**
     * Recomputes the total from the model and calls updateUI on the list so rows changed by an
     * insert, delete or move are drawn again.
     */
    final void refreshTotalLength() {
        String totDur = AppConfig.getMenuModel().lookup("allLength") + PlaylistModel.formatDuration(playlistModel.getTotalDuration());
        totalLengthLabel.setText(totDur);
        songList.updateUI();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new MusicDialogLauncher());
    }

    void insertButtonActionPerformed(ActionEvent evt) {
        // The chooser opens in the last used folder and allows several files in one pick.
        JFileChooser chooser = new JFileChooser(AppConfig.lastDirectory);
        chooser.addChoosableFileFilter(new AudioFileFilter());
        chooser.setMultiSelectionEnabled(true);
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] selectedFiles = chooser.getSelectedFiles();
            for (int i = 0; i < selectedFiles.length; i++) {
                // AppConfig.lastDirectory must not be null here; with several files it ends as the
                // folder of the last one.
                if (!AppConfig.lastDirectory.equals(selectedFiles[i].getParent())) {
                    AppConfig.lastDirectory = selectedFiles[i].getParent();
                }
                // Read again for each file, but nothing in the loop changes the list selection, so
                // every file from one pick goes to the same index; with no selection that index is
                // 0.
                int selectedIndex = songList.getSelectedIndex();
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                try {
                    // This stream is opened only to read format details for the log and is closed
                    // at once.
                    AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(selectedFiles[i]);
                    AudioFormat format = audioInputStream.getFormat();
                    audioInputStream.close();
                    // Header details read only for the log line below.
                    AudioFileFormat audioFileFormat = AudioSystem.getAudioFileFormat(selectedFiles[i]);
                    // A failure to read the length is only printed, so the file is still added.
                    try {
                        AudioFileInfo fileInfo = new AudioFileInfo(selectedFiles[i]);
                        Log.logger.log(Level.INFO, "getLength:" + fileInfo.getLength());
                    } catch (AudioFileException ex) {
                        ex.printStackTrace();
                    }
                    Log.logger.log(Level.INFO,
                            "getByteLength:" + audioFileFormat.getByteLength() + ",getFrameLength: "
                            + audioFileFormat.getType() + ",baseFormat.getSampleRate()" + format.getSampleRate());
                    playlistModel.addFile(selectedIndex, selectedFiles[i], selectedFiles[i].getName());
                    refreshTotalLength();
                } catch (UnsupportedAudioFileException ex) {
                    JOptionPane.showMessageDialog(null, AppConfig.getMenuModel().lookup("UnsupportedAudioFile_text"),
                            AppConfig.getMenuModel().lookup("UnsupportedAudioFile_title"), JOptionPane.ERROR_MESSAGE);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    void deleteButtonActionPerformed(ActionEvent evt) {
        int selectedIndex = songList.getSelectedIndex();
        // With no selection (-1) the button does nothing.
        if (selectedIndex >= 0) {
            playlistModel.removeAt(selectedIndex);
            refreshTotalLength();
        }
    }

    void upButtonActionPerformed(ActionEvent evt) {
        int selectedIndex = songList.getSelectedIndex();
        // Index 0 cannot move up; the selection follows the item, e.g. row 2 moves to 1 and row 1
        // becomes selected.
        if (selectedIndex > 0) {
            playlistModel.moveUp(selectedIndex);
            songList.setSelectedIndex(selectedIndex - 1);
            refreshTotalLength();
        }
    }

    void downButtonActionPerformed(ActionEvent evt) {
        int selectedIndex = songList.getSelectedIndex();
        // The last row cannot move down: with 3 rows, index 2 fails 2 + 1 < 3.
        if (selectedIndex >= 0 && selectedIndex + 1 < playlistModel.getSize()) {
            playlistModel.moveDown(selectedIndex);
            songList.setSelectedIndex(selectedIndex + 1);
            // A move leaves the total unchanged; this call mainly redraws the list.
            refreshTotalLength();
        }
    }

    /**
     * The box sets AppConfig.logEnabled, the repeat of the background music in Generate and Play.
     */
    void repeatCheckBoxActionPerformed(ActionEvent evt) {
        // repeat and suit-session are mutually exclusive
        if (repeatCheckBox.isSelected()) {
            suitSessionCheckBox.setSelected(false);
        }
        // Written whether the box was checked or cleared, so the global flag follows the box in
        // both directions.
        AppConfig.logEnabled = repeatCheckBox.isSelected();
    }

    /**
     * Clearing repeatCheckBox here clears the repeat of the background as well.
     */
    void suitSessionCheckBoxActionPerformed(ActionEvent evt) {
        // Only checking the box acts; clearing it leaves repeat and AppConfig.logEnabled as they
        // are.
        if (suitSessionCheckBox.isSelected()) {
            repeatCheckBox.setSelected(false);
            AppConfig.logEnabled = false;
        }
    }

    void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    void okButtonActionPerformed(ActionEvent evt) {
        // Set before hiding so the caller, resumed when the modal call returns, sees it.
        confirmed = true;
        setVisible(false);
    }

    private javax.swing.JButton deleteButton;
    private javax.swing.JButton downButton;
    private javax.swing.JButton insertButton;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton upButton;
    JCheckBox repeatCheckBox;
    /**
     * Public so the caller can read its state after close; its state is not copied into AppConfig
     * here.
     */
    public JCheckBox suitSessionCheckBox;
    private javax.swing.JLabel totalLengthLabel;
    JList songList;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane listScrollPane;


}
