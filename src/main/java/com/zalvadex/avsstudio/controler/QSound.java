package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.view.swing.PlaylistModel;
import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

public class QSound {

    private int packedBits, lowNibble, lowestNibble, shape,
            modulation, channelMode, pitch, flag8, extraValue, typeBits;
    public static double[] frequencyTable;
    public static String[] noteNames = {"c", "cis", "d", "dis", "e", "f", "fis", "g", "gis", "a", "ais", "h"};
    public static String[] octaves = {"1", "2", "3", "4", "5"};
    public static String[] modeNames = {
        AppConfig.getMenuModel().lookup("Silent"),
        AppConfig.getMenuModel().lookup("Tone"),
        AppConfig.getMenuModel().lookup("music")
    };
    public static String[] amNames = {"AM"};
    public static String[] effectNames = new PlaylistModel(AppConfig.pendingFiles, false).getDisplayNames();
    private static double[] levels = {0, 0.2, 0.4, 0.6, 0.8, 1};
    public static String[] depthNames = {"0", "0.2", "0.4", "0.6", "0.8", "1"};
    public static String[] typeNames = {"Modulation", "Binaural", "Nothing"};
    public static String[] noiseNames = {"Noise"};

    public static void setModeNames(String... strings) {
        modeNames = new String[strings.length];
        for (int i = 0; i < strings.length; i++) {
            modeNames[i] = strings[i];
        }
    }

    public static void main(String[] args) {
        new QSound(1);
        Log.logger.log(Level.INFO, "mnoo 48");
    }

    public QSound(int channelMode, int note, int octave, int shape, int pitch, int flag8, int effect) {
        initFrequencies();
        this.lowNibble = channelMode;
        this.lowestNibble = note;
        this.shape = 1;
        this.modulation = shape;
        this.pitch = 4;
        this.flag8 = flag8;
        this.typeBits = 0;
    }

    public QSound(int pd) {
        initFrequencies();
        // unpacks the bit fields written by pack()
        setTypeBits(pd >> 21 & 0xff);
        setShape(pd >> 17 & 0xf);
        setChannelMode(pd >> 15 & 0x3);
        setModulation(pd >> 13 & 0x3);
        setPitch(pd >> 9 & 0xf);
        this.flag8 = pd >> 8 & 0x1;
        setLowNibble(pd >> 4 & 0xf);
        setLowestNibble(pd & 0xf);
        this.packedBits = pd;
    }

    private static void initFrequencies() {
        if (frequencyTable == null) {
            frequencyTable = new double[12];
            for (int octave = 0; octave < frequencyTable.length; octave++) {
                frequencyTable[octave] = 440 * Math.pow(2, -(33 - octave) / 12.0);
            }
        }
    }

    public final int pack() {
        packedBits = (typeBits << 21) + (this.shape << 17)
                + (this.channelMode << 15) + (this.modulation << 13)
                + (this.pitch << 9) + (this.flag8 << 8)
                + (lowNibble << 4) + lowestNibble;
        return packedBits;
    }

    public final double envelope(double time) {
        double d = 0;
        if (time < 0) {
            Log.logger.log(Level.INFO, "Zapornej cas:" + time);
        }
        return d = 1 - levels[pitch] * (Math.sin(time) / 2 + .5);
    }

    public final double gate(double time) {
        double d = 0;
        if (time < 0) {
            Log.logger.log(Level.INFO, "Zapornej cas:" + time);
        }
        return d = 1 - (levels[pitch] * ((Math.sin(time) < 0) ? 0 : 1));
    }

    public static double sine(double time) {
        return Math.sin(time);
    }

    /**
     * @return the pitch
     */
    public final int getPitch() {
        return pitch;
    }

    /**
     * @param pitch the pitch to set
     */
    public final void setPitch(int pitch) {
        this.pitch = pitch;
    }

    /**
     * @return the lowest nibble
     */
    public final int getLowestNibble() {
        return lowestNibble;
    }

    /**
     * @param amplitude the lowest nibble to set
     */
    public final void setLowestNibble(int amplitude) {
        this.lowestNibble = amplitude;
    }

    /**
     * @return the low nibble
     */
    public final int getLowNibble() {
        return lowNibble;
    }

    /**
     * @param carrier the low nibble to set
     */
    public final void setLowNibble(int carrier) {
        this.lowNibble = carrier;
    }

    /**
     * @return the modulation
     */
    public final int getModulation() {
        return modulation;
    }

    /**
     * @param hasFrequency the modulation to set
     */
    public final void setModulation(int hasFrequency) {
        this.modulation = hasFrequency;
    }

    /**
     * @return the shape
     */
    public final int getShape() {
        return shape;
    }

    /**
     * @param waveTable the shape to set
     */
    public final void setShape(int waveTable) {
        this.shape = waveTable;
    }

    public static String describe(int item) {
        int typeBits = item >> 21 & 0xff;
        int shape = item >> 17 & 0x7;
        int channelMode = (item >> 15 & 0x3);
        int modulation = item >> 13 & 0x3;
        int pitch = item >> 9 & 0xf;
        int noteNumber = item >> 4 & 0xf;
        int range = item & 0xf;

        effectNames = new PlaylistModel(AppConfig.pendingFiles, false).getDisplayNames();
        Log.logger.log(Level.INFO, "list:" + AppConfig.pendingFiles);
        // Shape 3 has no entry in modeNames and is described without a mode name.
        String description = shape < modeNames.length ? modeNames[shape] : "";
        if (shape == 3 || shape == 1) {
            description = (shape == 1) ? description + ", " + noteNames[range] + noteNumber : description;
            description += ", " + typeNames[channelMode];
            if (channelMode == 0) {
                description += ", " + amNames[modulation];
                description += ", " + depthNames[pitch];
            }
        } else if (shape == 2) {
            if (effectNames.length > typeBits) {
                description += ", " + effectNames[typeBits];
            }
        }
        return description;
    }

    /**
     * @return the extra value
     */
    public final int getExtraValue() {
        return extraValue;
    }

    /**
     * @param frequency the extra value to set
     */
    public final void setExtraValue(int frequency) {
        this.extraValue = frequency;
    }

    /**
     * @return the channel mode
     */
    public final int getChannelMode() {
        return channelMode;
    }

    /**
     * @param channel the channel mode to set
     */
    public final void setChannelMode(int channel) {
        this.channelMode = channel;
    }

    /**
     * @return the type bits
     */
    public final int getTypeBits() {
        return typeBits;
    }

    /**
     * @param valueOrIndex the type bits to set
     */
    public final void setTypeBits(int valueOrIndex) {
        this.typeBits = valueOrIndex;
    }
}
