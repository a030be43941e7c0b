/*
 * Static helper that reads an audio file's bytes through AudioSystem. Its test client writes those
 * bytes to a mono 16-bit line and then exits the JVM.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class StdAudio {

    // make constructor private so the class can't be instantiated
    private StdAudio() { }



    // reads all available bytes of an audio file
    private static byte[] readFileBytes(String filename) {
        // If getAudioInputStream fails, the error is printed and ais stays null, so the
        // ais.available() call below throws NullPointerException.
        AudioInputStream ais=null;
        File f = new File(filename);


        try {


            ais= AudioSystem.getAudioInputStream(f);


        } catch (UnsupportedAudioFileException e) {
            e.printStackTrace();
        }  catch (IOException e) {
            e.printStackTrace();
        }

        byte[] result = null;

        try{
            // The array is sized from available() and filled by a single read.
            result = new byte[ais.available()];
            ais.read(result);
        }catch(IOException Ex) {
            throw new RuntimeException("Could not read " + filename);
        }
        return result;
    }

    // test client
    public static void main(String[] args) {
        String filename="pokus.mp3";
        byte[] result = StdAudio.readFileBytes(filename);

        byte[] b;
        b = result;

        SourceDataLine line = null;
        // 44100 Hz mono, signed little-endian 16-bit, so 2 bytes per frame; write throws
        // IllegalArgumentException if the length is not a whole number of frames.
        AudioFormat format = new AudioFormat(44100.0F, 16, 1, true, false);
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);

        try {
            line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(format);
        }catch (Exception e) {
            Log.logger.log(Level.INFO, e.toString());
            // Exits with status 1 when no line can be obtained, and with status 0 after playback.
            System.exit(1);
        }

        line.start();

        line.write(b, 0, b.length);

        line.drain();


        line.close();
        System.exit(0);

    }

}
