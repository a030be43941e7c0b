/*
 * Runs the session playback dialog. The constructor builds the dialog, restores the stereo mode
 * from the "isca" setting and calls SerialState.startTerminal with itself as listener. show loads
 * a model, restores saved control states, starts the refresh thread and opens the dialog. On Play,
 * startPlayback builds a stream chain (GenerateSound3 from the session data, optionally passed
 * through a PcmBufferStream for the light device, mixed by GenerateMix with background music or
 * silence, wrapped in a WaveStream) and hands it to PlaySound. Slider handlers push band levels
 * into the current WaveStream and a PWM value to the device, while PlayRefreshThread polls the
 * package-visible fields stream, dialog and playSound.
 */
package com.zalvadex.avsstudio.view.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.ChannelEntry;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.view.dialog.DialogPlay;
import com.zalvadex.avsstudio.view.swing.PlaylistModel;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.DeviceConnector;
import com.zalvadex.serial.ScanListener;
import com.zalvadex.serial.SerialState;
import com.zalvadex.sound.stream.GenerateMix;
import com.zalvadex.sound.stream.GenerateMusic;
import com.zalvadex.sound.stream.GenerateSound3;
import com.zalvadex.sound.stream.PcmBufferStream;
import com.zalvadex.sound.stream.SilentStream;
import com.zalvadex.sound.stream.WaveStream;

import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JProgressBar;

public class PlayControl implements ScanListener {

    /**
     * Current WaveStream, null until the first Play builds one; PlayRefreshThread polls it, and
     * the volume sliders only take effect once it exists.
     */
    WaveStream stream = null;
    PlaySound playSound;
    DialogPlay dialog;
    private DataXY data;
    /**
     * Created once in show; PlayRefreshThread sets this back to null when its loop ends.
     */
    PlayRefreshThread refreshThread = null;
    /**
     * Last PWM value sent, so applyLightPwm writes to the device only when the computed value
     * changes.
     */
    private int pwmValue = 0;
    /**
     * While true, startPlayback builds a new stream chain even when the player is in state 5; set
     * by refreshSliderEnabled and cleared on each rebuild.
     */
    private boolean firstRun = true;
    private AVSModel model;
    /**
     * True from show until saveSettingsAndClose, which does nothing unless it is set.
     */
    private boolean running = false;

    /**
     * Enables each slider only when its checkbox is ticked, and sets firstRun so the next Play
     * rebuilds the stream with the new choices.
     */
    public final void refreshSliderEnabled() {
        firstRun = true;
        dialog.lightSlider.setEnabled(dialog.lightCheckBox.isSelected());
        dialog.musicSlider.setEnabled(dialog.musicCheckBox.isSelected());
        dialog.volumeSlider.setEnabled(dialog.soundCheckBox.isSelected());
    }

    public final void applyVolumeSlider() {
        if (stream != null) {
            // Band 0 gets the slider value divided by the slider's range width; with a range of
            // 0..100 and a value of 50 it gets 0.5.
            stream.setBand(0, (double) dialog.volumeSlider.getValue() / (double) (dialog.volumeSlider.getMaximum() - dialog.volumeSlider.getMinimum()));
        }
    }

    public final void applyLightPwm() {
        if (DeviceConnector.isConnected()) {
            int pwm;
            // Integer division gives a curve that rises steeply near the top: value 40 gives
            // 10000/61 - 100 = 63, value 0 gives 99 - 100 = -1 (clamped to 0), value 100 gives
            // 9900 (clamped to 1022); the slider value must stay below 101 or this divides by
            // zero.
            pwm = 10000 / (101 - dialog.lightSlider.getValue()) - 100;

            if (pwm > 1022) {
                pwm = 1022;
            }
            if (pwm < 0) {
                pwm = 0;
            }

            // Except in counter mode 1 the value is inverted, so 63 becomes 960.
            if (AppConfig.counter != 1) {
                pwm = 1023 - pwm;
            }

            // Comparing with the last value sent avoids repeated serial writes while a slider is
            // dragged.
            if (pwmValue != pwm) {
                Log.logger.log(Level.INFO, "PWM1:" + pwm);
                SerialState.setPwm(pwm);
                Log.logger.log(Level.INFO, "PWM2:" + pwm);
                pwmValue = pwm;
            }
        }
    }

    public final void applyMusicVolume() {
        if (stream != null) {
            // Same scaling as the volume slider, applied to band 1.
            stream.setBand(1, (double) dialog.musicSlider.getValue() / (double) (dialog.musicSlider.getMaximum() - dialog.musicSlider.getMinimum()));
        }
    }

    public final void saveSettingsAndClose() {
        // The running guard makes a second call do nothing until show runs again.
        if (running == false) {
            return;
        }
        running = false;
        dialog.setVisible(false);
        // Playback is stopped before settings are read, and the refresh thread is only paused, so
        // the next show can resume it.
        stopPlayback();
        if (refreshThread != null) {
            refreshThread.pause();
        }
        
        // Every value is stored as a string; show parses them back with Boolean.valueOf and
        // Integer.valueOf, and the constructor reads "isca".
        AppConfig.config.put("isca", "" + AppConfig.counter);
        AppConfig.config.put("PlayControl_jCheckBoxLight", "" + dialog.lightCheckBox.isSelected());
        AppConfig.config.put("PlayControl_jCheckBoxLight", "" + dialog.lightCheckBox.isSelected());
        AppConfig.config.put("PlayControl_jCheckBoxMusic", "" + dialog.musicCheckBox.isSelected());
        AppConfig.config.put("PlayControl_jCheckBoxSound", "" + dialog.soundCheckBox.isSelected());
        AppConfig.config.put("PlayControl_jSliderLight", "" + dialog.lightSlider.getValue());
        AppConfig.config.put("PlayControl_jSliderMusicVolume", "" + dialog.musicSlider.getValue());
        AppConfig.config.put("PlayControl_jSliderVolume", "" + dialog.volumeSlider.getValue());
        Log.logger.log(Level.INFO, "PlayControl - exit");
    }

    public final void onStopped() {
       
         dialog.pauseButton.setEnabled(false);
         dialog.stopButton.setEnabled(true);
         dialog.playButton.setEnabled(true);
         // The PCM flush happens only when a player exists; the button states change either way.
         if (playSound.player != null) {
            playSound.player.flushPcmm();
        }
    }

    public final void startPlayback() {
        applyLightPwm();
        // Music is unticked when AppConfig.recentFiles is empty, so the chain below falls back to
        // silence.
        if (dialog.musicCheckBox.isSelected()) {
            if (AppConfig.recentFiles.size() < 1) {
                dialog.musicCheckBox.setSelected(false);
            }
        }
        // With no source ticked the method returns before touching the buttons or the player.
        if (!dialog.lightCheckBox.isSelected() && !dialog.musicCheckBox.isSelected() && !dialog.soundCheckBox.isSelected()) {
            Log.logger.log(Level.INFO, "Nothing selected!");
            return;
        } else {
            dialog.pauseButton.setEnabled(true);
            dialog.stopButton.setEnabled(true);
            dialog.playButton.setEnabled(false);           
        } 
        // Player state 4 is resumed with play() on the existing stream; no new chain is built and
        // the checkbox choices are not reread.
        if ((playSound.player != null) && (playSound.player.getPlayState() == 4)) {
            dialog.pauseButton.setEnabled(true);
            if (playSound.player != null) {
                playSound.player.play();
            }
            return;
        }
        // State 5 is resumed the same way unless firstRun is set, in which case a fresh chain is
        // built below.
        if (!firstRun && ((playSound.player != null) && playSound.player.getPlayState() == 5)) {
            
            dialog.pauseButton.setEnabled(true);
            dialog.stopButton.setEnabled(true);
            if (playSound.player != null) {
                playSound.player.play();
            }
            return;
        }
        // From here a new chain is built; clearing firstRun lets a later Play in state 5 resume
        // instead of rebuilding.
        firstRun = false;
        dialog.pauseButton.setEnabled(true);
        Log.logger.log(Level.INFO, "START");

        boolean isSound = dialog.soundCheckBox.isSelected();
        boolean useLight = dialog.lightCheckBox.isSelected();

        // Source checkboxes are locked while playing; stopPlayback unlocks sound and music, and
        // onResult decides the light checkbox.
        dialog.soundCheckBox.setEnabled(false);

        boolean useMusic;
        dialog.musicCheckBox.setEnabled(false);
        useMusic = dialog.musicCheckBox.isSelected();

        dialog.lightCheckBox.setEnabled(false);
       
        Log.logger.log(Level.INFO, "START2");
        // An unticked sound source forces the volume slider to 0, so band 0 is silent once
        // applyVolumeSlider runs below.
        if (!dialog.soundCheckBox.isSelected()) {
            dialog.volumeSlider.setValue(0);
        }
        dialog.volumeSlider.setEnabled(dialog.soundCheckBox.isSelected());

        Log.logger.log(Level.INFO, "START3");

        // The locals data and stream shadow the fields of the same names; the field stream is only
        // replaced once the whole chain exists.
        DataXY dataCopy = data;
        PlaySound soundCopy = playSound;
        double volumePower = 0.8;
        boolean lightEnabled = useLight;
        boolean musicEnabled = useMusic;
        WaveStream stream = null;
        InputStream mgs1 = null;
        InputStream mgs2 = null;
        DataXY data = dataCopy;
        Log.logger.log(Level.INFO, "p1");
        List streams = new ArrayList(10);

        // round the first channel's values down to one decimal place
        for (int i = 0; i < data.pointCounts[0]; i++) {
            // Changes the shared DataXY in place, so the session keeps the rounded values: 2.37
            // becomes 0.1 * 23 = 2.3 (floating point may leave a tiny remainder), and -2.37
            // becomes -2.4 because floor rounds toward minus infinity.
            data.yValues[0][i] = 0.1d * Math.floor(10 * data.yValues[0][i]);
        }
        Log.logger.log(Level.INFO, "p2");

        // Any buffer from the previous run gets checkFiller called and is then dropped, so
        // SerialState.pcmPlayer is non-null only when light is ticked for this run.
        if (SerialState.pcmPlayer != null) {
            SerialState.pcmPlayer.checkFiller();
        }
        SerialState.pcmPlayer = null;
        Log.logger.log(Level.INFO, "p3");

        mgs1 = new GenerateSound3(data, soundCopy, volumePower);

        if (lightEnabled) {
            // With light on, the generated sound passes through a PcmBufferStream published as
            // SerialState.pcmPlayer, and that buffer, not the raw generator, goes into the mix.
            InputStream i = new PcmBufferStream(mgs1);
            SerialState.pcmPlayer = (PcmBufferStream) i;


            mgs1 = i;
            Log.logger.log(Level.INFO, "new buffer");
        }

        Log.logger.log(Level.INFO, "p4");

        // The list ends up holding exactly one GenerateMix: the generator paired with background
        // music from AppConfig.recentFiles, or with a SilentStream.
        if (musicEnabled) {
            Log.logger.log(Level.INFO, "mix with music");
            mgs2 = new GenerateMusic(AppConfig.recentFiles, AppConfig.logEnabled);
            streams.add(new GenerateMix(mgs1, mgs2));
        } else {
            Log.logger.log(Level.INFO, "mix with silent");
            streams.add(new GenerateMix(mgs1, new SilentStream()));
        }

        Log.logger.log(Level.INFO, "p5");

        stream = new WaveStream(streams, null, null);
        Log.logger.log(Level.INFO, "p6");

        this.stream = stream;
        
        dialog.progressBar.setMinimum(0);
        // The bar's maximum is the stream length divided by 88200, so a length of 882000 gives 10;
        // PlayRefreshThread then sets its value from the player's sound position.
        dialog.progressBar.setMaximum((int) (stream.getLength() / 88200));
        
        
        Log.logger.log(Level.INFO, "START4");
        // Applied again now that this.stream is the new WaveStream; the calls made earlier acted
        // on the previous stream or on none.
        applyLightPwm();
        applyMusicVolume();
        applyVolumeSlider();
        Log.logger.log(Level.INFO, "START5");
        
        // The stimulus starts only when no player exists or its status is 0, 4, 5 or 7; any other
        // status logs and returns, leaving the new stream in place and the buttons in their
        // playing state.
        if ((soundCopy.player != null)
                && (soundCopy.player.getStatus() != 5) && (soundCopy.player.getStatus() != 4) && (soundCopy.player.getStatus() != 0) && (soundCopy.player.getStatus() != 7)) {
            Log.logger.log(Level.INFO, "NOPLAY state = " + soundCopy.player.getStatus());
            return;
        }

        Log.logger.log(Level.INFO, "PlayControl startStim");
        // The third argument is the duration, measured in the same 88200 units as the progress
        // bar.
        soundCopy.startStimulus(
                stream,
                dialog.lightCheckBox.isSelected(),
                stream.getLength() / 88200L);
    }

    /**
     * Pauses a playing stimulus (sound and light fade out and hold their place); Play continues it.
     */
    public final void pause() {
        // Only state 2 is held; in any other state the call changes nothing.
        if (playSound.player != null && playSound.player.getPlayState() == 2) {
            Log.logger.log(Level.INFO, "PAUSE");
            playSound.player.hold();
            dialog.pauseButton.setEnabled(false);
            dialog.playButton.setEnabled(true);
        }
    }

    public final void stopPlayback() {
        // stopStimulus is called only when a player exists.
        if (playSound.player != null) {
            playSound.stopStimulus();
        }

        dialog.playButton.setEnabled(true);
        dialog.pauseButton.setEnabled(false);
        dialog.stopButton.setEnabled(false);
        dialog.soundCheckBox.setEnabled(true);
        dialog.musicCheckBox.setEnabled(true);
        // Passing the current connection state re-enables the light checkbox only when the device
        // is connected, and refreshes the polarity and RGB panels.
        onResult(DeviceConnector.isConnected());
        Log.logger.log(Level.INFO, "STOP - interrupt - " + WaveStream.formatTime(0, data.getEndTime()));
    }

    public PlayControl(DataXY data) {
        this.data = data;
        Log.logger.log(Level.INFO, "PlayControl - polarity:" + AppConfig.config.getProperty("isca"));
        // Only "0", "1" and "2" are mapped; a missing key counts as "0", and any other saved value
        // leaves AppConfig.counter as it was.
        if (AppConfig.config.getProperty("isca", "0").equals("0")) {
            AppConfig.counter = 0;
        }
        if (AppConfig.config.getProperty("isca", "0").equals("1")) {
            AppConfig.counter = 1;
        }
        if (AppConfig.config.getProperty("isca", "0").equals("2")) {
            AppConfig.counter = 2;
        }
        playSound = new com.zalvadex.avsstudio.controler.PlaySound();
        dialog = new DialogPlay(null, true, this);
        // Starts in the disconnected layout, with light disabled and the polarity and RGB panels
        // hidden, until the serial side reports a connection through onResult.
        onResult(false);
        AppConfig.dialogParent = dialog;
        dialog.stopButton.setEnabled(false);
        dialog.pauseButton.setEnabled(false);
        // Selects the radio button matching the restored counter; a counter outside 0..2 selects
        // none.
        switch (AppConfig.counter) {
            case 0:
                dialog.caRadioButton.setSelected(true);
                break;
            case 1:
                dialog.ccRadioButton.setSelected(true);
                break;
            case 2:
                dialog.rgbRadioButton.setSelected(true);
                break;
        }  
        
        dialog.avsNameLabel.setText(data.getSessionName());
        Log.logger.log(Level.INFO, "before test");
        // Registers this object as the ScanListener, so connection attempts and results arrive in
        // onPortTrying and onResult.
        SerialState.startTerminal(this);
        Log.logger.log(Level.INFO, "after test");
        dialog.glassesInfoLabel.setText(AppConfig.getMenuModel().lookup("GlassesNotConnected"));
                
       
        dialog.rgbLabel.setText(AppConfig.getMenuModel().lookup("RGBSettings"));
        dialog.describeGlassesLabel.setText("");
       
        dialog.lightLabel.setText(AppConfig.getMenuModel().lookup("Light"));
       
        dialog.volumeLabel.setText(AppConfig.getMenuModel().lookup("Volume"));
        dialog.lightCheckBox.setText(AppConfig.getMenuModel().lookup("Light"));
        // Light cannot be ticked until onResult(true) enables it.
        dialog.lightCheckBox.setEnabled(false);
        dialog.lightCheckBox.setSelected(false);
        dialog.soundCheckBox.setText(AppConfig.getMenuModel().lookup("Sound"));
         
        dialog.musicCheckBox.setText(AppConfig.getMenuModel().lookup("Background"));
        dialog.musicLabel.setText(AppConfig.getMenuModel().lookup("Music"));
        
        dialog.stopButton.setToolTipText("Stop");
        dialog.rgbRadioButton.setText(AppConfig.getMenuModel().lookup("RGBGlasses"));
        
    }
    
    /**
     * Test harness: the controller is built with an empty DataXY, and show replaces it with the
     * loaded data pushed into the model.
     */
    public static void main(String[] args)
    {
    	File f = new File("C:\\Documents and Settings\\user\\Dokumenty\\test.avs");
    	DataXY data = new DataXY();
    	data.reset(10, 10);
    	data.loadFile(f);
        PlayControl control = new PlayControl(new DataXY());
        AVSModel model = new AVSModel();
        model.pushData(data);
        control.show(model, null);
        
    }

    public final void show(AVSModel model, ChannelEntry entry) {
        this.model = model;
        // Setting running here is what lets saveSettingsAndClose act later.
        running = true;
        data = model.getDataXY();
        dialog.timeLabel.setText(
                WaveStream.formatTime(0, data.getEndTime()));
        // The refresh thread is created once and reused; it is started only if its loop is not
        // running yet, and unpaused if saveSettingsAndClose paused it.
        if (refreshThread == null) {
            refreshThread = new PlayRefreshThread(this);
        }


        if (refreshThread.isRunning() == false) {
            refreshThread.start();
        }
        if (refreshThread.isPaused()) {
            refreshThread.setPaused(false);
        }

        Log.logger.log(Level.INFO, "START PLAY DIALOG");

        dialog.infoTextArea.setText("");
        dialog.infoTextArea.setAutoscrolls(false);
        // Defaults are light off and light slider 40, then any saved value overrides them; a
        // non-numeric saved slider value makes Integer.valueOf throw NumberFormatException.
        dialog.lightCheckBox.setSelected(false);
        dialog.lightSlider.setValue(40);
        if (AppConfig.config.containsKey("PlayControl_jCheckBoxLight")) {
            boolean s = Boolean.valueOf((String) AppConfig.config.get("PlayControl_jCheckBoxLight")).booleanValue();
            Log.logger.log(Level.INFO, "PlayControl_jCheckBoxLight:" + s);
            // The saved light choice is restored only while the device is connected.
            if (DeviceConnector.isConnected()) {
                dialog.lightCheckBox.setSelected(s);
            }
        }
        if (AppConfig.config.containsKey("PlayControl_jCheckBoxMusic")) {
            boolean s = Boolean.valueOf((String) AppConfig.config.get("PlayControl_jCheckBoxMusic")).booleanValue();
            dialog.musicCheckBox.setSelected(s);
        }
        if (AppConfig.config.containsKey("PlayControl_jCheckBoxSound")) {
            boolean s = Boolean.valueOf((String) AppConfig.config.get("PlayControl_jCheckBoxSound")).booleanValue();
            dialog.soundCheckBox.setSelected(s);
        }
        if (AppConfig.config.containsKey("PlayControl_jSliderLight")) {
            int s = Integer.valueOf((String) AppConfig.config.get("PlayControl_jSliderLight")).intValue();
            dialog.lightSlider.setValue(s);
        }
        if (AppConfig.config.containsKey("PlayControl_jSliderMusicVolume")) {
            int s = Integer.valueOf((String) AppConfig.config.get("PlayControl_jSliderMusicVolume")).intValue();
            dialog.musicSlider.setValue(s);
        }
        if (AppConfig.config.containsKey("PlayControl_jSliderVolume")) {
            int s = Integer.valueOf((String) AppConfig.config.get("PlayControl_jSliderVolume")).intValue();
            dialog.volumeSlider.setValue(s);
        }

        dialog.avsNameLabel.setText(data.getSessionName());


        // Pushes the restored slider values to the device and the current stream, and syncs the
        // stereo mode from the radio buttons.
        applyLightPwm();
        applyMusicVolume();
        applyVolumeSlider();
        updateStereoMode();
       
        if (entry != null) {

            // With an entry the background list is replaced by that entry's file, or left empty
            // when getBid() is negative, which later makes startPlayback untick music.
            AppConfig.recentFiles.clear();
            if (entry.getBid() >= 0) {
                File s = model.getSink().getFileById("" + entry.getBid());
                Log.logger.log(Level.INFO, "Add background = " + s.getName());
                AppConfig.recentFiles.add(s);                
            } 
        }
        PlaylistModel model1 = new PlaylistModel(AppConfig.recentFiles, true);
        // When the model has a sink and an entry is given, the list is loaded from "bg.xml" using
        // entry.getBid(); otherwise the recent files list is shown.
        if (model != null && model.getSink() != null && entry != null) {
                dialog.fileList.setModel(new com.zalvadex.output.PlaylistModel("bg.xml", false, entry.getBid()));
            
        } else {

            dialog.fileList.setModel(model1);
        }

        Log.logger.log(Level.INFO, "Show player dialog name = " + data.getSessionName());
        dialog.setVisible(true);
    }

    public final Dialog getDialog() {
        return dialog;
    }

    public static void resetDevice()
    {
        Log.logger.log(Level.INFO, "close");

        // The reset character is sent only when connected and is followed by a 100 ms pause; an
        // interrupt is printed and the method returns normally.
        if (DeviceConnector.isConnected()) {
            SerialState.terminal.sendChar('r');
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the selected radio button to AppConfig.counter and the "isca" property as 0, 1 or 2.
     * The RGB panel is shown only in mode 2 with its radio button visible and hidden otherwise,
     * except when no button is selected, where it is left unchanged.
     */
    public final void updateStereoMode() {
        if (dialog.caRadioButton.isSelected()) {
            AppConfig.counter = 0;
            AppConfig.config.setProperty("isca", "0");
        } else {
            if (dialog.ccRadioButton.isSelected()) {
                AppConfig.counter = 1;
                AppConfig.config.setProperty("isca", "1");
            } else {
                if (dialog.rgbRadioButton.isSelected()) {
                    AppConfig.counter = 2;
                    AppConfig.config.setProperty("isca", "2");
                    if (dialog.rgbRadioButton.isVisible()) {
                        dialog.rgbPanel.setVisible(true);
                        return;
                    }
                } else {
                    return;
                }
            }
        }
        dialog.rgbPanel.setVisible(false);
    }

    private void setBarLevel(int y, JProgressBar progress) {
        // Converts a click's y offset from the top into a 0..100 level with integer maths: height
        // 200 and y 50 give 100 - 25 = 75. Levels above 93 snap to 100 and levels below 8 snap to
        // 0, and after the bar updates, all three bar values go to the device.
        int val = 100 - y*100 / progress.getHeight();
        if (val > 93) {
            val = 100;
        }
        if (val < 8) {
            val = 0;
        }
        progress.setValue(val);
        SerialState.sendRgb(dialog.redBar.getValue(),
                dialog.greenBar.getValue(),
                dialog.blueBar.getValue());
    }

    /**
     * Sets the red bar from the click's vertical position; the x position and the bar width are
     * only logged.
     */
    public final void onVolumeBarMouse(MouseEvent mouseevent) {
        Log.logger.log(Level.INFO, "mouse position:" + mouseevent.getX());
        Log.logger.log(Level.INFO, "bar size:" + dialog.redBar.getWidth());
        setBarLevel(mouseevent.getY(), dialog.redBar);
    }

    /**
     * Sets the blue bar from the click's vertical position.
     */
    public final void onMusicBarMouse(MouseEvent mouseevent) {
        setBarLevel(mouseevent.getY(), dialog.blueBar);
    }

    /**
     * Sets the green bar from the click's vertical position.
     */
    public final void onSoundBarMouse(MouseEvent mouseevent) {
        setBarLevel(mouseevent.getY(), dialog.greenBar);
    }

    
    /**
     * Re-shows the current data in a fresh AVSModel with no entry, so the background list falls
     * back to AppConfig.recentFiles.
     */
    public final void reload() {
        model = new AVSModel();
        model.pushData(data);
        show(model, null);
    }

    @Override
    public final void onResult(boolean flag) {
        // True enables the light checkbox and shows the polarity panel; false also hides the RGB
        // panel, and updateStereoMode then reapplies the mode from the radio buttons.
        if (flag) {
            dialog.lightCheckBox.setEnabled(true);
            dialog.polarityPanel.setVisible(true);
        } else {
            dialog.rgbPanel.setVisible(false);
            dialog.lightCheckBox.setEnabled(false);
            dialog.polarityPanel.setVisible(false);
        }
        updateStereoMode();
    }

    @Override
    public final void onPortTrying(String s) {
        // Shows the text reported during the serial scan in the glasses label.
        dialog.glassesInfoLabel.setText(s);
    }
   
}
