/*
 * Runs the main session-setup dialog. start loads the background sounds from bg.xml, the session
 * list from the server and the slider values from Config.config, then shows the dialog. startStop
 * checks the current state, downloads the chosen session into a RealTimeControl, hides this dialog
 * and shows the real-time window with the chosen length, intensity and volumes. That one
 * RealTimeControl is shared by the sample test, the slider handlers and the RGB bars, so start
 * must run before any handler fires. closing saves the sliders, sends 'r' to a connected device
 * and ends the JVM.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.interf.IBgList;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.market.ListSoundBackgroundModel;
import com.zalvadex.serial.IPcmmControl;
import com.zalvadex.serial.Pcmm;
import com.zalvadex.serial.PcmmConnectionManager;
import com.zalvadex.serial.SerialTerminal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;

import netbeans.sirius.dialog.BFStart;
import netbeans.sirius.dialog.InterfaceBFStart;

public class BfStartCtrl implements InterfaceBFStart, IBgList, IPcmmControl {

    private BFStart bfstart;
    public boolean isSuccess = false;
    private Color originColor;
    private RealTimeControl rtc;
    private MyComboBoxModel aModel;


    private ListSoundBackgroundModel lsbm;

    /**
     * Toggle state of the sample button; testInt flips it on every press.
     */
    private boolean isPlaing = false;

    public BfStartCtrl() {
    }


    /**
     * Created on the first download press and reused by later presses.
     */
    private SoundMarketCtrl sm = null;

    public void start() {
        bfstart = new BFStart(null, true, this, this);
        Config.parentFrame = bfstart;
        lsbm = new ListSoundBackgroundModel("bg.xml", true);
        bfstart.panelBgSound.jListSoundBackground.setModel(lsbm);
        // Index 0 is the no-background entry. startStop and testInt add a file only for an index
        // above 0, reading file index-1 from the model.
        bfstart.panelBgSound.jListSoundBackground.setSelectedIndex(0);
        bfstart.panelBgSound.jListSoundBackground.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jListFilesMouseClicked(evt);
            }

        });
        bfstart.jLabelChoiceSession.setText(Config.getSrb().getString("ChoiceSession"));
        bfstart.jLabelPCMMInfo.setText("");
        bfstart.jLabelIntensity.setText(Config.getSrb().getString("SetMaximIntensity"));
        bfstart.jLabelMaxLength.setText(Config.getSrb().getString("SetMaximLength"));
        bfstart.jLabelVolume.setText(Config.getSrb().getString("SetMaximVolume"));
        bfstart.jLabelVolumeBackground.setText(Config.getSrb().getString("BackgroundVolume"));
        bfstart.jLabelSoundBackground.setText(Config.getSrb().getString("SoundBackground"));
        bfstart.jRadioButtonCA.setText(Config.getSrb().getString("CAGlasses"));
        bfstart.jRadioButtonCC.setText(Config.getSrb().getString("CCGlasses"));
        bfstart.jRadioButtonRGB.setText(Config.getSrb().getString("RGBGlasses"));
        bfstart.jLabelRGB.setText(Config.getSrb().getString("RGBSettings"));
        bfstart.jTextArea1.setText(Config.getSrb().getString("BFStartHelp"));

        // init rtc
        rtc = new RealTimeControl(null, true, new ArrayList<>(), this);


        bfstart.addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                closing(e);
            }

        });

        Tools.centerDialog(bfstart, null);

        try {
            // Saved values are strings. If any value fails to parse, the catch sets intensity and
            // volume to 50, and the background slider keeps whatever it had before the failure.
            bfstart.jSliderIntensity.setValue(Integer.parseInt(Config.config.getProperty("intensity", "50")));
            bfstart.jSliderVolume.setValue(Integer.parseInt(Config.config.getProperty("volume", "50")));
            bfstart.jSliderVolume1.setValue(Integer.parseInt(Config.config.getProperty("volumeBackground", "50")));
        } catch (NumberFormatException e) {
            Log.logger.log(Level.INFO, "parseInt exception - volume, intensity");
            bfstart.jSliderIntensity.setValue(50);
            bfstart.jSliderVolume.setValue(50);
        }

        // The session list is fetched anew on each start, and the combo box indexes into it
        // directly.
        ListSessions sessions = URLTools.createSession().readList();

        aModel = new MyComboBoxModel(sessions);
        bfstart.jComboBoxSessions.setModel(aModel);

        bfstart.jTextFieldLength.setText("30");// default length 30min 
        bfstart.jTextFieldLength.setMinimumSize(new Dimension(60, 20));
        bfstart.jTextFieldLength.setMaximumSize(new Dimension(60, 20));
        bfstart.jTextFieldLength.setPreferredSize(new Dimension(60, 20));
        bfstart.jButtonTestIntesity.setText(Config.getSrb().getString("StartSample"));
        bfstart.setVisible(true);
    }

    protected void jListFilesMouseClicked(MouseEvent evt) {
    }

    /**
     * rtc is closed first, then the sliders are saved and the config stored. Store errors are
     * printed and do not stop the exit below.
     */
    protected void closing(WindowEvent e) {
        rtc.closing();

        try {
            updateConfig();

            Config.config.store(new FileOutputStream("config.properties"), "comments");


        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Sends 'r' to a connected device and pauses 100 ms, giving the send time before
        // System.exit ends the JVM.
        if (PcmmConnectionManager.isPCMMConnected()) {
            Pcmm.pcmm.sendChar('r');
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }

        Log.logger.log(Level.INFO, "close");

        // close
        bfstart.setVisible(false);

        // Ends the whole application, so cancel and a window close both quit the program rather
        // than just hiding this dialog.
        System.exit(0);
    }

    private void updateConfig() {
        Config.config.setProperty("intensity", String.valueOf(bfstart.jSliderIntensity.getValue()));
        Config.config.setProperty("volume", String.valueOf(bfstart.jSliderVolume.getValue()));
        Config.config.setProperty("volumeBackground", String.valueOf(bfstart.jSliderVolume1.getValue()));
    }

    public static void main(String[] args) {

        new BfStartCtrl().start();

    }


    public void cancel(ActionEvent e) {
        isSuccess = true;
        closing(null);
    }

    /**
     * The slider sets both the current and the maximal intensity to the same value.
     */
    public void changeIntensity(ChangeEvent e) {
        rtc.setIntensity(bfstart.jSliderIntensity.getValue());
        rtc.setMaximalIntenzity(bfstart.jSliderIntensity.getValue());
    }

    public void changePolarity(ChangeEvent e) {
    }

    public void changeVolume(ChangeEvent e) {
        // The value is divided by the slider's range, not by its maximum: on a 0 to 100 slider, 50
        // gives 50/100 = 0.5. Channel 0 is the main sound and channel 1 the background, as
        // VolumeBackground shows.
        rtc.setVolume(0, (double) bfstart.jSliderVolume.getValue() / (bfstart.jSliderVolume.getMaximum() - bfstart.jSliderVolume.getMinimum()));
        rtc.setMaximalVolume((double) bfstart.jSliderVolume.getValue() / (bfstart.jSliderVolume.getMaximum() - bfstart.jSliderVolume.getMinimum()));
    }

    public void VolumeBackground(ChangeEvent e) {
        rtc.setVolume(1, (double) bfstart.jSliderVolume1.getValue() / (bfstart.jSliderVolume1.getMaximum() - bfstart.jSliderVolume1.getMinimum()));
        rtc.setMaximalVolumeBackground((double) bfstart.jSliderVolume1.getValue() / (bfstart.jSliderVolume1.getMaximum() - bfstart.jSliderVolume1.getMinimum()));
    }


    /**
     * The background list is rebuilt and handed to rtc before the checks below, so even a rejected
     * press replaces rtc's background list.
     */
    public void startStop(ActionEvent e) {
        // test if another test start
        List list = new ArrayList<>();
        if (bfstart.panelBgSound.jListSoundBackground.getSelectedIndex() > 0) {
            list.add(lsbm.getFile(bfstart.panelBgSound.jListSoundBackground.getSelectedIndex() - 1));
        }
        Log.logger.log(Level.INFO, "selected background index:" + bfstart.panelBgSound.jListSoundBackground.getSelectedIndex());
        rtc.setBackgroundList(list);

        // Checks run in a fixed order: a run already playing, then the device (skipped in sim
        // mode), then a selected session. Each failed check returns before any control is
        // disabled.
        if (rtc.isPlaing()) {
            JOptionPane.showMessageDialog(bfstart, Config.getSrb().getString("testStillRunning"));
            return;
        }
        // The message reuses the device status text that the serial terminal reports through
        // setText.
        if (!Config.isSim && ((Pcmm.pcmm == null) || (!PcmmConnectionManager.isPCMMConnected()))) {
            JOptionPane.showMessageDialog(bfstart, bfstart.jLabelPCMMInfo.getText());
            return;
        }
        if (bfstart.jComboBoxSessions.getSelectedIndex() < 0) {
            return;
        }
        bfstart.jButtonStart.setEnabled(false);
        bfstart.jButtonCancel.setEnabled(false);
        // Controls are disabled before the session download so nothing can be pressed while the
        // data loads.
        bfstart.setEnabled(false);

        // get session data
        if (!Config.isSim) ;
        // The session entry at the combo's selected index supplies "file" for the download here
        // and "name" for startBF below.
        String fileName = (String) aModel.ls.sesList.get(bfstart.jComboBoxSessions.getSelectedIndex()).get("file");
        Log.logger.log(Level.INFO, "filename:" + fileName);
        // The song id of the selected background entry is sent as a string with the version and
        // build; the returned text is parsed into the online graph's data.
        rtc.onlineGraph.dataxy.setDataFromString(URLTools.createSession().readSession(fileName, Config.version, Config.getConfig().getProperty("build"), "" + lsbm.getSongId(bfstart.panelBgSound.jListSoundBackground.getSelectedIndex()), null));


        updateConfig();

        bfstart.setVisible(false);

        // Minutes become milliseconds: "30" gives 30*60*1000 = 1,800,000. Unparsable text falls
        // back to 20 minutes. The multiplication is done in int, so values above 35791 minutes
        // overflow before widening to long.
        long length = 20 * 60 * 1000;

        try {
            length = (Integer.parseInt(bfstart.jTextFieldLength.getText()) * 60 * 1000);
        } catch (Exception exp) {
            length = (20 * 60 * 1000);
        }
        rtc.startBF((String) aModel.ls.sesList.get(bfstart.jComboBoxSessions.getSelectedIndex()).get("name"), length);

        // Current slider values are pushed to rtc after startBF, using the same range-based volume
        // scaling as the change handlers.
        rtc.setIntensity(bfstart.jSliderIntensity.getValue());
        rtc.setMaximalIntenzity(bfstart.jSliderIntensity.getValue());
        rtc.setMaximalVolumeBackground((double) bfstart.jSliderVolume1.getValue() / (bfstart.jSliderVolume1.getMaximum() - bfstart.jSliderVolume1.getMinimum()));
        rtc.setMaximalVolume((double) bfstart.jSliderVolume.getValue() / (bfstart.jSliderVolume.getMaximum() - bfstart.jSliderVolume.getMinimum()));
        // setMaximalLengthMs gets the typed minutes in milliseconds; if parsing fails it is not
        // called at all, unlike the 20-minute fallback used for startBF.
        try {
            int length1 = 0;
            length1 = Integer.parseInt(bfstart.jTextFieldLength.getText());
            rtc.setMaximalLengthMs(1000 * 60 * length1);
        } catch (NumberFormatException ex) {
        }


        rtc.setVisible(true);
    }

    /**
     * While a sample plays, the start button stays disabled. Slider values are pushed to rtc both
     * before and after playSoundSample, so the playing sample gets the current intensity and
     * volume.
     */
    public void testInt(ActionEvent event) {
        if (!isPlaing) {
            isPlaing = true;
            bfstart.jButtonTestIntesity.setText(Config.getSrb().getString("StopSample"));
            bfstart.jButtonStart.setEnabled(false);
            List list = new ArrayList<>();
            if (bfstart.panelBgSound.jListSoundBackground.getSelectedIndex() > 0) {
                list.add(lsbm.getFile(bfstart.panelBgSound.jListSoundBackground.getSelectedIndex() - 1));
            }
            Log.logger.log(Level.INFO, "selected background index:" + bfstart.panelBgSound.jListSoundBackground.getSelectedIndex());
            rtc.setBackgroundList(list);
            changeIntensity(null);
            changeVolume(null);
            rtc.playSoundSample();
            changeIntensity(null);
            changeVolume(null);
        } else {
            isPlaing = false;
            bfstart.jButtonTestIntesity.setText(Config.getSrb().getString("StartSample"));
            bfstart.jButtonStart.setEnabled(true);
            rtc.stopSoundSample();
        }
    }

    public void errorReport(ActionEvent event) {

        // Opens the feedback dialog with the send-log checkbox pre-checked.
        new BfInfoCtrl(true).start();
    }

    public void buttonSearch(ActionEvent event) {
        // Replaces the shared Pcmm.pcmm with a new serial terminal that reports back through this
        // controller's IPcmmControl methods, such as setText.
        Pcmm.pcmm = new SerialTerminal(this);
        Pcmm.pcmm.start();
    }

    /**
     * The market window is created once and only re-shown afterwards. The background list is then
     * reloaded from bg.xml, so it reflects that file's contents after the market call returns.
     */
    public void buttonDownload(ActionEvent event) {
        if (sm == null) {
            sm = new SoundMarketCtrl();
            sm.start();
        } else {
            sm.setVisible(true);
        }
        lsbm = new ListSoundBackgroundModel("bg.xml", true);
        bfstart.panelBgSound.jListSoundBackground.setModel(lsbm);
        bfstart.panelBgSound.jListSoundBackground.updateUI();
        Log.logger.log(Level.INFO, "end download");
    }

    /**
     * Sets the bar from the clicked y position; values near the ends snap to 0 or 100.
     */
    void setPosition(int position, JProgressBar progressBar) {
        // The clicked y is measured from the top, so the top of the bar means 100. With height
        // 200, y 20 gives 100-10 = 90, y 190 gives 5 which snaps to 0, and y 5 gives 98 which
        // snaps to 100.
        int value = 100 - ((100 * position) / progressBar.getHeight());
        if (value > 93) value = 100;
        if (value < 8) value = 0;
        progressBar.setValue(value);
        // All three colours are re-read from their bars, not only the one clicked, and the triple
        // is sent to the device only when it is connected.
        rtc.red = bfstart.jProgressBarRed.getValue();
        rtc.green = bfstart.jProgressBarGreen.getValue();
        rtc.blue = bfstart.jProgressBarBlue.getValue();
        if (PcmmConnectionManager.isPCMMConnected())
            Pcmm.pcmm.setRgb(rtc.red, rtc.green, rtc.blue);

    }

    public void redBarProgressClick(MouseEvent event) {
        Log.logger.log(Level.INFO, "mouse position:" + event.getX());
        Log.logger.log(Level.INFO, "bar size:" + bfstart.jProgressBarRed.getWidth());
        setPosition(event.getY(), bfstart.jProgressBarRed);

    }

    public void blueBarProgressClick(MouseEvent event) {
        setPosition(event.getY(), bfstart.jProgressBarBlue);

    }

    public void greenBarProgressClick(MouseEvent event) {
        setPosition(event.getY(), bfstart.jProgressBarGreen);

    }


    @Override
    public void setTypeCA(ActionEvent event) {
        // Each glasses type sets a code in Config.isTypeOfGlasses and a separate "isca" property:
        // CA gives 0 and "1", CC gives 1 and "0", RGB gives 2 and "2".
        Config.isTypeOfGlasses = 0;
        Config.config.setProperty("isca", "1");
    }

    @Override
    public void setTypeCC(ActionEvent event) {
        Config.isTypeOfGlasses = 1;
        Config.config.setProperty("isca", "0");

    }

    @Override
    public void setTypeRGB(ActionEvent event) {
        Config.isTypeOfGlasses = 2;
        Config.config.setProperty("isca", "2");

    }

    @Override
    public void changePCMMState(boolean isOn) {
    }

    @Override
    public void setText(String text) {
        // The status text shown here is also what startStop displays when no device is connected.
        bfstart.jLabelPCMMInfo.setText(text);
    }
}
