/*
 * Runs the session start screen and drives a RealTimeControler from its controls. start() fills
 * the panel's labels, sliders, glasses radio buttons, background-sound list and session combo box
 * from Config and the server's session list, and creates the controller. The panel's handlers push
 * slider values into that controller. startStop loads the chosen session's data, starts it with a
 * length in milliseconds and swaps the frame's main panel to the controller's panel. start() must
 * run before any handler, because rtc, lsbm and aModel are assigned only there. closing saves the
 * slider values to config.properties, resets any connected device and exits the process.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.dialog.DialogUploadFirmware;
import com.zalvadex.avsstudio.view.interf.IBgList;
import com.zalvadex.bfonline.app.BFStartPanel;
import com.zalvadex.bfonline.app.BfMainFrame;
import com.zalvadex.bfonline.app.InterfaceBFStart;
import com.zalvadex.bfonline.app.RealTimeControler;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.flex.IFlex;
import com.zalvadex.flex.IFlexControl;
import com.zalvadex.market2.MarketControler;
import com.zalvadex.market2.NodeListElement;
import com.zalvadex.model.song.ListSongModel;
import com.zalvadex.urltools.URLTools;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;

/**
 * Passes itself to FlexManager as the IFlexControl for the device search started in buttonSearch.
 */
public class BfStartCtrl implements InterfaceBFStart, IBgList, IFlexControl {

    private BFStartPanel bfstart;
    /**
     * Set to true only by cancel, just before the process exits.
     */
    public boolean isSuccess = false;
    private RealTimeControler rtc;
    /**
     * Holds the sessions; startStop reads each entry's "name" and "file" by combo box index.
     */
    private MyComboBoxModel aModel;
    /**
     * Background-sound list model. List index 0 means no background track, and index i maps to
     * file i-1.
     */
    private ListSongModel lsbm;
    /**
     * Tells testInt whether its next press starts or stops the sound sample.
     */
    private boolean isPlaying = false;
    private BfMainFrame parentFrame;

    /**
     * Leaves bfstart unset, but start() and the handlers read bfstart, so they need the
     * two-argument constructor.
     */
    public BfStartCtrl(BfMainFrame parentFrame) {
        this.parentFrame = parentFrame;
    }

    public BfStartCtrl(BfMainFrame parentFrame, BFStartPanel bfstart) {
        this.parentFrame = parentFrame;
        this.bfstart = bfstart;
    }

    public void start() {
        // upgradeFw uses Config.parentFrame as the parent of its dialog.
        Config.parentFrame = bfstart;
        lsbm = new ListSongModel("bg.xml", true);
        bfstart.panelBgSound.jListSoundBackground.setModel(lsbm);
        // Index 0 is the no-background entry, so by default no background track is played.
        bfstart.panelBgSound.jListSoundBackground.setSelectedIndex(0);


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

        bfstart.jRadioButtonCA.setSelected(Config.isTypeOfGlasses(Config.GlassesType.CA));
        bfstart.jRadioButtonCC.setSelected(Config.isTypeOfGlasses(Config.GlassesType.CC));
        bfstart.jRadioButtonRGB.setSelected(Config.isTypeOfGlasses(Config.GlassesType.RGB));
        bfstart.jLabelRGB.setText(Config.getSrb().getString("RGBSettings"));
        bfstart.jTextArea1.setText(Config.getSrb().getString("BFStartHelp"));

        // Assigned before the sliders are set below, so any change handler that setValue fires
        // finds rtc ready.
        rtc = new RealTimeControler(parentFrame, true, new ArrayList(), this);

        try {
            // A missing property gives 50; an unparsable value such as "abc" goes to the catch.
            bfstart.jSliderIntensity.setValue(Integer.parseInt(Config.config.getProperty("intensity", "50")));
            bfstart.jSliderVolume.setValue(Integer.parseInt(Config.config.getProperty("volume", "50")));
            bfstart.jSliderVolume1.setValue(Integer.parseInt(Config.config.getProperty("volumeBackground", "50")));
        } catch (NumberFormatException e) {
            Log.logger.log(Level.INFO, "parseInt exception - volume, intensity");
            bfstart.jSliderIntensity.setValue(50);
            bfstart.jSliderVolume.setValue(50);
        }

        // Each name read here becomes an entry in ListSessions, which backs the combo box.
        String sList[] = URLTools.createSession().readList();


        ListSessions ls = new ListSessions(sList);
        aModel = new MyComboBoxModel(ls);

        bfstart.jComboBoxSessions.setModel(aModel);

        // Default session length is 30 minutes, which startStop converts to milliseconds.
        bfstart.jTextFieldLength.setText("30");
        bfstart.jTextFieldLength.setMinimumSize(new Dimension(60, 20));
        bfstart.jTextFieldLength.setMaximumSize(new Dimension(60, 20));
        bfstart.jTextFieldLength.setPreferredSize(new Dimension(60, 20));
        bfstart.jButtonTestIntesity.setText(Config.getSrb().getString("StartSample"));
    }

    /**
     * Order matters: playback stops first, then settings are saved, then the device is reset, and
     * only then does the process exit.
     */
    protected void closing(WindowEvent e) {

        rtc.closing();

        try {
            updateConfig();
            // A failed write is only printed, and shutdown continues.
            Config.config.store(new FileOutputStream(Config.getHomePath() + "config.properties"), "comments");
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        IFlex f = FlexManager.getFlex();
        if (f != null) {
            f.reset();
            try {
                // Gives the reset 100 ms before System.exit ends the process.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        Log.logger.log(Level.INFO, "close");
        bfstart.setVisible(false);
        System.exit(0);
    }

    /**
     * Copies the three slider values into Config.config as strings. startStop calls it before
     * starting, and closing calls it before the properties are stored.
     */
    private void updateConfig() {
        Config.config.setProperty("intensity", String.valueOf(bfstart.jSliderIntensity.getValue()));
        Config.config.setProperty("volume", String.valueOf(bfstart.jSliderVolume.getValue()));
        Config.config.setProperty("volumeBackground", String.valueOf(bfstart.jSliderVolume1.getValue()));
    }

    public static void main(String[] args) {
        // Prints the string with every period removed, the same change setText makes to its key:
        // "Serach..." prints "Serach".
        System.out.println("Serach...".replaceAll("\\.", ""));
    }

    @Override
    public void cancel(ActionEvent evt) {
        this.isSuccess = true;
        // closing ignores its event argument, so null is passed.
        closing(null);
    }

    @Override
    public void changeIntensity(ChangeEvent evt) {
        // The raw slider value serves as both the current and the maximal intensity.
        rtc.setIntensity(bfstart.jSliderIntensity.getValue());
        rtc.setMaximalIntenzity(bfstart.jSliderIntensity.getValue());
    }

    @Override
    public void changeVolume(ChangeEvent evt) {
        // Channel 0 is the main sound. The value is the slider position divided by its range: 50
        // on a 0..100 slider gives 0.5.
        rtc.setVolume(0, (((double) bfstart.jSliderVolume.getValue()) / (bfstart.jSliderVolume.getMaximum() - bfstart.jSliderVolume.getMinimum())));
        rtc.setMaximalVolume(((double) bfstart.jSliderVolume.getValue()) / (bfstart.jSliderVolume.getMaximum() - bfstart.jSliderVolume.getMinimum()));
    }

    @Override
    public void VolumeBackground(ChangeEvent evt) {
        // Channel 1 carries the background track, scaled the same way as the main volume.
        rtc.setVolume(1, (((double) bfstart.jSliderVolume1.getValue()) / (bfstart.jSliderVolume1.getMaximum() - bfstart.jSliderVolume1.getMinimum())));
        rtc.setMaximalVolumeBackground(((double) bfstart.jSliderVolume1.getValue()) / (bfstart.jSliderVolume1.getMaximum() - bfstart.jSliderVolume1.getMinimum()));
    }

    @Override
    public void startStop(ActionEvent event) {


        // Holds at most one background file.
        List backlist = new ArrayList();

        int backtrackIndex = bfstart.panelBgSound.jListSoundBackground.getSelectedIndex();

        // Index 0 adds nothing. Index 3 adds lsbm.getFile(2).
        if (backtrackIndex > 0) {
            backlist.add(lsbm.getFile(bfstart.panelBgSound.jListSoundBackground.getSelectedIndex() - 1));
        }
        Log.logger.log(Level.INFO, "selected background index:" + backtrackIndex);

        rtc.setBackgroundList(backlist);

        // While a run is playing, only the background list is updated and the new start is
        // refused.
        if (rtc.isPlaing()) {
            JOptionPane.showMessageDialog(bfstart, Config.getSrb().getString("testStillRunning"));
            return;
        }

        // Simulation mode needs no device. Otherwise the current device-status label text is shown
        // as the message.
        if (!Config.isSim) {
            if (FlexManager.getFlex() == null) {
                JOptionPane.showMessageDialog(bfstart, bfstart.jLabelPCMMInfo.getText());
                return;
            }
        }

        // With no session selected, this returns before any button is disabled.
        if (bfstart.jComboBoxSessions.getSelectedIndex() < 0) {
            return;
        }
        bfstart.jButtonStart.setEnabled(false);
        bfstart.jButtonCancel.setEnabled(false);


        // The whole start panel is disabled while the session loads.
        bfstart.setEnabled(false);
        
        if(!Config.isSim){
        }

        String filename = (String) aModel.ls.sesList.get(bfstart.jComboBoxSessions.getSelectedIndex()).get("file");
        Log.logger.log(Level.INFO, "filename:" + filename);
        // The song id comes from the list index itself, not from index-1 as the file does.
        String idList = "" + lsbm.getSongId(backtrackIndex);
        String buildLabel = Config.getConfig().getProperty("build");
        // Fetches the session text for this file, app version, build and song id, and parses it
        // into the online graph's data.
        String sessionForDemo = URLTools.createSession().readSession(filename, Config.version, buildLabel, idList, null);
        rtc.getOnlineGraph().dataxy.setDataFromString(sessionForDemo);

        updateConfig();

        // 60000 ms per minute. "30" gives 1,800,000 ms. Unparsable text gives 20 minutes,
        // 1,200,000 ms. The product is computed in int and overflows past 35791 minutes.
        int minute = 1000 * 60;
        long length = -1;

        try {
            length = minute * Integer.parseInt(bfstart.jTextFieldLength.getText());
        } catch (Exception e) {
            length = minute * 20;
        }

        // The selected entry's "name" labels the run, and the length is in milliseconds.
        rtc.startBF((String) aModel.ls.sesList.get(bfstart.jComboBoxSessions.getSelectedIndex()).get("name"), length);


        // The maxima are applied after startBF, from the current slider positions.
        rtc.setIntensity(bfstart.jSliderIntensity.getValue());
        rtc.setMaximalIntenzity(bfstart.jSliderIntensity.getValue());
        rtc.setMaximalVolumeBackground(((double) bfstart.jSliderVolume1.getValue()) / (bfstart.jSliderVolume1.getMaximum() - bfstart.jSliderVolume1.getMinimum()));
        rtc.setMaximalVolume(((double) bfstart.jSliderVolume.getValue()) / (bfstart.jSliderVolume.getMaximum() - bfstart.jSliderVolume.getMinimum()));

        try {
            // Parses the length again. If that fails, no maximal length is set, although startBF
            // already received 20 minutes.
            int minutes = Integer.parseInt(bfstart.jTextFieldLength.getText());
            int milis = minutes * 1000 * 60;
            rtc.setMaximalLengthMs(milis);
        } catch (NumberFormatException e) {
        }

        // Replaces the start screen with the controller's live panel.
        parentFrame.setMainPanel(rtc.getPanel());
    }

    @Override
    public void testInt(ActionEvent event) {
        // The first press plays the sample and blocks Start; the second press stops it and enables
        // Start again.
        if (!isPlaying) {
            isPlaying = true;
            bfstart.jButtonTestIntesity.setText(Config.getSrb().getString("StopSample"));

            bfstart.jButtonStart.setEnabled(false);

            List backlist = new ArrayList();

            // Uses the same index-1 mapping as startStop.
            if (bfstart.panelBgSound.jListSoundBackground.getSelectedIndex() > 0) {
                backlist.add(lsbm.getFile(bfstart.panelBgSound.jListSoundBackground.getSelectedIndex() - 1));
            }
            Log.logger.log(Level.INFO, "selected background index:" + bfstart.panelBgSound.jListSoundBackground.getSelectedIndex());

            rtc.setBackgroundList(backlist);


            // Intensity and main volume are applied both before and after playSoundSample; the
            // background volume is not applied here.
            changeIntensity(null);
            changeVolume(null);


            rtc.playSoundSample();



            changeIntensity(null);
            changeVolume(null);
        } else {
            isPlaying = false;
            bfstart.jButtonTestIntesity.setText(Config.getSrb().getString("StartSample"));
            bfstart.jButtonStart.setEnabled(true);
            rtc.stopSoundSample();
        }
    }

    @Override
    public void errorReport(ActionEvent event) {
        // Opens the info controller, passing true and the main frame.
        BfInfoCtrl ic = new BfInfoCtrl(true, parentFrame);
        ic.start();

    }

    @Override
    public void buttonSearch(ActionEvent e) {

        // Searches for the device on another thread with Config.flexVersion. This object gets
        // callbacks such as changePCMMState and setText.
        FlexManager.getInstance().findFlexInThread(this, Config.flexVersion);
    }

    @Override
    public void buttonDownload(ActionEvent e) {
        Log.logger.log(Level.INFO, "button download click");
        MarketControler mc = MarketControler.getInstance();
        mc.show();

        Log.logger.log(Level.INFO, "mc closed");

        NodeListElement n = mc.getSelectedNode();

        if (n != null) {
            Log.logger.log(Level.INFO, "selected: " + n.getFileName());
            // Any element that is not a "session" becomes the single added background file. The
            // model is rebuilt from bg.xml, which drops any file added earlier.
            if (!n.getElementType().equals("session")) {

                lsbm = new ListSongModel("bg.xml", true);
                lsbm.addFile(new File(n.getFileName()), n.title2, n.getId());
                bfstart.panelBgSound.jListSoundBackground.setModel(lsbm);
                // Makes the list redraw with the new model.
                bfstart.panelBgSound.jListSoundBackground.updateUI();
                Log.logger.log(Level.INFO, "end download");
            }
        }
    }

    /**
     * y counts down from the top of the bar. Height 200 and y 50 give 100 - 25 = 75. Values above
     * 93 snap to 100, and values below 8, including negatives from y beyond the height, snap to 0.
     */
    void setPosition(int y, JProgressBar jpb) {
        int val = 100 - (y * 100 / jpb.getHeight());

        if (val > 93) {
            val = 100;
        }
        if (val < 8) {
            val = 0;
        }
        jpb.setValue(val);

        // All three bars are read, not only the clicked one, so the colour sent always combines
        // the current red, green and blue values.
        rtc.red = bfstart.jProgressBarRed.getValue();
        rtc.green = bfstart.jProgressBarGreen.getValue();
        rtc.blue = bfstart.jProgressBarBlue.getValue();


        IFlex flex = FlexManager.getFlex();
        if (flex != null) {
            flex.setRgb(rtc.red, rtc.green, rtc.blue);
        }
    }

    @Override
    public void redBarProgressClick(MouseEvent e) {
        // Logs the x coordinate, but the bar value is computed from y.
        Log.logger.log(Level.INFO, "mouse position:" + e.getX());
        Log.logger.log(Level.INFO, "bar size:" + bfstart.jProgressBarRed.getWidth());
        setPosition(e.getY(), bfstart.jProgressBarRed);

    }

    @Override
    public void blueBarProgressClick(MouseEvent e) {
        setPosition(e.getY(), bfstart.jProgressBarBlue);
    }

    @Override
    public void greenBarProgressClick(MouseEvent e) {
        setPosition(e.getY(), bfstart.jProgressBarGreen);
    }

    @Override
    public void setTypeCA(ActionEvent e) {
        Config.setTypeOfGlasses(Config.GlassesType.CA);
    }

    @Override
    public void setTypeCC(ActionEvent e) {
        Config.setTypeOfGlasses(Config.GlassesType.CC);
    }

    @Override
    public void setTypeRGB(ActionEvent e) {
        Config.setTypeOfGlasses(Config.GlassesType.RGB);
    }

    @Override
    public void changePolarity(ChangeEvent evt) {
    }

    public void changePCMMState(boolean searchState) {
        // true means a device is connected: Search is disabled, and the glasses radios are shown
        // only when the controller reports version 1.
        if (searchState) {
            bfstart.jLabelPCMMInfo.setText(Config.getSrb().getString("GlassesConnected"));
            bfstart.jButtonSearch.setEnabled(false);

            if (rtc.getVersion() == 1) {
                bfstart.jRadioButtonCA.setVisible(true);
                bfstart.jRadioButtonCC.setVisible(true);
                bfstart.jRadioButtonRGB.setVisible(true);
            }
            IFlex flex = FlexManager.getFlex();
            
        } else {
            // Not connected: the glasses radios are hidden and Search is enabled again.
            bfstart.jRadioButtonCA.setVisible(false);
            bfstart.jRadioButtonCC.setVisible(false);
            bfstart.jRadioButtonRGB.setVisible(false);


            bfstart.jLabelPCMMInfo.setText(Config.getSrb().getString("GlassesNotConnected"));
            bfstart.jButtonSearch.setEnabled(true);
        }
    }

    public void upgradeFirmware() {
    }

    public void setText(String searchInfo) {
        
        
        Log.logger.log(Level.INFO, "searchInfo.substring(0, searchInfo.indexOf('.')))" + searchInfo);

        // The text with all periods removed is the resource key: "Serach..." looks up "Serach".
        bfstart.jLabelPCMMInfo.setText(Config.getSrb().getString(searchInfo.replaceAll("\\.", "")));


        
    }

    public void upgradeFw() {

        // Index 0 is Yes and index 1 is No; No is preselected.
        Object[] options = {Config.getSrb().getString("Yes"), Config.getSrb().getString("No")};
        int n = JOptionPane.showOptionDialog(Config.parentFrame,
                Config.getSrb().getString("newVersionFirmware"),
                Config.getSrb().getString("newVersionFirmware"),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[1]);

        // Index 1 is the "No" option. Closing the dialog returns -1, which is a refusal too.
        if (n == 1 || n == JOptionPane.CLOSED_OPTION) {
            return;
        }

        // The dialog is non-modal, so it is shown and centred before the firmware upload runs on
        // this thread.
        DialogUploadFirmware uf = new DialogUploadFirmware(null);
        uf.initComponents();
        uf.setModal(false);
        uf.pack();
        uf.setVisible(true);
        Tools.centerDialog(uf, null);

        uf.jLabelInfo2.setText("Nahravam...");

        // The upgrade runs synchronously; the dialog is hidden when it returns.
        FlexManager.getFlex().upgradeFirmware();

        uf.jLabelInfo2.setText("Hotovo");
        uf.setVisible(false);




    }
}
