/*
 * Drives the playback dialog for one session's data: it restores and saves the dialog's settings,
 * builds an audio stream from the data, and controls the light device's brightness, polarity and
 * colour. show() records the model, starts or unpauses a PlayThread, restores saved settings and
 * opens the dialog. startPlayback() either resumes the current player or builds a new WaveStream
 * and passes it to PlaySound.startStim(). closeDialog() stops playback, shuts the thread down and
 * writes the settings back under the keys show() reads. The dialog and the device status, through
 * changePCMMState and setText, call back into this controller, and the polarity lives in the
 * shared AppState.
 */
package com.zalvadex.avsstudio.view.controler;

import com.zalvadex.avsstudio.app.AppState;
import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.BackgroundInfo;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.view.dialog.DialogPlay;
import com.zalvadex.avsstudio.view.swing.FileListModel;
import com.zalvadex.common.TimeFormat;
import com.zalvadex.common.tools.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.flex.IFlexControl;
import com.zalvadex.market.XmlListModel;
import com.zalvadex.sound.stream.GenerateMix;
import com.zalvadex.sound.stream.GenerateMusic;
import com.zalvadex.sound.stream.GenerateSound3;
import com.zalvadex.sound.stream.SilentSource;
import com.zalvadex.sound.stream.SoundEngine;
import com.zalvadex.sound.stream.WaveStream;

import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JProgressBar;

public class PlayControl implements IFlexControl
{

    DialogPlay dialog;
    PlaySound sound;
    /**
     * Session data: replaced by show() from the model, and read again by stopPlayback() and
     * startPlayback().
     */
    private DataXY data;
    /**
     * Stream built by the last full start of startPlayback(); the volume setters do nothing while
     * it is null.
     */
    WaveStream stream = null;
    PlayThread thread = null;
    /**
     * Last PWM value sent to the device, so applyLightPwm() only calls FlexManager.setPwm when the
     * computed value changes.
     */
    private int pwm = 0;
    /**
     * Cleared by a fresh start in startPlayback() and set again by refreshEnables(); while false,
     * a player in state 5 is resumed instead of rebuilt.
     */
    private boolean idle = true;
    /**
     * Set by show() and cleared by closeDialog(), so a second closeDialog() call returns without
     * saving the settings again.
     */
    private boolean playing = false;
    private AVSModel model;

    public final void refreshEnables()
    {
        idle = true;
        dialog.jSliderLight.setEnabled(dialog.jCheckBoxLight.isSelected());
        dialog.jSliderMusicVolume.setEnabled(dialog.jCheckBoxMusic.isSelected());
        dialog.jSliderVolume.setEnabled(dialog.jCheckBoxSound.isSelected());
    }

    public final void applySoundVolume()
    {
        if(stream != null)
        {
            // Channel 0 gets the sound slider as a fraction of its range; with a 0 to 100 slider
            // at 50 this is 50 / 100 = 0.5.
            stream.setVolume(0, (double) dialog.jSliderVolume.getValue() / (double) (dialog.jSliderVolume.getMaximum() - dialog.jSliderVolume.getMinimum()));
        }
    }

    public final void applyLightPwm()
    {
        if(FlexManager.isPCMMConnected())
        {
            int c;

            // Integer division maps the slider onto the PWM range: value 40 gives 10000 / 61 =
            // 163, minus 100 = 63; value 0 gives 99 - 100 = -1, clamped to 0 below; value 100
            // gives 9900, clamped to 1022.
            c = (10000 / (101 - dialog.jSliderLight.getValue())) - 100;
            if(c > 1022)
            {
                c = 1022;
            }
            if(c < 0)
            {
                c = 0;
            }

            // Every polarity except 1 mirrors the value, so 63 becomes 1023 - 63 = 960.
            if(AppState.polarity != 1)
            {
                c = 1023 - c;
            }
            if(pwm != c)
            {
                Log.logger.log(Level.INFO, "PWM1:" + c);
                FlexManager.setPwm(c);
                Log.logger.log(Level.INFO, "PWM2:" + c);
                pwm = c;
            }
        }
    }

    public final void applyMusicVolume()
    {
        if(stream != null)
        {
            // Same scaling as applySoundVolume(), but applied to channel 1, the music.
            stream.setVolume(1, (double) dialog.jSliderMusicVolume.getValue() / (double) (dialog.jSliderMusicVolume.getMaximum() - dialog.jSliderMusicVolume.getMinimum()));
        }
    }

    public final void closeDialog()
    {
        if(!playing)
        {
            return;
        }
        // Clearing the flag first means a repeated call does nothing, because of the check above.
        playing = false;
        dialog.setVisible(false);
        // Stops the player and resets the buttons before the worker thread is shut down.
        stopPlayback();
        if(thread != null)
        {
            thread.shutdown();
        }
        // Saves the polarity and every checkbox and slider under the keys show() reads back, so
        // the next session starts with the same choices.
        AppState.settings.put("isca", "" + AppState.polarity);
        AppState.settings.put("PlayControl_jCheckBoxLight", "" + dialog.jCheckBoxLight.isSelected());
        AppState.settings.put("PlayControl_jCheckBoxLight", "" + dialog.jCheckBoxLight.isSelected());
        AppState.settings.put("PlayControl_jCheckBoxMusic", "" + dialog.jCheckBoxMusic.isSelected());
        AppState.settings.put("PlayControl_jCheckBoxSound", "" + dialog.jCheckBoxSound.isSelected());
        AppState.settings.put("PlayControl_jSliderLight", "" + dialog.jSliderLight.getValue());
        AppState.settings.put("PlayControl_jSliderMusicVolume", "" + dialog.jSliderMusicVolume.getValue());
        AppState.settings.put("PlayControl_jSliderVolume", "" + dialog.jSliderVolume.getValue());
        Log.logger.log(Level.INFO, "PlayControl - exit");
    }

    public final void resetButtons()
    {
        dialog.pauseButton.setEnabled(false);
        dialog.stopButton.setEnabled(true);
        dialog.playButton.setEnabled(true);
        // Pausing leaves the player in place, so a later startPlayback() can resume it instead of
        // building a new stream.
        if(sound.player != null)
        {
            sound.player.pause();
        }
    }

    public final void startPlayback()
    {
        applyLightPwm();
        // Music cannot play with no background files, so the box is cleared before the
        // nothing-selected check.
        if(dialog.jCheckBoxMusic.isSelected() && AppState.backgroundFiles.size() < 1)
        {
            dialog.jCheckBoxMusic.setSelected(false);
        }
        if(dialog.jCheckBoxLight.isSelected() == false && dialog.jCheckBoxMusic.isSelected() == false && dialog.jCheckBoxSound.isSelected() == false)
        {
            Log.logger.log(Level.INFO, "Nothing selected!");
            return;
        }

        dialog.pauseButton.setEnabled(true);
        dialog.stopButton.setEnabled(true);
        dialog.playButton.setEnabled(false);

        // A player in state 4 is resumed directly; no new stream is built and the checkboxes stay
        // as they are.
        if(sound.player != null && sound.player.getState() == 4)
        {
            dialog.pauseButton.setEnabled(true);
            if(sound.player != null)
            {
                sound.player.resume();
            }
            return;
        }

        // State 5 is also resumed, but only when no refreshEnables() call has happened since the
        // last fresh start.
        if(idle == false && sound.player != null && sound.player.getState() == 5)
        {
            dialog.pauseButton.setEnabled(true);
            dialog.stopButton.setEnabled(true);
            if(sound.player != null)
            {
                sound.player.resume();
            }
            return;
        }

        idle = false;
        dialog.pauseButton.setEnabled(true);

        Log.logger.log(Level.INFO, "START");

        boolean sndSelected = dialog.jCheckBoxSound.isSelected();
        boolean ltSelected = dialog.jCheckBoxLight.isSelected();

        // The source checkboxes are locked for the rest of the run; stopPlayback() unlocks sound
        // and music again.
        dialog.jCheckBoxSound.setEnabled(false);
        boolean musSelected = dialog.jCheckBoxMusic.isSelected();
        dialog.jCheckBoxMusic.setEnabled(false);
        dialog.jCheckBoxLight.setEnabled(false);

        Log.logger.log(Level.INFO, "START2");

        // With sound unchecked the slider is set to zero, so applySoundVolume() below mutes
        // channel 0.
        if(sndSelected == false)
        {
            dialog.jSliderVolume.setValue(0);
        }
        dialog.jSliderVolume.setEnabled(dialog.jCheckBoxSound.isSelected());

        Log.logger.log(Level.INFO, "START3");


        DataXY dataxy = data;
        PlaySound sound2 = sound;
        boolean lightSelected = ltSelected;
        boolean musicSelected = musSelected;

        int i;
        Log.logger.log(Level.INFO, "p1");
        List source = new ArrayList(10);
        // round the first channel down to tenths
        for(i = 0; i < dataxy.sizes[0]; i++)
        {
            dataxy.values[0][i] = 0.1D * Math.floor(dataxy.values[0][i] * 10D);
        }

        Log.logger.log(Level.INFO, "p2");


        SoundEngine soundEngine = SoundEngine.getInstance();

        // Halts whatever the shared engine is doing before a new generator is set.
        if(SoundEngine.getInstance() != null)
        {
            soundEngine.stop();
        }
        Log.logger.log(Level.INFO, "p3");

        GenerateSound3 sound4 = null;
        // Without light, the generator goes into the mix below. With light, it is set on the
        // shared SoundEngine instead, and sound4 stays null for the mix.
        if(lightSelected == false)
        {
            sound4 = new GenerateSound3(dataxy, sound2, 0.80000000000000004D);
        }
        else
        {
            SoundEngine preview = soundEngine;
            preview.setGenerator(new GenerateSound3(dataxy, sound2, 0.80000000000000004D));
            Log.logger.log(Level.INFO, "new buffer");
        }

        Log.logger.log(Level.INFO, "p4");

        // Channel 1 of the mix is either the background music from AppState or silence, so the
        // stream always has a second source.
        if(musicSelected)
        {
            Log.logger.log(Level.INFO, "mix with music");
            source.add(new GenerateMix(sound4, new GenerateMusic(AppState.backgroundFiles, AppState.musicSettings)));
        }
        else
        {
            Log.logger.log(Level.INFO, "mix with silent");
            source.add(new GenerateMix(sound4, new SilentSource()));
        }
        Log.logger.log(Level.INFO, "p5");

        WaveStream wavestream = new WaveStream(source, null, null);
        Log.logger.log(Level.INFO, "p6");

        stream = wavestream;

        dialog.progressBar.setMinimum(0);
        // The progress bar's maximum is the stream length divided by 88200. The same quotient is
        // passed to startStim().
        dialog.progressBar.setMaximum((int) (stream.getLength() / 88200L));

        Log.logger.log(Level.INFO, "START4");
        // The controls are applied again now that stream is set; the first applyLightPwm() call
        // ran before the stream existed.
        applyLightPwm();
        applyMusicVolume();
        applySoundVolume();
        Log.logger.log(Level.INFO, "START5");

        // startStim() runs only when there is no player yet or its status is 0, 4, 5 or 7; any
        // other status is only logged.
        if(sound.player != null && sound.player.getStatus() != 5 && sound.player.getStatus() != 4 && sound.player.getStatus() != 0 && sound.player.getStatus() != 7)
        {
            Log.logger.log(Level.INFO, "NOPLAY state = " + sound.player.getStatus());
        }
        else
        {
            Log.logger.log(Level.INFO, "PlayControl startStim");
            sound.startStim(stream, dialog.jCheckBoxLight.isSelected(), stream.getLength() / 88200L);
        }
    }

    public final void stopPlayback()
    {
        if(sound.player != null)
        {
            sound.player.stop();
        }
        dialog.playButton.setEnabled(true);
        dialog.pauseButton.setEnabled(false);
        dialog.stopButton.setEnabled(false);
        dialog.jCheckBoxSound.setEnabled(true);
        dialog.jCheckBoxMusic.setEnabled(true);
        // The light checkbox is not enabled here; changePCMMState enables it only when the device
        // is connected.
        changePCMMState(FlexManager.isPCMMConnected());
        Log.logger.log(Level.INFO, "STOP - interrupt - " + TimeFormat.format(0, data.getDuration()));
    }

    public PlayControl(DataXY datax)
    {
        this.data = datax;

        Log.logger.log(Level.INFO, "PlayControl - polarity:" + AppState.settings.getProperty("isca"));
        // Maps the saved "isca" value onto the polarity; a value other than 0, 1 or 2 leaves
        // AppState.polarity as it was.
        if(AppState.settings.getProperty("isca", "0").equals("0"))
        {
            AppState.polarity = 0;
        }
        if(AppState.settings.getProperty("isca", "0").equals("1"))
        {
            AppState.polarity = 1;
        }
        if(AppState.settings.getProperty("isca", "0").equals("2"))
        {
            AppState.polarity = 2;
        }
        sound = new PlaySound();
        // The dialog receives this controller, and the sound player must exist before it.
        dialog = new DialogPlay(null, true, this);
        // Hides the device controls until the device reports a connection.
        changePCMMState(false);

        AppState.playDialog = dialog;

        dialog.stopButton.setEnabled(false);
        dialog.pauseButton.setEnabled(false);

        // Selects the radio button that matches the polarity, using the same 0, 1, 2 codes as
        // updatePolarity().
        switch(AppState.polarity)
        {
            case 0:
                dialog.invertedPolarityButton.setSelected(true);
                break;

            case 1:
                dialog.directPolarityButton.setSelected(true);
                break;

            case 2:
                dialog.rgbGlassesButton.setSelected(true);
                break;
        }

        dialog.nameLabel.setText(datax.getName());

        Log.logger.log(Level.INFO, "before test");
        // Passes this controller to FlexManager as its IFlexControl.
        com.zalvadex.flex.FlexManager.test(this);
        Log.logger.log(Level.INFO, "after test");

        dialog.statusLabel.setText(AppState.getLocalizer().getString("GlassesNotConnected"));
        dialog.rgbSettingsLabel.setText(AppState.getLocalizer().getString("RGBSettings"));
        dialog.messageLabel.setText("");
        dialog.lightLabel.setText(AppState.getLocalizer().getString("Light"));
        dialog.volumeLabel.setText(AppState.getLocalizer().getString("Volume"));
        dialog.jCheckBoxLight.setText(AppState.getLocalizer().getString("Light"));
        // The light checkbox starts locked; changePCMMState(true) is what enables it.
        dialog.jCheckBoxLight.setEnabled(false);
        dialog.jCheckBoxLight.setSelected(false);
        dialog.jCheckBoxSound.setText(AppState.getLocalizer().getString("Sound"));
        dialog.jCheckBoxMusic.setText(AppState.getLocalizer().getString("Background"));
        dialog.musicLabel.setText(AppState.getLocalizer().getString("Music"));
        dialog.stopButton.setToolTipText("Stop");
        dialog.rgbGlassesButton.setText(AppState.getLocalizer().getString("RGBGlasses"));
    }

    public static void main(String args[])
    {
        File file = new File("C:\\Documents and Settings\\user\\Dokumenty\\test.avs");
        DataXY datax = null;
        datax = new DataXY();
        datax.init(10, 10);
        datax.load(file);

        PlayControl ctr = new PlayControl(new DataXY());
        AVSModel model2 = new AVSModel();
        model2.setData(datax);
        ctr.show(model2, null);
    }

    public final void show(AVSModel m, BackgroundInfo bi)
    {
        // Marks the dialog as open so that closeDialog() will act.
        playing = true;
        model = m;
        data = model.getData();
        dialog.durationLabel.setText(TimeFormat.format(0, data.getDuration()));
        // One PlayThread is created per controller and reused: it is started once and unpaused on
        // later shows.
        if(thread == null)
        {
            thread = new PlayThread(this);
        }
        if(thread.isStarted() == false)
        {
            thread.start();
        }

        if(thread.isPaused())
        {
            thread.setPaused(false);
        }

        Log.logger.log(Level.INFO, "START PLAY DIALOG");
        dialog.infoTextArea.setText("");
        dialog.infoTextArea.setAutoscrolls(false);
        dialog.jCheckBoxLight.setSelected(false);
        // Default brightness, which a saved slider value below replaces.
        dialog.jSliderLight.setValue(40);
        if(AppState.settings.containsKey("PlayControl_jCheckBoxLight"))
        {
            boolean jCheckBoxLight = Boolean.valueOf((String) AppState.settings.get("PlayControl_jCheckBoxLight"));
            Log.logger.log(Level.INFO, "PlayControl_jCheckBoxLight:" + jCheckBoxLight);
            // A saved light choice is restored only while the device is connected, so the box
            // stays clear otherwise.
            if(FlexManager.isPCMMConnected())
            {
                dialog.jCheckBoxLight.setSelected(jCheckBoxLight);
            }
        }

        if(AppState.settings.containsKey("PlayControl_jCheckBoxMusic"))
        {
            boolean jCheckBoxMusic = Boolean.valueOf((String) AppState.settings.get("PlayControl_jCheckBoxMusic"));
            dialog.jCheckBoxMusic.setSelected(jCheckBoxMusic);
        }
        if(AppState.settings.containsKey("PlayControl_jCheckBoxSound"))
        {
            boolean jCheckBoxSound = Boolean.valueOf((String) AppState.settings.get("PlayControl_jCheckBoxSound"));
            dialog.jCheckBoxSound.setSelected(jCheckBoxSound);
        }
        if(AppState.settings.containsKey("PlayControl_jSliderLight"))
        {
            // Integer.valueOf throws NumberFormatException if the saved text is not a whole
            // number.
            int jSliderLight = Integer.valueOf((String) AppState.settings.get("PlayControl_jSliderLight"));
            dialog.jSliderLight.setValue(jSliderLight);
        }
        if(AppState.settings.containsKey("PlayControl_jSliderMusicVolume"))
        {
            int jSliderMusicVolume = Integer.valueOf((String) AppState.settings.get("PlayControl_jSliderMusicVolume"));
            dialog.jSliderMusicVolume.setValue(jSliderMusicVolume);
        }
        if(AppState.settings.containsKey("PlayControl_jSliderVolume"))
        {
            int jSliderVolume = Integer.valueOf((String) AppState.settings.get("PlayControl_jSliderVolume"));
            dialog.jSliderVolume.setValue(jSliderVolume);
        }
        dialog.nameLabel.setText(data.getName());
        // Sends the restored values to the device and stream, then syncs the polarity with the
        // restored radio buttons.
        applyLightPwm();
        applyMusicVolume();
        applySoundVolume();
        updatePolarity();

        // A given background replaces any earlier list, holding at most the one library file for
        // its id.
        if(bi != null)
        {
            AppState.backgroundFiles.clear();
            if(bi.getId() != null)
            {
                File file = m.getLibrary().getFile(bi.getId());
                Log.logger.log(Level.INFO, "background id = " + bi.getId());
                Log.logger.log(Level.INFO, "Add background = " + file.getName());
                AppState.backgroundFiles.add(file);
            }
        }
        FileListModel fileListModel1 = new FileListModel(AppState.backgroundFiles, true);
        // Without a model, library and background, the list shows the in-memory files; otherwise
        // it is loaded from "bg.xml" for the background id.
        if(m == null || m.getLibrary() == null || bi == null)
        {
            dialog.backgroundList.setModel(fileListModel1);
        }
        else
        {
            String s = bi.getId();
            XmlListModel xmllistmodel1 = new XmlListModel("bg.xml", s, false);
            Log.logger.log(Level.INFO, "set mpdel:" + xmllistmodel1.getSize());
            dialog.backgroundList.setModel(xmllistmodel1);
        }
        Log.logger.log(Level.INFO, "Show player dialog name = " + this.data.getName());
        dialog.setVisible(true);
    }

    public final Dialog getDialog()
    {
        return dialog;
    }

    /**
     * When the device is connected, sends it the character 'r' and waits 100 ms; an interrupted
     * wait is printed and not rethrown.
     */
    public static void closeDevice()
    {
        Log.logger.log(Level.INFO, "close");
        if(com.zalvadex.flex.FlexManager.isPCMMConnected())
        {
            try
            {
                com.zalvadex.flex.FlexManager.pcmm.sendChar('r');
                Thread.sleep(100L);
            }
            catch(InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Checks the buttons in a fixed order (inverted, direct, RGB) and takes the first selected
     * one. It stores the matching code in AppState and in the "isca" setting. If none is selected,
     * nothing changes.
     */
    public final void updatePolarity()
    {
        if(dialog.invertedPolarityButton.isSelected())
        {
            AppState.polarity = 0;
            AppState.settings.setProperty("isca", "0");
            dialog.rgbPanel.setVisible(false);
            return;
        }
        if(dialog.directPolarityButton.isSelected())
        {
            AppState.polarity = 1;
            AppState.settings.setProperty("isca", "1");
            dialog.rgbPanel.setVisible(false);
            return;
        }
        if(dialog.rgbGlassesButton.isSelected())
        {
            AppState.polarity = 2;
            AppState.settings.setProperty("isca", "2");
            // The RGB panel is shown only while the RGB button itself is visible.
            if(dialog.rgbGlassesButton.isVisible())
            {
                dialog.rgbPanel.setVisible(true);
                return;
            }
            dialog.rgbPanel.setVisible(false);
        }
    }

    private void updateRgbBar(int y, JProgressBar bar)
    {
        int i;

        // Turns a click height into a percentage with the top as 100: y = 30 on a 200 px bar gives
        // 100 - 15 = 85. Values above 93 snap to 100 and values below 8 snap to 0.
        i = 100 - ((100 * y) / bar.getHeight());
        if(i > 93)
        {
            i = 100;
        }
        if(i < 8)
        {
            i = 0;
        }

        bar.setValue(i);
        // After each change, all three bars' current values are sent together, not only the one
        // that was clicked.
        FlexManager.setRgb(dialog.redBar.getValue(), dialog.greenBar.getValue(), dialog.blueBar.getValue());
    }

    public final void onRedBarMouse(MouseEvent e)
    {
        Log.logger.log(Level.INFO, "mouse position:" + e.getX());
        Log.logger.log(Level.INFO, "bar size:" + dialog.redBar.getWidth());
        updateRgbBar(e.getY(), dialog.redBar);
    }

    public final void onBlueBarMouse(MouseEvent e)
    {
        updateRgbBar(e.getY(), dialog.blueBar);
    }

    public final void onGreenBarMouse(MouseEvent e)
    {
        updateRgbBar(e.getY(), dialog.greenBar);
    }

    public final void playFromData()
    {
        // Wraps the current data in a fresh model and opens the dialog with no background.
        model = new AVSModel();
        model.setData(data);
        show(model, null);
    }

    /**
     * @param aFlag whether the device is connected or not.
     */
    public void changePCMMState(boolean aFlag)
    {
        // Either way the polarity is updated again, so the RGB panel follows the selected button
        // once the device state changes.
        if(aFlag)
        {
            dialog.jCheckBoxLight.setEnabled(true);
            dialog.devicePanel.setVisible(true);
            updatePolarity();
        }
        else
        {
            dialog.rgbPanel.setVisible(false);
            dialog.jCheckBoxLight.setEnabled(false);

            dialog.devicePanel.setVisible(false);
            updatePolarity();
        }

    }

    public void setText(String text)
    {
        // Status text from the device side is shown in the dialog.
        dialog.statusLabel.setText(text);
    }
}
