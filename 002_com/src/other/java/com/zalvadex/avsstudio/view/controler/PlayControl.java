/*
 * Drives the playback dialog for one session's DataXY. show restores saved control settings and
 * opens the dialog. startPlayback builds an audio stream chain from the session data, optional
 * background music and the light flag, and hands it to PlaySound. stopPlayback and hideDialog stop
 * the player; stopPlayback resets the controls and hideDialog saves their state. Slider values go
 * into the current stream as per-channel volumes and to the glasses as a PWM level through
 * FlashDevice. Settings and polarity are kept in AppConfig.properties, and a PlayStatusThread
 * shares the dialog and stream fields to show live stream information.
 */
package com.zalvadex.avsstudio.view.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.Track;
import com.zalvadex.avsstudio.view.swing.FileListModel;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.DeviceListener;
import com.zalvadex.serial.FlashDevice;
import com.zalvadex.serial.GlassesDetector;
import com.zalvadex.sound.stream.AudioStream;
import com.zalvadex.sound.stream.ChannelSource;
import com.zalvadex.sound.stream.GenerateMix;
import com.zalvadex.sound.stream.GenerateMusic;
import com.zalvadex.sound.stream.GenerateSilence;
import com.zalvadex.sound.stream.GenerateSound3;
import com.zalvadex.sound.stream.WaveStream;

import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JProgressBar;

import netbeans.sirius.dialog.Play;

/**
 * Registered with FlashDevice as a DeviceListener in the constructor.
 */
public class PlayControl implements DeviceListener {

    /**
     * Package-visible so PlayStatusThread can write into its info text area.
     */
    Play playDialog;
    private PlaySound playSound;
    private DataXY data;
    /**
     * Current output chain built by startPlayback. It is null until the first start, and while it
     * is null both volume setters do nothing. PlayStatusThread casts it to Describable.
     */
    InputStream stream = null;
    /**
     * Created once by show and paused by hideDialog; the thread sets it back to null when it ends.
     */
    PlayStatusThread statusThread = null;

    /**
     * Last PWM level sent to the device. A level is sent only when it differs from this, so
     * starting at 0 means a first computed 0 is not sent.
     */
    private int pwmValue = 0;

    /**
     * Set true by updateControlStates and false when startPlayback builds a new stream. While
     * true, startPlayback builds a fresh stream unless the player is in mode 4.
     */
    private boolean idle = true;

    /**
     * True between show and hideDialog; hideDialog does nothing otherwise, so a repeated hide
     * saves settings only once.
     */
    private boolean playing = false;
    private AVSModel model;


    /**
     * Enables each slider only when its checkbox is ticked, and marks the controls idle so the
     * next play builds a new stream.
     */
    public void updateControlStates() {
        idle = true;
        playDialog.lightSlider.setEnabled(playDialog.lightCheckBox.isSelected());
        playDialog.musicSlider.setEnabled(playDialog.musicCheckBox.isSelected());
        playDialog.volumeSlider.setEnabled(playDialog.soundCheckBox.isSelected());
    }

    /**
     * Sets channel 0 from the volume slider as a fraction of the slider's span, e.g. value 50 on a
     * 0 to 100 slider gives 0.5. The stream must implement ChannelSource.
     */
    public void applyVolume() {
        if (stream != null) {
            ((ChannelSource) stream).setChannelVolume(0, (double) playDialog.volumeSlider.getValue() / (playDialog.volumeSlider.getMaximum() - playDialog.volumeSlider.getMinimum()));
        }
    }

    /**
     * Maps the light slider to a device PWM level, only while glasses are connected.
     */
    public void applyLightPwm() {
        if (GlassesDetector.isConnected()) {

            int maxPwm = 1022;
            // Integer division makes the curve rise steeply near the top: slider 40 gives 10000/61
            // - 100 = 63, slider 100 gives 9900 (clamped to 1022), and slider 0 gives 99 - 100 =
            // -1 (clamped to 0).
            int pwm = 10000 / (100 + 1 - playDialog.lightSlider.getValue()) - 100;

            if (pwm > maxPwm) {
                pwm = maxPwm;
            }
            if (pwm < 0) {
                pwm = 0;
            }

            // For every polarity except 1 the level is inverted, so 63 becomes 960.
            if (AppConfig.polarity != 1) {
                pwm = 1023 - pwm;
            }


            // Skips the device write when the level is unchanged, since this runs on every show
            // and twice per start.
            if (pwmValue != pwm) {
                Log.logger.log(Level.INFO, "PWM1:" + pwm);
                FlashDevice.setPwm(pwm);
                Log.logger.log(Level.INFO, "PWM2:" + pwm);
                pwmValue = pwm;
            }
        }
    }

    /**
     * Same as applyVolume, but for channel 1, driven by the music slider.
     */
    public void applyMusicVolume() {
        if (stream != null) {
            ((ChannelSource) stream).setChannelVolume(1, (double) playDialog.musicSlider.getValue() / (playDialog.musicSlider.getMaximum() - playDialog.musicSlider.getMinimum()));
        }
    }

    /**
     * Stops playback and pauses the status thread without ending it. It then stores polarity and
     * the checkbox and slider states as strings in AppConfig.properties, so show can restore them.
     */
    public void hideDialog() {

        if (!playing) {
            return;
        }

        playing = false;
        playDialog.setVisible(false);
        if (playSound.player != null) {
            playSound.player.stop();
        }
        if (statusThread != null) {
            statusThread.pause();
        }

        AppConfig.properties.put("isca", AppConfig.polarity + "");

        AppConfig.properties.put("PlayControl_jCheckBoxLight", playDialog.lightCheckBox.isSelected() + "");
        AppConfig.properties.put("PlayControl_jCheckBoxLight", playDialog.lightCheckBox.isSelected() + "");
        AppConfig.properties.put("PlayControl_jCheckBoxMusic", playDialog.musicCheckBox.isSelected() + "");
        AppConfig.properties.put("PlayControl_jCheckBoxSound", playDialog.soundCheckBox.isSelected() + "");
        AppConfig.properties.put("PlayControl_jSliderLight", playDialog.lightSlider.getValue() + "");
        AppConfig.properties.put("PlayControl_jSliderMusicVolume", playDialog.musicSlider.getValue() + "");
        AppConfig.properties.put("PlayControl_jSliderVolume", playDialog.volumeSlider.getValue() + "");

        Log.logger.log(Level.INFO, "PlayControl - exit");

    }

    /**
     * Returns the buttons to a ready state (play and stop on, pause off) and resets the player if
     * one exists.
     */
    public void resetButtons() {
        playDialog.pauseButton.setEnabled(false);
        playDialog.stopButton.setEnabled(true);
        playDialog.playButton.setEnabled(true);
        if (playSound.player != null) {
            playSound.player.reset();
        }
    }

    /**
     * Handles the play button: depending on the player's mode and the idle flag, it either pauses
     * the current player or builds a new stream chain and starts it.
     */
    public void startPlayback() {

        applyLightPwm();

        // Background music is unticked when no sound files are listed, so the music flag read
        // below is false and GenerateMusic is not built with an empty list.
        if (playDialog.musicCheckBox.isSelected()) {
            if (AppConfig.sounds.size() < 1) {
                playDialog.musicCheckBox.setSelected(false);
            }
        }

        // With no output chosen, the method returns before any button changes.
        if (!playDialog.lightCheckBox.isSelected() && !playDialog.musicCheckBox.isSelected() && !playDialog.soundCheckBox.isSelected()) {
            Log.logger.log(java.util.logging.Level.INFO, "Nothing selected!");
            return; //Nothing is selected!
        }

        playDialog.pauseButton.setEnabled(true);
        playDialog.stopButton.setEnabled(true);
        playDialog.playButton.setEnabled(false);

        // In player mode 4 the press pauses the player instead of starting a new stream.
        if ((playSound.player != null) && playSound.player.getMode() == 4) {
            playDialog.pauseButton.setEnabled(true);
            if (playSound.player != null) {
                playSound.player.pause();
            }
            return;
        }



        // A new stream is built when the controls are idle, when there is no player, or when the
        // player is not in mode 5; otherwise the press pauses the player.
        if (idle || playSound.player == null || playSound.player.getMode() != 5) {
            idle = false;
            playDialog.pauseButton.setEnabled(true);
            Log.logger.log(java.util.logging.Level.INFO, "START");



            // The checkbox states are captured before the boxes are disabled for the run.
            // stopPlayback re-enables sound and music, and the light box follows the device
            // connection.
            boolean audioCable = playDialog.soundCheckBox.isSelected();
            boolean stimulationVar = playDialog.lightCheckBox.isSelected();

            playDialog.soundCheckBox.setEnabled(false);
            boolean musicVar = playDialog.musicCheckBox.isSelected();
            playDialog.musicCheckBox.setEnabled(false);

            playDialog.lightCheckBox.setEnabled(false);

            Log.logger.log(java.util.logging.Level.INFO, "START2");


            // Without sound output, the volume slider is zeroed so channel 0 is silent once
            // applyVolume runs.
            if (!playDialog.soundCheckBox.isSelected()) {
                playDialog.volumeSlider.setValue(0);
            }
            playDialog.volumeSlider.setEnabled(playDialog.soundCheckBox.isSelected());

            Log.logger.log(java.util.logging.Level.INFO, "START3");



            //GENERATE LIGHT CHANELS



            DataXY data = this.data;
            PlaySound playSound = this.playSound;
            Play playDialog = this.playDialog;

            boolean audioCable1 = audioCable;
            boolean stimulationVar1 = stimulationVar;
            boolean musicVar1 = musicVar;

            Play dialog = playDialog;
            boolean audioCable2 = audioCable1;
            boolean stimulationVar2 = stimulationVar1;
            boolean musicVar2 = musicVar1;
            // p1 to p6 alias the dialog, the player, the data and the sound, light and music flags
            // captured above; r is the factor passed to GenerateSound3.
            Play p1 = dialog;
            PlaySound p2 = playSound;
            DataXY p3 = data;
            boolean p4 = audioCable2;
            boolean p5 = stimulationVar2;
            boolean p6 = musicVar2;
            double r = 0.8;

            Log.logger.log(java.util.logging.Level.INFO, "p1");
            List<InputStream> sound = new ArrayList<InputStream>(10);

            double t = 0.1;
            // Rounds each value of series 0 down to a multiple of t, in place in the shared
            // DataXY, e.g. 12.37 gives floor(123.7) * 0.1 = 12.3.
            for (int i = 0; i < p3.lengths[0]; i++) {
                p3.values[0][i] = t * Math.floor(p3.values[0][i] * (1 / (t)));
            }

            Log.logger.log(java.util.logging.Level.INFO, "p2");
            // Any buffer left from a previous run is released and cleared before a new one may be
            // installed.
            if (FlashDevice.buffer != null) {
                FlashDevice.buffer.release();
            }
            FlashDevice.buffer = null;

            Log.logger.log(java.util.logging.Level.INFO, "p3");
            InputStream light;
            // With light on, the generator is wrapped in an AudioStream and kept in
            // FlashDevice.buffer; otherwise it is used directly and the buffer stays null.
            if (p5) {
                FlashDevice.buffer = new AudioStream(new GenerateSound3(p3, p2, r));
                Log.logger.log(java.util.logging.Level.INFO, "new buffer");
                light = FlashDevice.buffer;
            } else {
                light = new GenerateSound3(p3, p2, r);
            }

            Log.logger.log(java.util.logging.Level.INFO, "p4");


            InputStream source;
            // The light stream is mixed either with music from AppConfig.sounds and
            // AppConfig.musicFiles or with silence, so the mixer always gets a second input.
            if (p6) {
                Log.logger.log(java.util.logging.Level.INFO, "mix with music");
                source = new GenerateMix(light, new GenerateMusic(AppConfig.sounds, AppConfig.musicFiles));
            } else {
                Log.logger.log(java.util.logging.Level.INFO, "mix with silent");
                source = new GenerateMix(light, new GenerateSilence());
            }

            Log.logger.log(java.util.logging.Level.INFO, "p5");


            sound.add(source);

            // WaveStream receives the single-element list, plus the dialog's progress bar and time
            // label.
            WaveStream mixer = new WaveStream(sound, p1.progressBar, p1.timeLabel);

            Log.logger.log(java.util.logging.Level.INFO, "p6");

            // Assigned before the volume setters below, which act only on a non-null stream.
            stream = mixer;









            Log.logger.log(java.util.logging.Level.INFO, "START4");
            applyLightPwm();
            applyMusicVolume();
            applyVolume();
            Log.logger.log(java.util.logging.Level.INFO, "START5");


            // Stimulation only starts from one of these player states
            if ( playSound.player == null ||
                    (playSound.player.getStatus() == 5 ||
                    playSound.player.getStatus() == 4 ||
                    playSound.player.getStatus() == 0 ||
                    playSound.player.getStatus() == 7 )) {


                Log.logger.log(java.util.logging.Level.INFO, "PlayControl startStim");
                playSound.start(stream, playDialog.lightCheckBox.isSelected());
            } else {

                // In any other status the stream is built but not started.
                Log.logger.log(java.util.logging.Level.INFO, "NOPLAY state = " + playSound.player.getStatus());
            }
        } else {
            // The controls are not idle and the player is in mode 5, so the press pauses it.
            playDialog.pauseButton.setEnabled(true);
            playDialog.stopButton.setEnabled(true);
            if (playSound.player != null) {
                playSound.player.pause();
            }
        }

    }

    /**
     * Stops the player and returns the buttons and the sound and music checkboxes to the ready
     * state. The light checkbox and polarity panel follow the current connection, and the time
     * label is reset to zero over the data's duration.
     */
    public void stopPlayback() {
        if (playSound.player != null) {
            playSound.player.stop();
        }
        playDialog.playButton.setEnabled(true);
        playDialog.pauseButton.setEnabled(false);
        playDialog.stopButton.setEnabled(false);

        playDialog.soundCheckBox.setEnabled(true);
        playDialog.musicCheckBox.setEnabled(true);

        setDeviceConnected(GlassesDetector.isConnected());
        playDialog.timeLabel.setText(WaveStream.formatTime(0, data.getDuration()));

        Log.logger.log(java.util.logging.Level.INFO, "STOP - interrupt - " + WaveStream.formatTime(0, data.getDuration()));
    }

    /**
     * Reads polarity from the "isca" property, with a missing key counting as "0"; any value other
     * than 0, 1 or 2 leaves AppConfig.polarity unchanged. It then creates the player and dialog,
     * publishes the dialog in AppConfig, selects the matching polarity radio button and fills the
     * labels with translated text.
     */
    public PlayControl(DataXY data) {

        this.data = data;


        Log.logger.log(java.util.logging.Level.INFO, "PlayControl - polarity:" + AppConfig.properties.getProperty("isca"));

        // Polarity parsing
        if (AppConfig.properties.getProperty("isca", "0").equals("0")) {

            AppConfig.polarity = 0;

        }

        if (AppConfig.properties.getProperty("isca", "0").equals("1")) {

            AppConfig.polarity = 1;

        }

        if (AppConfig.properties.getProperty("isca", "0").equals("2")) {

            AppConfig.polarity = 2;

        }

        playSound = new PlaySound();
        playDialog = new Play(null, true, this);
        // Starts in the disconnected layout, with the light checkbox off and the polarity panel
        // hidden until setDeviceConnected(true).
        setDeviceConnected(false);
        AppConfig.playDialog = playDialog;

        playDialog.stopButton.setEnabled(false);
        playDialog.pauseButton.setEnabled(false);


        switch (AppConfig.polarity) {

            case 0:
                playDialog.caRadioButton.setSelected(true);
                break;
            case 1:
                playDialog.ccRadioButton.setSelected(true);
                break;
            case 2:
                playDialog.rgbRadioButton.setSelected(true);
                break;
        }

        playDialog.avsNameLabel.setText(data.getName());
        Log.logger.log(Level.INFO, "before test");
        FlashDevice.addListener(this);
        Log.logger.log(Level.INFO, "after test");

        playDialog.glassesInfoLabel.setText(AppConfig.getTranslator().translate("GlassesNotConnected"));

        playDialog.rgbLabel.setText(AppConfig.getTranslator().translate("RGBSettings"));
        playDialog.describeGlassesLabel.setText("");

        playDialog.lightLabel.setText(AppConfig.getTranslator().translate("Light"));

        playDialog.volumeLabel.setText(AppConfig.getTranslator().translate("Volume"));
        playDialog.lightCheckBox.setText(AppConfig.getTranslator().translate("Light"));
        playDialog.lightCheckBox.setEnabled(false);
        playDialog.soundCheckBox.setText(AppConfig.getTranslator().translate("Sound"));
        playDialog.musicCheckBox.setText(AppConfig.getTranslator().translate("Background"));
        playDialog.musicLabel.setText(AppConfig.getTranslator().translate("Music"));

        playDialog.stopButton.setToolTipText("Stop");

        playDialog.rgbRadioButton.setText(AppConfig.getTranslator().translate("RGBGlasses"));




    }

    /**
     * Standalone entry that loads a file into a DataXY and shows it. The control is built with an
     * empty DataXY because show replaces data with the model's.
     */
    public static void main(String[] args) {
        File f_avs = new File("C:\\Documents and Settings\\user\\Dokumenty\\test.avs");


        DataXY data = new DataXY();
        data.init(10, 10);
        data.load(f_avs);



        PlayControl control = new PlayControl(new DataXY());
        AVSModel avModel = new AVSModel();
        avModel.setDataXY(data);
        control.show(avModel, null);
    }

    /**
     * Opens the dialog for a model. It marks the dialog as playing, takes the model's data, starts
     * or resumes the status thread, then restores the saved settings and applies them to the
     * stream and the device.
     */
    public void show(AVSModel avModel, Track track) {

        playing = true;
        model = avModel;
        data = avModel.getDataXY();
        playDialog.timeLabel.setText(WaveStream.formatTime(0, data.getDuration()));

        // The thread is created once and reused, because hideDialog only pauses it.
        if ( statusThread == null ) {
            statusThread = new PlayStatusThread(this);
        }
        if ( !statusThread.isRunning() ) {
            statusThread.start();
        }

        if ( statusThread.isPaused() ) {
            statusThread.resume(false);
        }



        Log.logger.log(java.util.logging.Level.INFO, "START PLAY DIALOG");
        playDialog.infoTextArea.setText("");
        playDialog.infoTextArea.setAutoscrolls(false);
        playDialog.lightCheckBox.setSelected(false);
        // Light defaults to off with the slider at 40 unless saved values exist.
        playDialog.lightSlider.setValue(40);



        // Saved values are strings. Boolean.valueOf gives false for anything but "true", and
        // Integer.valueOf throws NumberFormatException on a non-number.
        if (AppConfig.properties.containsKey("PlayControl_jCheckBoxLight")) {
            boolean value = Boolean.valueOf((String) AppConfig.properties.get("PlayControl_jCheckBoxLight"));
            Log.logger.log(java.util.logging.Level.INFO, "PlayControl_jCheckBoxLight:" + value);
            playDialog.lightCheckBox.setSelected(value);
        }
        if (AppConfig.properties.containsKey("PlayControl_jCheckBoxMusic")) {
            boolean value = Boolean.valueOf((String) AppConfig.properties.get("PlayControl_jCheckBoxMusic"));
            playDialog.musicCheckBox.setSelected(value);
        }

        if (AppConfig.properties.containsKey("PlayControl_jCheckBoxSound")) {
            boolean value = Boolean.valueOf((String) AppConfig.properties.get("PlayControl_jCheckBoxSound"));
            playDialog.soundCheckBox.setSelected(value);
        }

        if (AppConfig.properties.containsKey("PlayControl_jSliderLight")) {
            int value = (Integer.valueOf((String) AppConfig.properties.get("PlayControl_jSliderLight"))).intValue();
            playDialog.lightSlider.setValue(value);
        }

        if (AppConfig.properties.containsKey("PlayControl_jSliderMusicVolume")) {
            int value = (Integer.valueOf((String) AppConfig.properties.get("PlayControl_jSliderMusicVolume"))).intValue();
            playDialog.musicSlider.setValue(value);
        }

        if (AppConfig.properties.containsKey("PlayControl_jSliderVolume")) {
            int value = (Integer.valueOf((String) AppConfig.properties.get("PlayControl_jSliderVolume"))).intValue();
            playDialog.volumeSlider.setValue(value);
        }


        playDialog.avsNameLabel.setText(data.getName());

        applyLightPwm();
        applyMusicVolume();
        applyVolume();

        // Also syncs AppConfig.polarity and the "isca" property to the radio buttons.
        applyPolarity();


        //Show model music:
        if (track != null) {
            AppConfig.sounds.clear();
            if (track.getGroupId() >= 0 ) {
                File model_music = avModel.getConfiguration().getFile(track.getGroupId() + "");
                AppConfig.sounds.add(model_music);
            }
        }
        FileListModel fileListModel = new FileListModel(AppConfig.sounds, true);
        playDialog.fileList.setModel(fileListModel);

        Log.logger.log(java.util.logging.Level.INFO, "Show player dialog name = " + data.getName());
        playDialog.setVisible(true);
    }

    public Dialog getDialog() {
        return playDialog;
    }

    /**
     * Sends 'r' to the device port when glasses are connected, then waits 100 ms; does nothing
     * otherwise.
     */
    public static void closeDevice() {
        Log.logger.log(Level.INFO, "close");
        if (GlassesDetector.isConnected()) {
            FlashDevice.port.send('r');
        } else {
            return;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The ca, cc and rgb radio buttons map to polarity 0, 1 and 2, which is also stored in "isca".
     * For rgb, the RGB panel is shown only if the rgb radio button is visible; for the other two
     * it is hidden; with none selected, nothing changes.
     */
    public void applyPolarity() {

        if (playDialog.caRadioButton.isSelected()) {
            AppConfig.polarity = 0;
            AppConfig.properties.setProperty("isca", "0");
        } else if (playDialog.ccRadioButton.isSelected()) {
            AppConfig.polarity = 1;
            AppConfig.properties.setProperty("isca", "1");
        } else if (playDialog.rgbRadioButton.isSelected()) {
            AppConfig.polarity = 2;
            AppConfig.properties.setProperty("isca", "2");
            //RGB settings:
            if (playDialog.rgbRadioButton.isVisible()) {
                playDialog.rgbPanel.setVisible(true);
            } else {
                playDialog.rgbPanel.setVisible(false);
            }

            return;
        } else {
            return;
        }
        playDialog.rgbPanel.setVisible(false);
    }

    /**
     * Turns a mouse y position into a percent with the top at 100: with a height of 200, y = 20
     * gives 100 - 10 = 90. Values above 93 snap to 100 and values below 8 snap to 0 (y = 190 gives
     * 5, so 0). All three bar values are then sent to the device, not only the changed one.
     */
    private void updateBar(int y, JProgressBar bar) {
        int value = 100 - ((y * 100) / bar.getHeight());

        if (value > 93) {
            value = 100;
        }

        if (value < 8) {
            value = 0; //low gap
        }

        bar.setValue(value);
        FlashDevice.setRgb(playDialog.redBar.getValue(), playDialog.greenBar.getValue(), playDialog.blueBar.getValue());
    }

    /**
     * Red bar; only the y position feeds the update.
     */
    public void onLightBarMouse(MouseEvent evt) {
        Log.logger.log(java.util.logging.Level.INFO, "mouse position:" + evt.getX());
        Log.logger.log(java.util.logging.Level.INFO, "bar size:" + playDialog.redBar.getWidth());


        updateBar(evt.getY(), playDialog.redBar);
    }

    /**
     * Updates the blue bar.
     */
    public void onVolumeBarMouse(MouseEvent evt) {
        updateBar(evt.getY(), playDialog.blueBar);
    }

    /**
     * Updates the green bar.
     */
    public void onMusicBarMouse(MouseEvent evt) {
        updateBar(evt.getY(), playDialog.greenBar);
    }

    /**
     * Builds a new model around the current data and reshows it with no track, so the sound list
     * is kept.
     */
    public void reload() {


        model = new AVSModel();
        model.setDataXY(data);
        show(model, null);
    }

    /**
     * When connected, enables the light checkbox and shows the polarity panel. When disconnected,
     * hides the RGB and polarity panels and disables the light checkbox. Either way, polarity is
     * then reapplied from the radio buttons.
     */
    public void setDeviceConnected(boolean connected) {




        if (connected) {


            playDialog.lightCheckBox.setEnabled(true);
            //Panel is default visible if connected:

            playDialog.polarityPanel.setVisible(true);


            applyPolarity();
        } else {
            playDialog.rgbPanel.setVisible(false);

            playDialog.lightCheckBox.setEnabled(false);

            playDialog.polarityPanel.setVisible(false);


            applyPolarity();
        }
    }

    /**
     * Writes the text to the glasses info label.
     */
    public void setStatusText(String text) {
        playDialog.glassesInfoLabel.setText(text);
    }
}
