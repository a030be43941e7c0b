/*
 * Drives the session start dialog, from choosing a session and tuning intensity, volume and
 * glasses colour through to launching the real-time control window. show() creates the BFStart
 * window and the RealTimeControl, which every slider, bar and button handler then uses, so show()
 * must come first. It restores slider values from the config, loads the session list from the
 * server and fills the background sound list from bg.xml. startTest() fetches the chosen session's
 * data, sets up RealTimeControl with the length, levels and background sound, and shows it.
 * close() saves the sliders, resets the device and ends the whole process. The class passes itself
 * to the dialog as both its Cancellable and its ScanListener.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.view.model.Cancellable;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;
import com.zalvadex.output.PlaylistModel;
import com.zalvadex.serial.DeviceConnector;
import com.zalvadex.serial.ScanListener;
import com.zalvadex.serial.SerialState;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import netbeans.sirius.dialog.BFStart;

/**
 * Program pro pcmm-elektrospanky.
 */
public class BfStartCtrl implements Cancellable, ScanListener {

    /** Hlavni okno. */
    private BFStart startDialog;
    /** Real time kontrola. */
    private RealTimeControl realTimeControl;
    /** Zdroj dat pro roletu se seznamem sessions */
    private SessionListModel sessionModel;
    /** Zde se ukladaji nazvy souboru pro pozadi pro spusteni .*/
    private PlaylistModel backgroundModel;
    /** Vzorkovani? */
    private boolean sampling = false;
    /** Ovladani dialogu pro vyber zvuku pozadi. */
    private SoundMarketCtrl soundMarket = null;

    /**
     * Zobrazeni panelu.
     */
    public final void show() {

        // The controller is passed twice, as the Cancellable and as the ScanListener, so the
        // dialog's callbacks come back to this object.
        startDialog = new BFStart(null, true, this, this);
        AppConfig.dialogParent = startDialog;
        // Index 0 of this list means "no background sound"; startTest() and toggleSample() map
        // index n > 0 to file n - 1.
        backgroundModel = new PlaylistModel("bg.xml", true);
        startDialog.soundPanel.soundList.setModel(backgroundModel);
        startDialog.soundPanel.soundList.setSelectedIndex(0);
        startDialog.soundPanel.soundList.addMouseListener(new BfStartMouseAdapter(this));
        startDialog.jLabelChoiceSession.setText(AppConfig.getMenuModel().lookup("ChoiceSession"));
        startDialog.jLabelPCMMInfo.setText("");
        startDialog.jLabelIntensity.setText(AppConfig.getMenuModel().lookup("SetMaximIntensity"));
        startDialog.jLabelMaxLength.setText(AppConfig.getMenuModel().lookup("SetMaximLength"));
        startDialog.jLabelVolume.setText(AppConfig.getMenuModel().lookup("SetMaximVolume"));
        startDialog.jLabelVolumeBackground.setText(AppConfig.getMenuModel().lookup("BackgroundVolume"));
        startDialog.jLabelSoundBackground.setText(AppConfig.getMenuModel().lookup("SoundBackground"));
        startDialog.jRadioButtonCA.setText(AppConfig.getMenuModel().lookup("CAGlasses"));
        startDialog.jRadioButtonCC.setText(AppConfig.getMenuModel().lookup("CCGlasses"));
        startDialog.jRadioButtonRGB.setText(AppConfig.getMenuModel().lookup("RGBGlasses"));
        startDialog.jLabelRGB.setText(AppConfig.getMenuModel().lookup("RGBSettings"));
        startDialog.jTextArea1.setText(
                AppConfig.getMenuModel().lookup("BFStartHelp")
                );
        List<Map> test = new ArrayList<Map>();

        // Created here and used by every handler below, and released in close().
        realTimeControl = new RealTimeControl(null, true, this);
        startDialog.addWindowListener(new BfStartWindowAdapter(this));
        AppUtils.centerDialog(startDialog, null);
        // Slider values are restored from the config and default to 50. If a stored value cannot
        // be parsed, intensity and volume are set to 50.
        try {
            startDialog.jSliderIntensity.setValue(
                    Integer.parseInt(AppConfig.config.getProperty("intensity", "50")));
            startDialog.jSliderVolume.setValue(
                    Integer.parseInt(AppConfig.config.getProperty("volume", "50")));
            startDialog.jSliderVolume1.setValue(
                    Integer.parseInt(AppConfig.config.getProperty("volumeBackground", "50")));
        } catch (NumberFormatException e) {
            Log.logger.log(Level.INFO, "parseInt exception - volume, intensity");
            startDialog.jSliderIntensity.setValue(50);
            startDialog.jSliderVolume.setValue(50);
        }
        // Session entries are maps with "file" and "name" keys, as built by ListSessions; the
        // combo box shows them in server order.
        ListSessions sessions = URLTools.getInstance().listSessions();
        sessionModel = new SessionListModel(sessions);
        startDialog.jComboBoxSessions.setModel(sessionModel);
        // The default session length is 30; startTest() reads this field as minutes.
        startDialog.jTextFieldLength.setText("30");
        startDialog.jTextFieldLength.setMinimumSize(new Dimension(60, 20));
        startDialog.jTextFieldLength.setMaximumSize(new Dimension(60, 20));
        startDialog.jTextFieldLength.setPreferredSize(new Dimension(60, 20));
        startDialog.jButtonTestIntesity.setText(AppConfig.getMenuModel().lookup("StartSample"));

        startDialog.setVisible(true);
    }

    /**
     * Uzavreni dialogu.
     */
    protected final void close() {
        // close() releases the real-time control, saves the slider values, writes
        // config.properties, and sends 'r' to the device if it is connected. It then calls
        // System.exit, so nothing after this dialog continues running.
        realTimeControl.release();
        try {
            saveSettings();
            AppConfig.config.store(new FileOutputStream("config.properties"), "comments");
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (DeviceConnector.isConnected()) {
            SerialState.terminal.sendChar('r');
            try {
                // Pauses 100 ms after sending the character before the dialog closes and the
                // process exits.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        Log.logger.log(Level.INFO, "close");
        startDialog.setVisible(false);

        System.exit(0);
    }

    /**
     * Ulozeni nastaveni do konfiguracniho souboru.
     * Konfiguracni soubor se ulozi, je-li aplikace ukoncena.
     */
    private void saveSettings() {
        // Stored as strings so that show() can read them back with Integer.parseInt on the next
        // start.
        AppConfig.config.setProperty(
                "intensity", String.valueOf(startDialog.jSliderIntensity.getValue()));
        AppConfig.config.setProperty(
                "volume", String.valueOf(startDialog.jSliderVolume.getValue()));
        AppConfig.config.setProperty(
                "volumeBackground", String.valueOf(startDialog.jSliderVolume1.getValue()));
    }

    /**
     * TEST TEST TEST TEST ...
     * @param argv parametry z prikazoveho radku
     */
    public static void main(final String[] argv) {
        BfStartCtrl bfStartCtrl = new BfStartCtrl();
        bfStartCtrl.show();
    }

    /**
     * Akce uzivatele pri uzavirani okna.
     */
    public final void onWindowClosing() {
        close();
    }

    /**
     * Zmena intenzity na posuvniku.
     */
    public final void onIntensityChanged() {
        // Both the live setter and the public field are updated, so the current playback and any
        // later start see the same value.
        realTimeControl.setIntensity(startDialog.jSliderIntensity.getValue());
        realTimeControl.intensity = startDialog.jSliderIntensity.getValue();
    }

    /**
     * Zmena hlasitosti posuvnikem.
     */
    public final void onVolumeChanged() {
        // The slider value is scaled by the slider's range; for a slider from 0 to 100, a value of
        // 50 gives 0.5. Channel 0 is the main volume and channel 1 the background volume.
        realTimeControl.setVolume(0, (double) startDialog.jSliderVolume.getValue()
                / (startDialog.jSliderVolume.getMaximum() - startDialog.jSliderVolume.getMinimum()));
        realTimeControl.maximalVolume = (double) startDialog.jSliderVolume.getValue()
                / (startDialog.jSliderVolume.getMaximum() - startDialog.jSliderVolume.getMinimum());
    }

    /**
     * Zmena hlasitosti pozadi posuvnikem.
     */
    public final void onBackgroundVolumeChanged() {
        realTimeControl.setVolume(1, (double) startDialog.jSliderVolume1.getValue()
                / (
                startDialog.jSliderVolume1.getMaximum() - startDialog.jSliderVolume1.getMinimum()));
        realTimeControl.setMaximalVolumeBackground((double) startDialog.jSliderVolume1.getValue()
                / (startDialog.jSliderVolume1.getMaximum() - startDialog.jSliderVolume1.getMinimum()));
    }

    /**
     * Spusti vysilani.
     */
    public final void startTest() {
        // The background list is set before the checks below, so it is updated even when the start
        // is refused.
        ArrayList<File> bgList = new ArrayList<File>();
        int selected = startDialog.soundPanel.soundList.getSelectedIndex();
        if (selected > 0) {
            bgList.add(backgroundModel.getFileAt(selected - 1));
        }
        Log.logger.log(Level.INFO, "selected background index:" + selected);
        realTimeControl.musicList = bgList;

        // A still-running test blocks a new start; only a message is shown.
        if (realTimeControl.isPlaying()) {
            JOptionPane.showMessageDialog(startDialog, AppConfig.getMenuModel().lookup("testStillRunning"));
            return;
        }

        // Unless warnings are hidden, starting needs a connected terminal. The message reuses the
        // label text last written by onPortTrying().
        if (!AppConfig.hideWarnings) {
            if (SerialState.terminal == null || !DeviceConnector.isConnected()) {
                JOptionPane.showMessageDialog(startDialog, startDialog.jLabelPCMMInfo.getText());
                return;
            }
        }

        // With no session selected, the start is silently ignored.
        if (startDialog.jComboBoxSessions.getSelectedIndex() < 0) {
            return;
        }
        // !!! start vysilani
        // zakazani tlacitka start
        startDialog.jButtonStart.setEnabled(false);
        // The dialog is disabled before the server request below, so a second start cannot be
        // triggered while it runs.
        startDialog.jButtonCancel.setEnabled(false);
        startDialog.setEnabled(false);
        // Takes the "file" key of the selected session map; the server request needs this
        // identifier, while the "name" key is passed to RealTimeControl.start.
        String filename = (String) sessionModel.sessions.sessions.get(startDialog.jComboBoxSessions.getSelectedIndex()).get("file");

        Log.logger.log(Level.INFO, "filename:" + filename);
        // The server returns the session's lines, which go straight into the meter data. The app
        // version, the build property and the id of the selected background are sent along with
        // them.
        realTimeControl.meter.data.applyLines(URLTools.getInstance().requestSession(filename, AppConfig.APP_VERSION,
                AppConfig.getConfig().getProperty("build"), "" + backgroundModel.getId(startDialog.soundPanel.soundList.getSelectedIndex()), null));

        saveSettings();
        startDialog.setVisible(false);
        long length;
        // The length is given in minutes and converted to milliseconds: "30" gives 60 * 30 * 1000
        // = 1,800,000. Any parse error falls back to 20 minutes, which is 1,200,000 ms.
        try {
            length = 60 * Integer.parseInt(startDialog.jTextFieldLength.getText()) * 1000;
        } catch (Exception e) {
            length = 20 * 60 * 1000;
        }

        // Intensity and volumes are applied only after start(), in the same way as the slider
        // handlers.
        realTimeControl.start((String) sessionModel.sessions.sessions.get(startDialog.jComboBoxSessions.getSelectedIndex()).get("name"), length);
        realTimeControl.setIntensity(startDialog.jSliderIntensity.getValue());
        realTimeControl.intensity = startDialog.jSliderIntensity.getValue();
        realTimeControl.setMaximalVolumeBackground((double) startDialog.jSliderVolume1.getValue()
                / (
                startDialog.jSliderVolume1.getMaximum() - startDialog.jSliderVolume1.getMinimum()));
        realTimeControl.maximalVolume = (double) startDialog.jSliderVolume.getValue()
                / (startDialog.jSliderVolume.getMaximum() - startDialog.jSliderVolume.getMinimum());

        // playbackDelay takes the same minutes-to-milliseconds value as the length. On a parse
        // error the previous value is kept.
        try {
            realTimeControl.playbackDelay =
                    Integer.parseInt(startDialog.jTextFieldLength.getText()) * 1000 * 60;
        } catch (NumberFormatException e) {
        }

        realTimeControl.setVisible(true);
    }

    /**
     * Vzorkovani programu na zaklade kliknuti na tlacitko test.
     */
    public final void toggleSample() {
        // The first call enters sample mode and plays; the next call restores the button,
        // re-enables Start, stops the sound and returns.
        if (!sampling) {
            sampling = true;
            startDialog.jButtonTestIntesity.setText(AppConfig.getMenuModel().lookup("StopSample"));
            startDialog.jButtonStart.setEnabled(false);
        } else {
            sampling = false;
            startDialog.jButtonTestIntesity.setText(AppConfig.getMenuModel().lookup("StartSample"));
            startDialog.jButtonStart.setEnabled(true);
            realTimeControl.stopSound();

            return;
        }

        ArrayList<File> bgList = new ArrayList<File>();
        int selected = startDialog.soundPanel.soundList.getSelectedIndex();
        if (selected > 0) {
            bgList.add(backgroundModel.getFileAt(selected - 1));
        }
        Log.logger.log(Level.INFO, "selected background index:" + selected);
        realTimeControl.musicList = bgList;

        // Intensity and volume are applied both before and after play().
        onIntensityChanged();
        onVolumeChanged();
        realTimeControl.play();
        onIntensityChanged();
        onVolumeChanged();
    }

    /**
     * Zobrazeni dialogu pro vyber zvuku pozadi a obnoveni playlistu.
     */
    public final void cancel() {
        // The sound market controller is created and shown only once; later calls just make the
        // same dialog visible again.
        if (soundMarket == null) {
            soundMarket = new SoundMarketCtrl();
            soundMarket.show();
        } else {
            soundMarket.setDialogVisible(true);
        }
        //Refresh playlist.
        backgroundModel = new PlaylistModel("bg.xml", true);
        // The playlist is rebuilt from bg.xml after the market call returns, so the list shows
        // whatever sounds the market has downloaded; the selection is not restored.
        startDialog.soundPanel.soundList.setModel(backgroundModel);
        startDialog.soundPanel.soundList.updateUI();

        Log.logger.log(Level.INFO, "end download");
    }

    /**
     * Zpracovani stisku baru.
     */
    private void updateBar(int position, javax.swing.JProgressBar bar) {
        int val;

        // Converts a click height into a 0–100 level, with the top of the bar as 100. For a
        // 200-pixel bar, y = 20 gives 100 - 20 * 100 / 200 = 90. A result above 93 snaps to 100
        // and one below 8 snaps to 0, so y = 190 gives 5 and becomes 0.
        val = 100 - (position * 100 / bar.getHeight());
        if (val > 93) {
            val = 100;
        }
        if (val < 8) {
            val = 0;
        }

        bar.setValue(val);
        // All three levels are read back from the red, green and blue bars, so the device always
        // receives the full colour, not only the bar that was clicked.
        realTimeControl.level1 = startDialog.jProgressBarRed.getValue();
        realTimeControl.level2 = startDialog.jProgressBarGreen.getValue();
        realTimeControl.level3 = startDialog.jProgressBarBlue.getValue();

        // The colour is sent only when the device is connected; otherwise it is just kept in
        // realTimeControl.
        if (DeviceConnector.isConnected()) {
            SerialState.terminal.setRgb(
                    realTimeControl.level1,
                    realTimeControl.level2,
                    realTimeControl.level3);
        }
    }

    /**
     * Klik na cerveny bar.
     */
    public final void onIntensityBarClick(MouseEvent event) {
        Log.logger.log(Level.INFO, "mouse position:" + event.getX());
        Log.logger.log(Level.INFO, "bar size:" + startDialog.jProgressBarRed.getWidth());
        // The logs show the X position and the width, but the level is computed from the Y
        // position and the bar height.
        updateBar(event.getY(), startDialog.jProgressBarRed);
    }

    /**
     * Klik na modry bar.
     */
    public final void onVolumeBarClick(MouseEvent event) {
        // Despite the method name, this click sets the blue bar, which becomes the third RGB
        // level.
        updateBar(event.getY(), startDialog.jProgressBarBlue);
    }

    /**
     * Klik na zelenavy bar.
     */
    public final void onBackgroundBarClick(MouseEvent event) {
        // This click sets the green bar, which becomes the second RGB level.
        updateBar(event.getY(), startDialog.jProgressBarGreen);
    }

    public final void onResult(boolean ok) {
    }

    /**
     * Zobrazeni portu ktery je zkouseny pro pripojeni.
     */
    public final void onPortTrying(String msg) {
        // Shows the port being tried during the device scan; startTest() later shows this same
        // text when no device is connected.
        startDialog.jLabelPCMMInfo.setText(msg);
    }
}
