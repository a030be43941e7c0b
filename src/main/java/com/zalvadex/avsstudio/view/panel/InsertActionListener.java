/*
 * Insert button handler for the playlist panel. It opens a multi-select file chooser at the last
 * used folder, and for each chosen file checks that Java Sound can read it, logs its duration and
 * format details, then adds it to the playlist model at the selected position and refreshes the
 * length label. Unsupported files bring up an error dialog and are skipped; other read errors are
 * printed and skipped.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.view.swing.AudioFileFilter;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sound.id3.AudioLengthReader;
import com.zalvadex.sound.id3.ID3ReadException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class InsertActionListener implements ActionListener {
    private PanelAvsList adaptee;

    InsertActionListener(PanelAvsList adaptee) {
      this.adaptee = adaptee;
    }

    public final void actionPerformed(ActionEvent e) {
      int index = -1;
      javax.swing.JFileChooser fc = new javax.swing.JFileChooser(AppConfig.
          lastPath);
      fc.addChoosableFileFilter(new AudioFileFilter());
      fc.setMultiSelectionEnabled(true);

      int returnVal = fc.showOpenDialog(adaptee);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File[] f = fc.getSelectedFiles();

        for (int i = 0; i < f.length; i++) {
          // Remembers the file's folder in the shared static AppConfig.lastPath, so the next
          // chooser opens there.
          if (! (AppConfig.lastPath.equals(f[i].getParent()))) {
            AppConfig.lastPath = f[i].getParent();
          }

          // The index is read again for each file; with no selection it is passed as 0.
          index = adaptee.itemList.getSelectedIndex();

          if (index < 0) {
            index = 0;
          }

          try {
            // Opening the stream serves as the readability check: an unsupported file throws here,
            // before anything is added.
            AudioInputStream as = AudioSystem.getAudioInputStream(f[i]);
            AudioFormat format = as.getFormat();
            as.close();
            AudioFileFormat baseFormat = AudioSystem.getAudioFileFormat(f[i]);

            // A failure to read the duration only prints a stack trace; the file is still added.
            try {
              AudioLengthReader reader = new AudioLengthReader(f[i]);
              Log.logger.log(Level.INFO,"getLength:"+reader.getDuration());
            }
            catch (ID3ReadException e1) {
              e1.printStackTrace();
            }

            Log.logger.log(Level.INFO, "getByteLength:"
                + baseFormat.getByteLength() + ",getFrameLength: " +
                baseFormat.getType() + ",baseFormat.getSampleRate()" +
                format.getSampleRate()
                );
            adaptee.playlistModel.addFile(index, f[i], f[i].getName());
            adaptee.refreshLength();
          }
          catch (UnsupportedAudioFileException ee) {
            JOptionPane.showMessageDialog(null,AppConfig.getMenuModel().lookup("UnsupportedAudioFile_text"),AppConfig.getMenuModel().lookup("UnsupportedAudioFile_title"),javax.swing.JOptionPane.ERROR_MESSAGE);
          }
          catch (IOException e0) {
            e0.printStackTrace();
          }
        }
      }

    }
  }
