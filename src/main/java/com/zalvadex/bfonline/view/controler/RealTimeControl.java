/*
 * Runs a modal real-time session dialog. It opens the serial terminal, shows an info pane, an exit
 * button and a disabled send-info button, and drives sound playback and light stimulation on the
 * serial device. start() records the program and start time, starts the upload thread, builds the
 * non-real-time sound chain and launches a SamplingThread. play() builds or reuses the real-time
 * chain instead. All playback paths share playSound, mixStream and the static SerialState player,
 * and setVolume and setIntensity act on whatever chain and device are current. release() and the
 * exit button stop playback and reset the device.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.view.panel.ImagePanel;
import com.zalvadex.avsstudio.view.panel.PanelBGImage;
import com.zalvadex.bfonline.view.swing.BfOnlinePanelMeter;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.DeviceConnector;
import com.zalvadex.serial.ScanListener;
import com.zalvadex.serial.SerialState;
import com.zalvadex.sound.stream.GenerateMix;
import com.zalvadex.sound.stream.GenerateMusic;
import com.zalvadex.sound.stream.GenerateSound3;
import com.zalvadex.sound.stream.GenerateSoundRealTime;
import com.zalvadex.sound.stream.LevelListener;
import com.zalvadex.sound.stream.Parametric;
import com.zalvadex.sound.stream.PcmBufferStream;
import com.zalvadex.sound.stream.SilentStream;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class RealTimeControl extends JDialog {
    /**
     * Upload queue thread. start() starts it, so start() may run only once per dialog, because a
     * Thread cannot be started twice.
     */
    Send2ServerBuffer serverBuffer = new Send2ServerBuffer(URLTools.getInstance());
    /**
     * intensity feeds setIntensity whenever playback starts, and the default 100 gives PWM 1.
     * maximalVolume is the level given to band 0 of the non-real-time mix.
     */
    public double intensity = 100, maximalVolume = 0.98;
    /**
     * Passed to startStimulus divided by 1000, so the default becomes 99999.999.
     */
    public double playbackDelay = 99999999;
    /**
     * Stream handed to playSound. Every startPlayback path replaces it, and setVolume casts it to
     * Parametric.
     */
    InputStream mixStream = null;
    public BfOnlinePanelMeter meter;
    private JFreeChart chart;
    RealTimeSample[] samples = new RealTimeSample[20000];
    int sampleCount = 0;
    int readIndex = 0;
    public long refreshInterval = 500;
    private boolean chartReady = false;
    ChartPanel chartPanel;
    private boolean meterReady = false;
    /**
     * Created on the first playback with fixed settings and reused by every later real-time chain.
     */
    private QSound qSound = null;
    PlaySound playSound = null;
    long startTime;
    /**
     * Kept between play() calls, so a second real-time start resets and reuses this generator
     * instead of building a new one.
     */
    private GenerateSoundRealTime realTimeSound = null;
    boolean aborted = false;
    /**
     * RGB levels sent to the terminal on each playback start, when a terminal exists.
     */
    public int level1 = 100;
    public int level2 = 100;
    public int level3 = 100;
    private SamplingThread updateThread;
    GenerateSound3 sound3Generator = null;
    private JButton sendInfoButton;
    JButton exitButton;
    private JTextPane infoPane;
    private JPanel sidePanel;
    private JPanel chartContainer;
    private JPanel buttonPanel;
    private JPanel bottomPanel;
    private JPanel checkPanel;
    JCheckBox refreshCheckBox;
    /**
     * Last PWM value sent, starting at 0. setIntensity yields at least 1 for values 1 to 100, so
     * the first such call always sends.
     */
    private int lastIntensityValue = 0;
    /**
     * When non-empty, every chain mixes a GenerateMusic built from this list with the generator.
     * Otherwise a SilentStream or the bare generator is used.
     */
    List musicList = new ArrayList();
    /**
     * Level for band 1 of the non-real-time chain. It must be set before start() through
     * setMaximalVolumeBackground, or it stays 0.0.
     */
    private double maximalVolumeBackground;

    /**
     * Builds the dialog with DISPOSE_ON_CLOSE, after the serial terminal is started with the
     * listener. The meter data is reset to 20 by 20 before the chart panel wraps the chart. The
     * chart panel and refresh check box are built but hidden at the end.
     */
    public RealTimeControl(Frame parent, boolean modal, ScanListener listener) {
        super(parent, true);
        SerialState.startTerminal(listener);
        ImagePanel imagePanel = new ImagePanel(new ImageIcon("bg4.jpg").getImage());
        chartContainer = new JPanel(new BorderLayout());
        new PanelBGImage();
        infoPane = new JTextPane();
        buttonPanel = new JPanel();
        bottomPanel = new JPanel(new BorderLayout());
        checkPanel = new JPanel();
        exitButton = new JButton();
        sendInfoButton = new JButton();
        sidePanel = new JPanel();
        refreshCheckBox = new JCheckBox();
        refreshCheckBox.setText(AppConfig.getMenuModel().lookup("noRefreshStressMetter"));
        refreshCheckBox.addActionListener(new RealTimeToggleListener(this));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        meter = new BfOnlinePanelMeter();
        chart = meter.createChart();
        meter.data.reset(20, 20);
        chartPanel = new ChartPanel(chart, true, true, true, false, true);
        chartPanel.setPreferredSize(new Dimension(300, 340));
        chartPanel.setMinimumSize(new Dimension(300, 340));
        sidePanel.add(infoPane);
        chartContainer.add(sidePanel, "West");
        chartContainer.add(chartPanel, "Center");
        infoPane.setOpaque(false);
        // A Swing component has only one parent, so this add moves infoPane out of sidePanel into
        // the image panel.
        imagePanel.add(infoPane);
        chartContainer.setBackground(null);
        sidePanel.setBackground(null);
        infoPane.setMaximumSize(new Dimension(270, 350));
        infoPane.setPreferredSize(new Dimension(270, 350));
        infoPane.setMinimumSize(new Dimension(270, 350));
        infoPane.setText("<html>\nInicializace mereni\n</html>");
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());
        buttonPanel.setLayout(new GridLayout());
        exitButton.setText(AppConfig.getMenuModel().lookup("Exit"));
        exitButton.addActionListener(new RealTimeActionListener(this));
        buttonPanel.add(exitButton);
        sendInfoButton.setText(AppConfig.getMenuModel().lookup("SendInfo"));
        sendInfoButton.addActionListener(new RealTimeNoopListener(this));
        sendInfoButton.setEnabled(false);
        buttonPanel.add(sendInfoButton);
        checkPanel.setLayout(new GridLayout(2, 1));
        checkPanel.add(refreshCheckBox);
        bottomPanel.add(buttonPanel, "South");
        bottomPanel.add(checkPanel, "Center");
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(imagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(bottomPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 302,
                        Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(imagePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)));
        // pack() lays out the group layout first. setSize then replaces the packed size with a
        // fixed 600 by 480, and the dialog is made non-resizable.
        pack();
        setSize(600, 480);
        setResizable(false);
        chartPanel.setRangeZoomable(false);
        chartPanel.setMaximumDrawWidth(300);
        chartPanel.setVisible(false);
        refreshCheckBox.setVisible(false);
        AppUtils.centerDialog(this, null);
    }

    public final void setInfo(String info) {
        infoPane.setText(info);
    }

    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
        super.repaint(tm, x, y, width, height);
    }

    /**
     * Shows the result text, resets the player and ends the JVM. playSound must already exist, so
     * call this only after playback has started.
     */
    public final void resetAndExit(String info) {
        new BfInfoCtrl().showResult(info);
        Log.logger.log(Level.INFO, "reset pcmm");
        playSound.player.reset();
        System.exit(0);
    }

    /**
     * Builds or reuses the sound chain and starts it. A real-time call with an existing chain
     * resets the kept generator. A real-time call without one builds a new GenerateSoundRealTime.
     * A non-real-time call builds GenerateSound3 over the meter data, wrapped in a PcmBufferStream
     * that is also published as SerialState.pcmPlayer. Every path then starts the stimulus and
     * sends PWM and RGB levels.
     */
    private void startPlayback(boolean isRealTime) {
        Log.logger.log(Level.INFO,
                "RTC- playSound");
        if (qSound == null) {
            qSound = new QSound(3, 3, 1,
                    0,
                    4, 0, 0);
        }
        if (playSound == null) {
            playSound = new PlaySound();
        }
        // Reuse path, reached only when play() runs again after a real-time chain exists. With no
        // music, the bare generator becomes the stream without a GenerateMix around it.
        if (mixStream != null && realTimeSound != null && isRealTime) {
            if (isRealTime) {
                realTimeSound.reset2();
                if (musicList.size() > 0) {
                    mixStream = new GenerateMix(realTimeSound,
                            new GenerateMusic(musicList,
                                    true));
                } else {
                    mixStream = realTimeSound;
                }
            }
        } else {
            if (isRealTime) {
                realTimeSound = new GenerateSoundRealTime(playSound,
                        0.99,
                        qSound);
                if (musicList.size() > 0) {
                    mixStream = new GenerateMix(realTimeSound,
                            new GenerateMusic(musicList,
                                    true));
                } else {
                    mixStream = new GenerateMix(realTimeSound, new SilentStream());
                }
                Log.logger.log(Level.INFO,
                        "QSOUND:" + qSound.pack());
                Log.logger.log(Level.INFO,
                        "GenerateSoundRealTime");
            } else {
                // The previous shared PCM player, if any, gets checkFiller before it is replaced.
                if (SerialState.pcmPlayer != null) {
                    SerialState.pcmPlayer.checkFiller();
                }
                sound3Generator = new GenerateSound3(meter.data, playSound,
                        getMaximalVolume());
                SerialState.pcmPlayer = new PcmBufferStream(sound3Generator);
                Log.logger.log(Level.INFO,
                        "new buffer");
                if (musicList.size() > 0) {
                    mixStream = new GenerateMix(SerialState.pcmPlayer,
                            new GenerateMusic(musicList,
                                    true));
                } else {
                    mixStream = new GenerateMix(SerialState.pcmPlayer,
                            new SilentStream());
                }
                Log.logger.log(Level.INFO,
                        "GenerateSound2 - start");
                Log.logger.log(Level.INFO,
                        "getMaximalVolumeBackground = " + maximalVolumeBackground);
                // Band 1 gets the background level and band 0 the maximal volume. If no background
                // level was set, band 1 is 0.0.
                setVolume(1, maximalVolumeBackground);
                setVolume(0, getMaximalVolume());
                Log.logger.log(Level.INFO,
                        "GenerateSound2 - set volume = " + getMaximalVolume());
            }
        }

        // Light stimulation is enabled only while the serial device is connected.
        playSound.stimActive = DeviceConnector.isConnected();
        Log.logger.log(Level.INFO, "isLight = " + playSound.stimActive);

        playSound.startStimulus(mixStream,
                playSound.stimActive, playbackDelay / 1000.0);
        // Sends PWM derived from the intensity field. setIntensity skips the send when the value
        // matches the last one sent.
        setIntensity((int) intensity);

        if (SerialState.terminal != null) {
            SerialState.terminal.setRgb(level1, level2, level3);
        }

        // In simulation (start argument issim) playback is built and started, then stopped at
        // once: the sampling thread reads the stream itself, ten times faster.
        if (AppConfig.hideWarnings) {
            playSound.stopStimulus();
        }
    }

    /**
     * playSound is created in startPlayback, so this requires that playback was started at least
     * once.
     */
    public final void stopSound() {
        playSound.stopStimulus();
    }

    public final boolean isPlaying() {
        if (playSound == null) {
            return false;
        }
        // Status 2 is the only value counted as playing, and play() uses the same test.
        if (playSound.player.getStatus() == 2) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing while the player reports status 2. Otherwise it starts the real-time chain and,
     * when the mix stream is a LevelListener, sends it level 10.0.
     */
    public final void play() {
        if (playSound != null && playSound.player.getStatus() == 2) {
            return;
        }
        startPlayback(true);
        if (mixStream instanceof LevelListener) {
            ((LevelListener) mixStream).onLevel(10.0);
        }
    }

    /**
     * Stops playback when a player exists. Then, if the device is connected, it sends 'r' to the
     * terminal and blocks the calling thread for 100 ms. An interrupt during that wait only prints
     * the stack trace.
     */
    public final void release() {
        if (playSound != null && playSound.player != null) {
            playSound.stopStimulus();
        }

        if (DeviceConnector.isConnected()) {
            SerialState.terminal.sendChar('r');
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs RealTimeTestRunner on the Swing event thread.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new RealTimeTestRunner());
    }

    /**
     * Starts a measured session: sets the program title on the meter data, stores the start time,
     * starts the upload thread, builds the non-real-time chain and launches the sampling thread.
     * serverBuffer is started here, so a second call throws IllegalThreadStateException.
     */
    public final void start(String title, long start) {
        meter.data.setProgram(title);
        startTime = start;
        serverBuffer.start();

        startPlayback(false);

        // SamplingThread receives this dialog only after startPlayback has set playSound and
        // mixStream.
        updateThread = new SamplingThread(this);
        updateThread.start();

    }

    /**
     * layer selects a band of the Parametric mix; startPlayback uses 0 for the generated sound and
     * 1 for the background. Before any playback mixStream is null and the call does nothing. A
     * stream that is not Parametric throws ClassCastException.
     */
    public final void setVolume(int layer, double volume) {
        if (mixStream != null) {
            ((Parametric) mixStream).setBand(layer, volume);
        }
    }

    /**
     * Maps a percentage to an inverted PWM value and sends it only when the device is connected
     * and the value has changed. The math is integer. Value 50 gives 10000/51 = 196, minus 100 is
     * 96, so PWM 927. Value 91 gives 1000 - 100 = 900, so PWM 123. From 93 up the raw value passes
     * 1022 and is capped, so PWM 1. Value 1 gives 0, so PWM 1023.
     */
    public final void setIntensity(int value) {
        if (DeviceConnector.isConnected()) {
            int pwm = 10000 / (101 - value) - 100;
            if (pwm > 1022) {
                pwm = 1022;
            }
            pwm = 1023 - pwm;
            if (lastIntensityValue != pwm) {
                Log.logger.log(Level.INFO,
                        "setIntensity:" + pwm);
                SerialState.setPwm(pwm);
                lastIntensityValue = pwm;
            }
        }
    }

    private double getMaximalVolume() {
        Log.logger.log(Level.INFO,
                "getMaximalVolume = " + maximalVolume);

        return maximalVolume;
    }

    /**
     * Affects playback only if called before start(), because band 1 is set only when the
     * non-real-time chain is built.
     */
    public final void setMaximalVolumeBackground(double maxVolBg) {
        maximalVolumeBackground = maxVolBg;
    }

    /**
     * Disables the button first so a second click cannot repeat the release, then sets aborted and
     * stops playback and the device.
     */
    void exitButtonActionPerformed(ActionEvent evt) {
        exitButton.setEnabled(false);
        aborted = true;
        release();
    }
}
