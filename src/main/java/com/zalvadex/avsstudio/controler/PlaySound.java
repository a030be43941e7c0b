/*
 * Keeps one process-wide SourceDataLine in static fields, plus a per-instance Player for stimulus
 * streams. ensureLine and ensureOpen open the line only when none exists, through openLine, which
 * takes the first mixer offering a data source line and opens it with a fixed buffer. The start,
 * stop, drain, flush and query methods then act on that shared line, doing nothing or returning 0
 * or null when it is absent. playStream and main decode a file to 16-bit PCM and push it through
 * the line in 2048-byte chunks. The line field is volatile and its getter and setter are
 * synchronized, so every thread sees the current line.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;
import com.zalvadex.player.Player;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JOptionPane;

public class PlaySound {

    /**
     * Set by openLine and reset to null if opening fails.
     */
    private static Mixer mixer;

    /**
     * Names of the mixers with at least one DataLine source line, rebuilt on each openLine call.
     */
    private static String[] deviceNames = null;
    private static int bufferCount = 0;
    private static boolean muted = false;
    private static volatile byte[] pendingBytes = null;
    private static volatile SourceDataLine sourceLine = (SourceDataLine) null;
    private static volatile int frameCount = 0;
    public Player player;
    public boolean stimActive = false;
    private static PlaySound instance = null;

    /*ინიციალიზაცია */
    {
        IntensityTable it1 = new IntensityTable();
    }

    public static void main(String[] args) {
        String filename = "c:\\workspace\\JAVSEdit1.03\\bgsounds\\Soarer__North_Sea.mp3";
        AudioInputStream ais;
        AudioInputStream pcmStream;
        AudioFormat fmt;
        try {
            ais = AudioSystem.getAudioInputStream(new File(filename));
            fmt = ais.getFormat();
            // Example: for a stereo file, channels << 1 gives a 4-byte frame of signed
            // little-endian 16-bit PCM at the file's sample rate.
            fmt = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, fmt.getSampleRate(), 16, fmt.getChannels(), fmt.getChannels() << 1, fmt.getSampleRate(), false);
            pcmStream = AudioSystem.getAudioInputStream(fmt, ais);
            playStream(fmt, pcmStream);
            ais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the shared line if needed, plays ais through it and closes ais; if no line can be
     * opened it returns without reading.
     */
    private static void playStream(AudioFormat fmt, AudioInputStream ais) throws IOException {
        int readCount;
        byte[] buffer = new byte[2048];
        ensureLine(fmt);
        if (getSourceLine() != null) {
            getSourceLine().start();
            readCount = 0;
            // plays until the stream ends or 's' is typed on the console
            while (readCount != -1 && (System.in.available() <= 0 || System.in.read() != 's')) {
                readCount = ais.read(buffer, 0, buffer.length);
                if (readCount != -1) {
                    // write blocks until the line's buffer has room, which paces the loop to
                    // playback speed.
                    getSourceLine().write(buffer, 0, readCount);
                }
            }
            // Draining before stop lets the last chunk play; the line stays open for reuse.
            getSourceLine().drain();
            getSourceLine().stop();
            ais.close();
        }
    }

    public static void startPlayback() {
        // 44100 Hz, 16-bit, stereo, signed, little-endian, so 4 bytes per frame. If a line is
        // already open, ensureLine keeps it whatever its format.
        AudioFormat fmt = new AudioFormat(44100.0F, 16, 2, true, false);
        ensureLine(fmt);
        if (getSourceLine() != null) {
            getSourceLine().start();
        }
    }

    /**
     * Always false, so openLine creates instance once a line opens.
     */
    private static synchronized boolean isMuted() {
        return false;
    }

    /**
     * Always null, so getAvailable depends only on whether a line exists.
     */
    private static synchronized byte[] getPendingBytes() {
        return null;
    }

    /**
     * @param line the sourceLine to set
     */
    private static synchronized void setLine(SourceDataLine line) {
        sourceLine = line;
    }

    /**
     * @return the sourceLine
     */
    public static synchronized SourceDataLine getSourceLine() {
        return sourceLine;
    }

    /**
     * @return the soundEnabled flag
     */
    public static boolean isSoundEnabled() {
        return soundEnabled;
    }
    
    /**
     * Creates the Player on first use and reuses it afterwards; stimActive records the pcm flag
     * before the source, PCM mode and play are passed on to the Player.
     */
    public final void startStimulus(InputStream iis, boolean pcm, double ampl) {        
        stimActive = pcm;
        Log.logger.log(java.util.logging.Level.INFO, "startStim (step 1)");
        if (player == null) {
            player = new Player();
        }
        Log.logger.log(java.util.logging.Level.INFO, "1");
        player.setSource(iis, ampl);
        Log.logger.log(java.util.logging.Level.INFO, "2");
        player.setPcmmEnabled(pcm);
        Log.logger.log(java.util.logging.Level.INFO, "4");
        Log.logger.log(java.util.logging.Level.INFO, "5");
        player.play();
        Log.logger.log(java.util.logging.Level.INFO, "6");
    }

    /**
     * Needs startStimulus to have run first, since player stays null until then.
     */
    public final void stopStimulus() {
        player.pause();
    }
    
    public static void clear() {
    }

    /**
     * Lists the mixers that have data source lines and picks the first. It opens that mixer and a
     * SourceDataLine in audioFormat, stores the line through setLine and returns it, or returns
     * null after any failure.
     */
    private static SourceDataLine openLine(AudioFormat audioFormat, int bsize) {
        setLine(null);
        int i;
        List<String> names = new ArrayList<String>();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            boolean hasSourceLine = false;
            Mixer m = AudioSystem.getMixer(info);
            // Any DataLine.Info among the source lines counts, Clip lines included.
            for (Line.Info li : m.getSourceLineInfo()) {
                if (li instanceof DataLine.Info) {
                    hasSourceLine = true;
                }
            }
            if (hasSourceLine) {
                names.add(info.getName());
            }
        }
        deviceNames = new String[names.size()];
        names.toArray(deviceNames);
        HashMap<Line.Info, Mixer.Info> mappedText = new HashMap<Line.Info, Mixer.Info>();
        String mixerName = null;

        if (deviceNames.length > 0) {
            for (i = 0; i < deviceNames.length; i++) {
                Log.logger.log(java.util.logging.Level.INFO, "Dev[" + i + "] = " + deviceNames[i].toString());
            }
            // The first listed mixer is chosen; the linuxMode branch picks the same one.
            mixerName = deviceNames[0];
            if (AppConfig.linuxMode) {
                mixerName = deviceNames[0];
            }
        }

        if (mixerName != null) {

            javax.sound.sampled.Mixer.Info mixerInfo = null;
            // Only names were kept, so the mixers are scanned again; the first one with a matching
            // name and a data source line wins.
            for (Mixer.Info info : AudioSystem.getMixerInfo()) {
                boolean hasSourceLine = false;
                Mixer m = AudioSystem.getMixer(info);
                for (Line.Info li : m.getSourceLineInfo()) {
                    if (li instanceof DataLine.Info) {
                        hasSourceLine = true;
                    }
                }
                if (hasSourceLine && info.getName().equals(mixerName)) {
                    mixerInfo = info;
                    break;
                }
            }
            if (mixerInfo != null) {
                mixer = AudioSystem.getMixer(mixerInfo);
                try {
                    mixer.open();
                    // The size computed here, e.g. 4 × 44100 × 2 = 352800 for CD stereo, is
                    // replaced by a fixed 88200 bytes, and that fixed size is the one requested
                    // and opened.
                    int bufferFrameCount = (audioFormat.getFrameSize() * (int) audioFormat.getFrameRate()) * 2;
                    bufferFrameCount = 88200;
                    Log.logger.log(Level.INFO, "bufferSize=" + bufferFrameCount);

                    DataLine.Info info = new javax.sound.sampled.DataLine.Info(
                            SourceDataLine.class,
                            audioFormat,
                            bufferFrameCount);

                    if (mixer.isLineSupported(info)) {
                        setLine((SourceDataLine) mixer.getLine(info));
                    }
                    // If the mixer does not support the line, getSourceLine() is still null and
                    // this call throws NullPointerException; the catch logs it and clears both the
                    // line and the mixer.
                    getSourceLine().open(audioFormat, bufferFrameCount);
                } catch (Throwable e) {
                    Log.logger.log(Level.WARNING, e.getMessage());
                    setLine(null);
                    mixer = null;
                }
            }
        }
        if (getSourceLine() != null) {
            if (!isMuted()) {
                if (instance == null) {
                    instance = new PlaySound();
                }
            }
        }
        return getSourceLine();
    }    
    private static boolean soundEnabled = true;

    /**
     * Opens a line only when none exists, so a line that is already open keeps its format.
     */
    private static void ensureLine(AudioFormat audioFormat) {
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
        if (getSourceLine() == null) {
            openLine(audioFormat, 200000);
        }
        if (getSourceLine() != null) {
            return;
        }
        Log.logger.log(java.util.logging.Level.INFO, "static SourceDataLine getLine(AudioFormat audioFormat)");
        // When opening fails, a modal message dialog is shown and the caller continues with no
        // line, so callers must check getSourceLine().
        JOptionPane.showMessageDialog(null, "Nefunkcni zvuk");
    }

    public static void ensureOpen() {
        if (getSourceLine() == null) {
            AudioFormat audioFormat = new AudioFormat(44100.0F, 16, 2, true, false);
            ensureLine(audioFormat);
        }
    }

    /**
     * Line.stop keeps the queued data, so startSound resumes from where it stopped.
     */
    public static void stopSound() {
        soundEnabled = true;
        if (getSourceLine() != null) {
            getSourceLine().stop();
        }
    }

    public static void startSound() {
        soundEnabled = false;
        if (getSourceLine() != null) {
            getSourceLine().start();
        }
    }

    /**
     * Reports how many bytes can be written without blocking, or 0 when no line is open.
     */
    public static int getAvailable() {
        int available = 0;

        if (getSourceLine() != null && getPendingBytes() == null) {
            available = getSourceLine().available();
        }

        return available;
    }

    /**
     * Blocks until all queued data has played.
     */
    public static void drainLine() {
        if (getSourceLine() != null) {
            getSourceLine().drain();
        }
    }

    /**
     * Discards queued data without playing it.
     */
    public static void flushLine() {
        if (getSourceLine() != null) {
            getSourceLine().flush();
        }
    }

    public static int getBufferSize2() {
        if (getSourceLine() != null) {
            return getSourceLine().getBufferSize();
        }
        return 0;
    }

    public static FloatControl getControl2(FloatControl.Type fct) {
        if (getSourceLine() != null) {
            // getControl throws IllegalArgumentException when the line has no control of this
            // type.
            return (FloatControl) getSourceLine().getControl(fct);
        }
        return null;
    }
}
