/*
 * Records one mono take from a capture line into a WAVE file named in the constructor, and can
 * play it back. The constructor creates the file, builds the buttons and shows the dialog modally,
 * so it returns only once the dialog is hidden. startRecording opens a TargetDataLine and starts a
 * thread whose run method streams the line into the file; stopRecording closes the line, which
 * ends that stream. A one-second Swing timer calls actionPerformed, which counts seconds only
 * while timerRunning is true. Playback goes through a static AudioClip shared by all instances.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;

public class DialogRecorder extends JDialog
        implements ActionListener, Runnable {

    private AudioInputStream inputStream;
    private JLabel timeLabel;
    JButton recordButton;
    private File outputFile;
    private String fileName;
    private Color recordingColor = Color.red;
    private Color normalColor;
    private AudioFileFormat.Type fileType = AudioFileFormat.Type.WAVE;
    /**
     * Signed 16-bit mono PCM at 44100 Hz, big-endian; one frame is 2 bytes (16 bits × 1 channel),
     * so one second of sound takes 88200 bytes.
     */
    private AudioFormat audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
            44100.0F, 16, 1, 2, 44100.0F, true);
    private TargetDataLine targetLine;
    private Thread recordThread;
    Timer timer;
    /**
     * Read by actionPerformed; no code in this class sets it.
     */
    boolean timerRunning = false;
    int seconds = 0;
    /**
     * Static, so stopPlayback stops the clip last started by any instance; it is null until
     * playRecording runs.
     */
    private static AudioClip clip;

    public static void main(String args[]) {
        // Blocks inside the constructor until the modal dialog is hidden.
        new DialogRecorder("test.wav");
    }

    public DialogRecorder(String fileName) {
        this.fileName = fileName;
        // Each tick calls actionPerformed on this dialog; the timer is created here but not
        // started.
        timer = new Timer(1000, this);
        setTitle("Sound Recorder");
        setSize(250, 200);

        JPanel panel;
        new File(System.getProperty("user.dir"));
        panel = new JPanel(new GridLayout(0, 1));
        CompoundBorder compound =
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(5, 5, 5, 5),
                        BorderFactory.createRaisedBevelBorder());
        panel.setBorder(
                BorderFactory.createCompoundBorder(compound,
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // The output file is created up front; if that fails the dialog is not shown and stays
        // not closed, so nothing counts as recorded.
        outputFile = createOutputFile();
        // Returning here also leaves timeLabel and all three buttons null.
        if (outputFile == null) {
            Log.logger.log(Level.WARNING, "Cannot create file");
            return;
        }
        // Starts as a bare "0"; ticks later show the count with an " s" suffix.
        timeLabel = new JLabel("0", SwingConstants.CENTER);
        timeLabel.setFont(new Font("Courier", Font.BOLD, 28));
        // Kept so stopRecording can restore the colour after the red recording state.
        normalColor = timeLabel.getForeground();
        panel.add(timeLabel);

        // A JDialog content pane uses BorderLayout by default, so the panel added without a
        // constraint fills the centre.
        Container cp = getContentPane();
        cp.add(panel);

        recordButton = new JButton("RECORD");
        recordButton.setBorder(compound);
        recordButton.addActionListener(new RecorderRecordListener(this));
        cp.add(recordButton, BorderLayout.SOUTH);


        playButton = new JButton("PLAY");
        playButton.setBorder(compound);
        playButton.addActionListener(new RecorderPlayListener(this));
        cp.add(playButton, BorderLayout.NORTH);
        // Play and OK start disabled; no method in this class enables them.
        playButton.setEnabled(false);

        okButton = new JButton("OK");
        okButton.setBorder(compound);
        okButton.addActionListener(new RecorderOkListener(this));
        okButton.setEnabled(false);
        cp.add(okButton, BorderLayout.EAST);
        AppUtils.centerDialog(this, AppConfig.getMainFrame());
        // Setting modal before setVisible makes the call below block until the dialog is hidden.
        setModal(true);
        this.setVisible(true);

    }

    /**
     * Throws NullPointerException if no clip has been played yet.
     */
    protected static void stopPlayback() {
        clip.stop();
    }


    /**
     * Only a readable file yields a URL; anything else ends in the RuntimeException below.
     * AudioClip.play returns at once, so "playend" is logged while sound may still be playing.
     */
    protected final void playRecording() {
        Log.logger.log(Level.INFO, "playstart");

        String audioName = fileName;
        URL url = null;
        File playWav = null;

        try {
            playWav = new File(audioName);
            if (playWav.canRead()) {
                url = playWav.toURL();
            }

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        if (url == null) {
            throw new RuntimeException("audio " + audioName + " not found");
        }

        clip = Applet.newAudioClip(url);

        clip.play();

        Log.logger.log(Level.INFO, "playend");
    }

    /**
     * createNewFile leaves an existing file untouched, so an existing file is returned as is; null
     * comes back only when the path is not a regular file afterwards, such as a directory or a
     * failed create whose IOException was printed.
     */
    private File createOutputFile() {
        File soundFile = null;
        File file = new File(fileName);
        try {
            soundFile = file;
            file.createNewFile();
        } catch (IOException i) {
            i.printStackTrace();
        }
        if (!soundFile.isFile()) {
            Log.logger.log(Level.INFO, "File not created: " + soundFile.getName());
            return null;
        }
        return soundFile;
    }

    /**
     * A missing or unavailable line disables the record button and returns before any thread
     * starts, so stopRecording must not follow such a call.
     */
    public final void startRecording() {
        DataLine.Info info =
                new DataLine.Info(TargetDataLine.class, audioFormat);
        if (!AudioSystem.isLineSupported(info)) {
            Log.logger.log(Level.INFO, "Line not supported" + info);
            recordButton.setEnabled(false);

            return;
        }

        try {
            targetLine = (TargetDataLine) AudioSystem.getLine(info);
            // Opens with the line's own default buffer size, in the fixed format above.
            targetLine.open(audioFormat, targetLine.getBufferSize());
        } catch (LineUnavailableException ex) {
            Log.logger.log(Level.INFO, "Line not available" + ex);
            recordButton.setEnabled(false);

            return;
        }
        // A non-empty file means an earlier take; createOutputFile with the same name returns that
        // same file, and the label shows its name instead of the counter.
        if (outputFile.length() > 0) {
            outputFile = createOutputFile();
            timeLabel.setText("" + outputFile.getName());
        }
        timeLabel.setForeground(recordingColor);
        timeLabel.repaint();

        // Writing blocks until the line closes, so it runs on its own thread and keeps the event
        // thread free.
        recordThread = new Thread(this);
        recordThread.start();
    }

    /**
     * Needs a prior successful startRecording, since recordThread and targetLine are set only
     * there. Closing the line ends the stream that run is writing, which lets AudioSystem.write
     * return.
     */
    public final void stopRecording() {
        timeLabel.setForeground(normalColor);
        timeLabel.repaint();
        Log.logger.log(Level.INFO, "interrupt");
        recordThread.interrupt();
        targetLine.stop();
        targetLine.close();
    }

    @Override
    public void run() {
        // The stream is wrapped before the line starts, so capture and the blocking write begin
        // together.
        inputStream = new AudioInputStream(targetLine);
        targetLine.start();
        try {
            AudioSystem.write(inputStream, fileType, outputFile);
            inputStream.close();
        } catch (IOException ex) {
            Log.logger.log(Level.INFO, ex.toString());

            Log.logger.log(Level.INFO, "ex1");
            return;
        }
    }

    /**
     * Timer callback: each tick while timerRunning adds one, so after three ticks the label reads
     * "3 s"; ticks while not running change nothing.
     */
    @Override
    public void actionPerformed(ActionEvent ex) {
        if (timerRunning) {
            seconds++;
            timeLabel.setText(seconds + " s");
        }
    }

    JButton playButton;
    JButton okButton;
    /**
     * Public flag for callers; this class never sets it, so it stays false unless outside code
     * changes it.
     */
    public boolean closed = false;
}
