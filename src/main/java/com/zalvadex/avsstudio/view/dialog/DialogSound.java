/*
 * Builds a sound setting step by step through up to eight lists laid out left to right. The entry
 * picked in one list decides which list is revealed next, following the transitions table. The
 * edited QSound is created from the constructor's value, and the lists are preselected from it.
 * selectCurrentValues then walks the table to show every list that setting needs. Each list click
 * copies all enabled selections into the sound and reveals or hides further lists; Play previews
 * the sound through PlaySound, OK sets applied, and every hide stops a running preview.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.view.swing.PlaylistModel;
import com.zalvadex.common.tools.Log;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

@SuppressWarnings("serial")
public class DialogSound extends JDialog
implements ActionListener
{
    /**
     * The sound being edited. List clicks and Play write into it as well as OK, so after Cancel it
     * may already differ from its starting state, and only applied tells whether OK was pressed.
     */
    public QSound sound = null;

    /**
     * Static, so it is shared by all instances and replaced by each constructor; row i holds the
     * name array chosen for list i.
     */
    static String[][] options;

    private static final String[] labels =
        { "Sound", "Octave", "Tone", "Noise", "SMusic", "Stimulation",
          "Modulation", "Depth_Mod", "ok" };


    /**
     * Index of the list being handled by enableLevel; 8 means the chain is complete and -1 means
     * no table row matched.
     */
    private int currentLevel = 0;
    public boolean applied = false;

    // {level, next level, selected index (-1 = any)}
    private static final int[][] transitions={  {  0,8,  0},{0,1,1},{0,3,3},{0,4,2},
                                                {1,2, -1},
                                                {2,5, -1},
                                                {3,5, -1},{5,6,  0},{5,8,  1},{5,8,  2},{6,7, -1},
                                                {7,8, -1}, {4,5, -1}};

    /**
     * A field rather than a local: it is the loop counter in buildComponents, so it holds the
     * position of the list being built while that list's model and listener are constructed, and
     * it is left at 8 afterwards.
     */
    int index;
    /**
     * True while a preview started by Play is running; setVisible and playButtonActionPerformed
     * both stop it through PlaySound.clear.
     */
    boolean playing=false;
    JButton playButton;
    private JButton okButton;
    private JButton cancelButton;
    private JLabel[] titleLabels;
    JList[] lists;
    private JPanel bottomPanel;
    private JPanel listsPanel;
    private JPanel[] panels;
    private JScrollPane[] scrollPanes;


    @Override
    public void setVisible(boolean b)
    {
        // Any hide, whether from OK, Cancel or closing the window under JDialog's default
        // hide-on-close, ends a running preview first, so no sound keeps playing behind a hidden
        // dialog.
        if(playing&&!b)
        {
            PlaySound.clear();
            playing=false;
        }
        super.setVisible(b);
    }



    public static String[] localizeAll(String []strings)
    {
        // Returns a new array of the same length and order, with each key passed through
        // lookupSilent with false.
        String []res=new String[strings.length];
        for (int i = 0; i < strings.length; i++) {
            res[i]=AppConfig.getMenuModel().lookupSilent(strings[i],false);
        }
        return res;
    }

    public DialogSound(JFrame frame, int freq){
        super(frame);
        sound=new QSound(freq);
        // The effect names come from the display names of a PlaylistModel built over the pending
        // files, and the mode list gets a third, music, entry only when at least one pending file
        // exists.
        QSound.effectNames=new PlaylistModel(AppConfig.pendingFiles,false).getDisplayNames();
        if(AppConfig.pendingFiles.size()>0)
            QSound.setModeNames(AppConfig.getMenuModel().lookup("Silent"),AppConfig.getMenuModel().lookup("Tone"),AppConfig.getMenuModel().lookup("music"));
        else
            QSound.setModeNames(AppConfig.getMenuModel().lookup("Silent"),AppConfig.getMenuModel().lookup("Tone"));
        // Eight rows, one per list, in the same order as the labels and as the levels used in
        // transitions.
        options = new String[8][];
        for(int i = 0; i < options.length; i++) {
                            switch(i) {
                            case 0:
                            options[i] = QSound.modeNames;
                            break;
                            case 1:
                            options[i] = QSound.octaves;
                            break;
                            case 2:
                            options[i] = QSound.noteNames;
                            break;
                            case 3:
                            options[i] = QSound.noiseNames;
                            break;
                            case 4:
                            options[i] =QSound.effectNames;
                             break;
                             case 5:
                            options[i] = QSound.typeNames;
                            break;
                            case 6:
                            options[i] = QSound.amNames;
                            break;
                            case 7:
                            options[i] = QSound.depthNames;
                            break;
                            default:
                            break;
                            }
        }
        // Order matters: the lists must exist before selectCurrentValues selects entries in them,
        // and pack runs before setBounds, which then replaces the packed size with a fixed 500 by
        // 350 window at 100,100.
        buildComponents();
        selectCurrentValues();
        pack();
        setBounds(100, 100,500, 350);
    }

    private void buildComponents()
    {
        bottomPanel = new JPanel();
        playButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        listsPanel = new JPanel();
        panels = new JPanel[8];
        titleLabels = new JLabel[8];
        scrollPanes = new JScrollPane[8];
        lists = new JList[8];

        listsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,8, 1));


        for ( index = 0; index < panels.length; index++)
        {
            panels[index] = new JPanel();
            titleLabels[index] = new JLabel();
            scrollPanes[index] = new JScrollPane();
            lists[index] = new JList();

            panels[index].setLayout(new BorderLayout());

            titleLabels[index].setText(AppConfig.getMenuModel().lookup(labels[index]));
            panels[index].add(titleLabels[index], BorderLayout.NORTH);

            // Every list gets its own model and its own click listener, both built with this
            // dialog.
            lists[index].setModel(new SoundNameListModel(this));
            lists[index].addMouseListener(new SoundMouseClickForwarder(this));
            scrollPanes[index].setViewportView(lists[index]);
            panels[index].add(scrollPanes[index], BorderLayout.CENTER);

            // Only the first list starts enabled and visible; enableLevel reveals the others as
            // the chosen path reaches them.
            if(index > 0)
            {
                lists[index].setEnabled(false);
                panels[index].setVisible(false);
            }

            listsPanel.add(panels[index]);

        }

        setLayout(new BorderLayout());
        setName("Select sound");

        playButton.setText(AppConfig.getMenuModel().lookup("Play"));
        playButton.addActionListener(new SoundPlayForwarder(this));
        bottomPanel.add(playButton);

        okButton.setText(AppConfig.getMenuModel().lookup("OK"));
        okButton.addActionListener(new SoundOkForwarder(this));
        bottomPanel.add(okButton);

        cancelButton.setText(AppConfig.getMenuModel().lookup("Cancel"));
        cancelButton.addActionListener(new SoundCancelForwarder(this));
        bottomPanel.add(cancelButton);

        add(bottomPanel, BorderLayout.SOUTH);
        add(listsPanel, BorderLayout.CENTER);

    }

    private void selectCurrentValues() {
            for(int i = 0; i < options.length; i++) {
                            switch(i) {
                            case 0:
                            // Each list is preselected from the matching QSound getter, so the
                            // dialog opens showing the sound's current setting.
                            lists[i].setSelectedIndex(sound.getShape());
                            break;
                            case 1:
                            // The list is zero-based while the stored value is one higher, so a
                            // stored 4 selects row 3; applyToSound adds the 1 back.
                            lists[i].setSelectedIndex(sound.getLowNibble()-1);
                            break;
                            case 2:
                            lists[i].setSelectedIndex(sound.getLowestNibble());
                            break;
                            case 3:
                            lists[i].setSelectedIndex(sound.getExtraValue());
                            break;
                            case 4:
                                lists[i].setSelectedIndex(sound.getTypeBits());
                                break;
                            case 5:
                            lists[i].setSelectedIndex(sound.getChannelMode());
                             break;
                             case 6:
                            lists[i].setSelectedIndex(sound.getModulation());
                            break;
                            case 7:
                            lists[i].setSelectedIndex(sound.getPitch());
                            break;
                            }
            }

            // Starting from level 0, enableLevel is called again with each level it reveals until
            // it returns false, which opens the whole chain for the preset values; a single click
            // takes only one step.
            currentLevel = 0;
            while (enableLevel(currentLevel));
    }

      

        /**
         * Copies only enabled lists into the sound, so values belonging to hidden branches keep
         * whatever the sound already held.
         */
        final void applyToSound()
        {
            if(lists[0].isEnabled()) sound.setShape(lists[0].getSelectedIndex());
            if(lists[1].isEnabled())sound.setLowNibble(lists[1].getSelectedIndex()+1);
            if(lists[2].isEnabled())sound.setLowestNibble(lists[2].getSelectedIndex());
            if(lists[3].isEnabled())sound.setExtraValue(lists[3].getSelectedIndex());
            if(lists[6].isEnabled())sound.setModulation(lists[6].getSelectedIndex());
            if (lists[5].isEnabled())sound.setChannelMode(lists[5].getSelectedIndex());
            if (lists[7].isEnabled())sound.setPitch(lists[7].getSelectedIndex());
            if (lists[4].isEnabled())sound.setTypeBits(lists[4].getSelectedIndex());
        }

        private boolean enableLevel(int level) {
            // A level of 8 or more, or a disabled list, ends the walk with false and changes
            // nothing.
            if(level < 8 && lists[level].isEnabled()) {
                          // cancel any levels below
                          if(level != 1 && level != 2) {
                            for(int j = (level+1); j < lists.length; j++) {
                              lists[j].setEnabled(false);
                              panels[j].setVisible(false);
                            }
                          }
                          currentLevel = level;
                          // read the selected item of this level
                        int value = lists[level].getSelectedIndex();
                          
                          int newLevel = -1;
                          for(int i = 0; i < transitions.length; i++) {
                                          if(currentLevel == transitions[i][0] && (transitions[i][2] == value ||transitions[i][2]==-1)) {
                                      newLevel = transitions[i][1];
                                      
                                      break;
                                    }
                          }
                              currentLevel = newLevel;
                                // Only a real list index from 0 to 7 is revealed, and the dialog
                                // is repacked to fit it; 8 or -1 return false.
                                if(currentLevel != 8 && currentLevel > -1) {
                                  lists[currentLevel].setEnabled(true);
                                  panels[currentLevel].setVisible(true);
                                  pack();
                                }
                                else {// we're done
                                  return false;
                                }
                        return true;
                } else
                return false;
            }

   

    public void actionPerformed(ActionEvent e)
    {
    }

    void listMouseClicked(MouseEvent e)
    {
        // Defaults to 7 when the click came from none of the lists; enableLevel(7) then reveals
        // nothing, because level 7 leads only to 8.
        int level = 7;
        for (int i = 0; i < lists.length; i++)
        {
            if (e.getSource().equals(lists[i]))
            {
                level = i;
                // The sound's monitor is held while the enabled selections are copied, so code
                // synchronizing on the same QSound never sees a half-done update. The copy runs
                // before enableLevel, so a list revealed by this click is applied only on a later
                // click, Play or OK.
                synchronized (sound)
                {
                    applyToSound();
                }
                break;
            }
        }
        enableLevel(level);
    }

    void playButtonActionPerformed(ActionEvent e)
    {
        // A second press stops the preview and resets the button instead of starting another one.
        if (playing)
        {
            PlaySound.clear();
            playButton.setText("Play");
            playing = false;
            return;
        }
        try
        {
            // Current selections are copied into the sound before playback starts; playing and the
            // button text change only if startPlayback returns without IllegalStateException.
            applyToSound();
            PlaySound.startPlayback();
            playing = true;
            playButton.setText("Stop");
            Log.logger.log(Level.INFO, "sound n:" + sound.pack());
        }
        catch (IllegalStateException ex)
        {
            // The line could not be started (no sound device).
            Log.logger.log(Level.WARNING, "sound preview: " + ex.getMessage());
        }
    }

    void okButtonActionPerformed(ActionEvent e)
    {
        // applied is set and the selections are copied before hiding, and the hide also stops any
        // preview through the overridden setVisible.
        applied = true;
        AppConfig.setModified(false);
        applyToSound();
        setVisible(false);
    }

    void cancelButtonActionPerformed(ActionEvent e)
    {
        // Leaves applied false, although earlier clicks may already have written into sound.
        setVisible(false);
    }

    public static void main(String[] args)
    {
        JFrame frame = new JFrame();
        DialogSound dialog;
        try {
            AppConfig.setConfig(new Properties());
        }
        catch (Exception ioe) {
            Log.logger.log(Level.INFO, "new Config");
            AppConfig.setConfig(new Properties());
        }
        // Builds the dialog with 0 as the value passed to the QSound constructor, after installing
        // an empty configuration.
        dialog = new DialogSound(frame,0);
        dialog.setVisible(true);
    }

}
