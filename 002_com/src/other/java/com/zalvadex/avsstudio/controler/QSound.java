/*
 * Holds one sound setting that packs into a single int. The int constructor unpacks the fields,
 * pack() rebuilds the int, and describe turns a packed value into a text label from the static
 * name tables. modulatedSample and squareSample map a phase to a gain factor scaled by the volume
 * level. The shared frequencies table is built on the first construction of any instance.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.view.swing.MusicList;
import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

public class QSound {

    public static String[] amplitudeNames = {"AM"};
    private int amplitude = 0;
    private int octave = 0;
    private int note = 0;
    private int mode = 0;
    private int extra = 0;
    private int modulation = 0;
    private int volume = 0;
    private int flag = 0;
    private int packed = 0;
    private int listIndex = 0;

    /**
     * Translated when the class loads; setModeNames replaces it with a new array holding the given
     * strings.
     */
    public static String[] modeNames = {AppConfig.getTranslator().translate("Silent"), AppConfig.getTranslator().translate("Tone"), AppConfig.getTranslator().translate("music")};

    public static void setModeNames(String... args) {
        modeNames = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            modeNames[i] = args[i];
        }
    }

    /**
     * Example: i = (1<<17)|(2<<9)|(3<<4)|9 unpacks to mode 1, volume 2, octave 3 and note 9, with
     * every other field 0.
     */
    public QSound(int i) {
        initTables();

        // bit layout: list(8) | mode(4) | modulation(2) | amplitude(2) | volume(4) | flag(1) | octave(4) | note(4)
        int j = i;
        // The mask keeps only the eight bits above bit 20, so the sign bit and bits 29 and up are
        // ignored and the result is always in the range 0 to 255.
        listIndex = j >> 21 & 0xff;
        mode = j >> 17 & 0xf;
        modulation = j >> 15 & 0x3;
        amplitude = j >> 13 & 0x3;
        volume = j >> 9 & 0xf;
        flag = j >> 8 & 0x1;
        octave = j >> 4 & 0xf;
        note = j & 0xf;
        packed = i;
    }

    public static String[] noteNames = {"c", "cis", "d", "dis", "e", "f", "fis", "g", "gis", "a", "ais", "h"};
    public static String[] levels = {"1", "2", "3", "4", "5"};
    public static String[] volumeNames = {"0", "0.2", "0.4", "0.6", "0.8", "1"};
    public static String[] modulationNames = {"Modulation", "Binaural", "Nothing"};

    public static String[] noiseNames = {"Noise"};
    /**
     * Computed from AppConfig.soundList at class load; describe rebuilds it on every call, so
     * later list changes show up there.
     */
    public static String[] listNames =
    new MusicList(AppConfig.soundList, false).getNames();
    
    /**
     * Indexed by volume, so only volumes 0 to 5 work in the sample methods; the 4-bit volume field
     * can decode to as much as 15, and those values throw ArrayIndexOutOfBoundsException.
     */
    private static double[] levelValues = {0d, 0.2d, 0.4d, 0.6d, 0.8d, 1d};

    /**
     * The obsolete parameters are ignored. volume1 is stored as amplitude, while volume is fixed
     * at 4 (level 0.8), mode at 1 and the list index at 0.
     */
    public QSound(int octave1, int note1, int obsolete2, int volume1, int obsolete3, int flag1, int obsolete4) {
        initTables();
        octave = octave1;
        note = note1;
        mode = 1;
        amplitude = volume1;
        volume = 4;
        flag = flag1;
        listIndex = 0;
    }

    /**
     * frequencies[i] = 440·2^(-(33-i)/12), one entry per name in noteNames: i=9 gives 440/4 = 110
     * and i=0 gives about 65.41. The null check makes sure it is built only once.
     */
    private static void initTables() {
        if (frequencies == null) {
            frequencies = new double[12];
            for (int i = 0; i < frequencies.length; i++) {
                frequencies[i] = 440 * Math.pow(2, -(33 - i) / 12.0);
            }
        }
    }
    public static double frequencies[];

    public final double modulatedSample(double d) {
        double d0 = 0.0;
        if (d < d0) {
            Log.logger.log(Level.INFO, "Zapornej cas:" + d);
        }
        // sin/2+0.5 lies between 0 and 1, so the result lies between 1-level and 1. At volume 5
        // (level 1) and d=π/2 it is 0. A negative d is only logged.
        d0 = 1.0 - levelValues[volume] * (Math.sin(d) / 2.0 + 0.5);

        return d0;
    }

    public final double squareSample(double d) {
        double d0 = 0.0;
        if (d < d0) {
            Log.logger.log(Level.INFO, "Zapornej cas:" + d);
        }
        // At level 0.6 the result is 0.4 wherever sin(d) ≥ 0 and 1 where it is negative.
        d0 = 1.0 - levelValues[volume] * (Math.sin(d) < 0.0 ? 0 : 1);

        return d0;
    }

    public static double sine(double d) {
        return Math.sin(d);
    }

    public static void main(String[] args) {
        QSound qs = new QSound(1);

        Log.logger.log(Level.INFO, "mnoo 48");
    }

    /**
     * Fields are added, not masked, so a value wider than its slot spills into the next one: note
     * 16 adds 1 to octave. Within their widths, the fields round-trip through the int constructor.
     */
    public final int pack() {
        int i = 0;
        i += (listIndex << 21);
        i += (mode << 17);
        i += (modulation << 15);
        i += (amplitude << 13);
        i += (volume << 9);

        i += (flag << 8);
        i += (octave << 4);
        i += note;

        packed = i;
        return i;
    }


    public final int getVolume() {
        return volume;
    }

    public final void setVolume(int level) {
        volume = level;
    }

    public final int getNote() {
        return note;
    }

    public final void setNote(int note1) {
        note = note1;
    }

    public final int getOctave() {
        return octave;
    }

    public final void setOctave(int octave1) {
        octave = octave1;
    }

    public final int getAmplitude() {
        return amplitude;
    }

    public final void setAmplitude(int amplitude1) {
        amplitude = amplitude1;
    }
    public final int getMode() {
        return mode;
    }

    public final void setMode(int mode1) {
        mode = mode1;
    }

    /**
     * Reads mode with three bits (0x7) where the constructor reads four, and never decodes flag.
     * Modes 1 and 3 add the modulation name, mode 1 also adds note name plus octave such as
     * noteNames[9]+"3", and modulation 0 adds amplitude and volume names. Mode 2 adds the list
     * name when the index is in range.
     */
    public static String describe(int i) {
        String s = "";
        int j = i;
        int listIndex1 = j >> 21 & 0xff;
        int mode1 = j >> 17 & 0x7;
        int modulation1 = j >> 15 & 0x3;
        int amplitude1 = j >> 13 & 0x3;
        int volume1 = j >> 9 & 0xf;
        int octave1 = j >> 4 & 0xf;
        int note1 = j & 0xf;

        listNames =
                new MusicList(AppConfig.soundList, false).getNames();


       Log.logger.log(Level.INFO, "list:" + AppConfig.soundList);

            // A mode past the end of modeNames starts the label empty instead of throwing.
            s = mode1 < modeNames.length ? modeNames[mode1] : "";
            // Indexing noteNames or amplitudeNames with a decoded value past the array
            // end throws; amplitudeNames holds only index 0.
            if(mode1 == 3 || mode1 == 1) {
                if(mode1 == 1)
                    s += ", "+noteNames[note1]+octave1;
                s += ", "+modulationNames[modulation1];
                if(modulation1 == 0) {
                    s += ", "+amplitudeNames[amplitude1];
                    s += ", "+volumeNames[volume1];
                }
            }
            else if(mode1 == 2 && listNames.length > listIndex1)
            {
                s = s+", "+listNames[listIndex1];
            }
        
        return s;
    }

    public final int getExtra() {
        return extra;
    }

    public final void setExtra(int extra1) {
        extra = extra1;
    }

    public final int getModulation() {
        return modulation;
    }

    public final void setModulation(int modulation1) {
        modulation = modulation1;
    }

    public final int getList() {
        return listIndex;
    }

    public final void setList(int listId) {
        listIndex = listId;
    }
}
