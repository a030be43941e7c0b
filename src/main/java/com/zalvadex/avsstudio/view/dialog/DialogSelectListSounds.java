/*
 * Lets the user edit an ordered list of sound files in a modal dialog. The list shown is backed by
 * a PlaylistModel built from the caller's list. Side buttons insert files chosen from disk, delete
 * the selected entry or move it up or down, and a label under the list shows the summed duration.
 * Every change goes through the model and then through refresh, which rewrites the duration label
 * and redraws the list. OK sets confirmed before hiding and Cancel only hides, so a caller that
 * shows the dialog reads confirmed once setVisible(true) returns.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.view.swing.PlaylistModel;
import com.zalvadex.avsstudio.view.swing.AudioFileFilter;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sound.audio.AudioFileException;
import com.zalvadex.sound.audio.AudioFileInfo;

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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class DialogSelectListSounds extends JDialog
{
    /**
     * Becomes true only in okButtonActionPerformed; Cancel or closing the window leave it false,
     * so it tells the caller whether the edited list should be kept.
     */
    public boolean confirmed = false;
    private JButton deleteButton;
    private JButton downButton;
    private JButton insertButton;
    private JButton okButton;
    private JButton cancelButton;
    private JButton upButton;
    private JLabel lengthLabel;
    /**
     * Package-private, like the model and the handler methods below, so other classes in this
     * package can reach them; every button action reads this list's selection.
     */
    JList soundList;
    PlaylistModel soundListModel;
    private JPanel topPanel;
    private JPanel buttonPanel;
    private JScrollPane listScrollPane;

    public DialogSelectListSounds(Frame frame,boolean modal,List list)
    {
        // The second argument to super is the literal true, so the dialog is always modal and
        // setVisible(true) blocks the caller until the dialog is hidden.
        super(frame,true);
        // The model is created before initComponents because the JList and the duration label both
        // read it while the components are built.
        soundListModel = new PlaylistModel(list,false);
        initComponents();
    }

    private void initComponents()
    {
        topPanel = new JPanel();
        listScrollPane = new JScrollPane();
        soundList = new JList();
        insertButton = new JButton();
        deleteButton = new JButton();
        upButton = new JButton();
        downButton = new JButton();
        lengthLabel = new JLabel();
        buttonPanel = new JPanel();
        cancelButton = new JButton();
        okButton = new JButton();

        //======== this ========
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //---- soundList ----
        soundList.setModel(soundListModel);
        // This listener and the button listeners below are each built with a reference to this
        // dialog, which gives them access to its package-private handlers and fields.
        soundList.addMouseListener(new SelectListSoundsMouseAdapter(this));
        listScrollPane.setViewportView(soundList);

        //---- insertButton ----
        insertButton.setText(AppConfig.getMenuModel().lookup("Insert"));
        insertButton.addActionListener(new SelectListSoundsInsertForwarder(this));

        //---- deleteButton ----
        deleteButton.setText(AppConfig.getMenuModel().lookup("Delete"));
        deleteButton.addActionListener(new SelectListSoundsDeleteForwarder(this));

        //---- upButton ----
        upButton.setText(AppConfig.getMenuModel().lookup("Up"));
        upButton.addActionListener(new SelectListSoundsUpForwarder(this));

        //---- downButton ----
        downButton.setText(AppConfig.getMenuModel().lookup("Down"));
        downButton.addActionListener(new SoundsDownListener(this));

        //---- lengthLabel ----
        lengthLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        {
            // The buttons sit in one column to the left of the list, with the duration label
            // right-aligned beneath them; the list keeps a fixed width of 159 while the buttons
            // may stretch.
            GroupLayout jPanel4Layout = new GroupLayout(topPanel);
            topPanel.setLayout(jPanel4Layout);
            jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createSequentialGroup()
                    .addGap(42, 42, 42)
                    .addGroup(jPanel4Layout.createParallelGroup()
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 125, 125)
                            .addComponent(lengthLabel, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(deleteButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(upButton, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
                                .addComponent(downButton, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
                                .addComponent(insertButton, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE))
                            .addGap(18, 18, 18)
                            .addComponent(listScrollPane, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE)))
                    .addGap(20, 20, 20)
            );
            // The scroll pane has a minimum and preferred height of 0 inside a parallel group, so
            // it is stretched to the height of the button column rather than to the list's own
            // preferred height.
            jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createSequentialGroup()
                    .addGap(30, 30, 30)
                    .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(listScrollPane, GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
                        .addGroup(GroupLayout.Alignment.LEADING, jPanel4Layout.createSequentialGroup()
                            .addComponent(insertButton)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(deleteButton)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(upButton)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(downButton)))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(lengthLabel)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 9, Short.MAX_VALUE)
            );
        }
        // Initial text of the duration label: the localized prefix followed by the model's total
        // duration as formatted by PlaylistModel.formatDuration, the same text that refresh
        // rebuilds after each edit.
        lengthLabel.setText(AppConfig.getMenuModel().lookup("allLength")+PlaylistModel.formatDuration(soundListModel.getTotalDuration()));

        //======== buttonPanel ========
        {
            buttonPanel.setBorder(BorderFactory.createEtchedBorder());
            // GridLayout with no arguments puts Cancel and OK in one row with equal widths across
            // the bottom of the dialog.
            buttonPanel.setLayout(new GridLayout());

            //---- cancelButton ----
            cancelButton.setText(AppConfig.getMenuModel().lookup("Cancel"));
            cancelButton.addActionListener(new SoundsCancelListener(this));
            buttonPanel.add(cancelButton);

            //---- okButton ----
            okButton.setText(AppConfig.getMenuModel().lookup("OK"));
            okButton.addActionListener(new SoundsOkListener(this));
            buttonPanel.add(okButton);

        }

        {
            GroupLayout layout = new GroupLayout(getContentPane());
            getContentPane().setLayout(layout);
            // Both panels span the full width; vertically the top panel keeps its preferred height
            // and any extra height goes to the button panel.
            layout.setHorizontalGroup(
                layout.createParallelGroup()
                    .addComponent(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(buttonPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
            );
            layout.setVerticalGroup(
                layout.createParallelGroup()
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        }
        // pack sizes the dialog from the preferred sizes above, so it has to run after every
        // component and layout is in place.
        pack();
    }

    /**
     * Called after every model change; updateUI reinstalls the list's look-and-feel delegate,
     * which forces the list to be laid out and painted again from the model.
     */
    final void refresh()
    {
        lengthLabel.setText(AppConfig.getMenuModel().lookup("allLength")+PlaylistModel.formatDuration(soundListModel.getTotalDuration()));;
        soundList.updateUI();
    }

    void downButtonActionPerformed(ActionEvent e)
    {
        int index = soundList.getSelectedIndex();
        // Both bounds are checked: -1 means nothing is selected, and the last row cannot move
        // down; with 3 entries and index 2 selected, 2+1<3 fails and nothing happens.
        if(index>=0 && index+1<soundListModel.getSize())
        {
            soundListModel.moveDown(index);
            // The selection follows the moved entry, so repeated presses keep moving the same
            // item.
            soundList.setSelectedIndex(index+1);
            refresh();
        }
    }

    void upButtonActionPerformed(ActionEvent e)
    {
        int index = soundList.getSelectedIndex();
        // Index 0 is already first and -1 means no selection, so both are ignored; with index 2
        // selected, that entry moves to 1 and row 1 becomes selected.
        if(index>0)
        {
            soundListModel.moveUp(index);
            soundList.setSelectedIndex(index-1);
            refresh();
        }
    }

    void deleteButtonActionPerformed(ActionEvent e)
    {
        int index = soundList.getSelectedIndex();
        if(index>=0)
        {
            // Runs only when a row is selected; refresh straight afterwards shows the reduced
            // total duration.
            soundListModel.removeAt(index);
            refresh();
        }
    }

    void insertButtonActionPerformed(ActionEvent e)
    {
        // The chooser opens in the directory of the last picked sound and allows several files,
        // which are then handled one at a time in the order getSelectedFiles returns.
        JFileChooser chooser = new JFileChooser(AppConfig.lastSoundDirectory);
        chooser.addChoosableFileFilter(new AudioFileFilter());
        chooser.setMultiSelectionEnabled(true);
        if(chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION)
        {
            File[] files = chooser.getSelectedFiles();
            for(int i = 0; i < files.length; i++)
            {
                // The remembered directory is updated from each chosen file, so the next chooser
                // opens where the last file of this batch came from.
                if(!AppConfig.lastSoundDirectory.equals(files[i].getParent()))
                {
                    AppConfig.lastSoundDirectory = files[i].getParent();
                }
                // files are inserted before the selected entry, or at the top
                int index = soundList.getSelectedIndex();
                // The selection is read again for each file, so every file in a batch uses the
                // selection as it stands at that moment.
                if(index<0)
                {
                    index = 0;
                }
                try
                {
                    // Opening a stream checks the format: if AudioSystem cannot read the file,
                    // UnsupportedAudioFileException skips it with an error box. The stream is
                    // closed at once because only its format is needed, for the log line below.
                    AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(files[i]);
                    AudioFormat format = audioInputStream.getFormat();
                    audioInputStream.close();
                    AudioFileFormat audioFileFormat = AudioSystem.getAudioFileFormat(files[i]);
                    try
                    {
                        // A failure in AudioFileInfo is only printed; the file is still added to
                        // the list.
                        AudioFileInfo info = new AudioFileInfo(files[i]);
                        Log.logger.log(Level.INFO, "getLength:" + info.getLength());
                    }
                    catch(AudioFileException ex)
                    {
                        ex.printStackTrace();
                    }
                    Log.logger.log(Level.INFO,
                            "getByteLength:" + audioFileFormat.getByteLength() + ",getFrameLength: "
                            + audioFileFormat.getType() + ",baseFormat.getSampleRate()" + format.getSampleRate());
                    // Reached only when both format probes succeeded; refresh runs once per added
                    // file, so the duration label is current even if a later file in the batch
                    // fails.
                    soundListModel.addFile(index, files[i], files[i].getName());
                    refresh();
                }
                catch(UnsupportedAudioFileException ex)
                {
                    // One message box is shown for each unsupported file, and the loop carries on
                    // with the remaining files.
                    JOptionPane.showMessageDialog(null, AppConfig.getMenuModel().lookup("UnsupportedAudioFile_text"),
                            AppConfig.getMenuModel().lookup("UnsupportedAudioFile_title"), JOptionPane.ERROR_MESSAGE);
                }
                catch(IOException ex)
                {
                    // An I/O error while probing is printed, and that file is left out of the
                    // list.
                    ex.printStackTrace();
                }
            }
        }
    }

    void cancelButtonActionPerformed(ActionEvent e)
    {
        // Hides without disposing, so the dialog and its model stay reachable by the caller;
        // confirmed keeps whatever value it had.
        setVisible(false);
    }

    void okButtonActionPerformed(ActionEvent e)
    {
        // confirmed is set before hiding because the caller's blocking setVisible(true) returns as
        // soon as the modal dialog is hidden.
        confirmed = true;
        setVisible(false);
    }

    public static void main(String []args)
    {
        // The launcher object runs on the AWT event dispatch thread, where Swing components are
        // meant to be created and shown.
        EventQueue.invokeLater(new SoundsLauncher());
    }
}
