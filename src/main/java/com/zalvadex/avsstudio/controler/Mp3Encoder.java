/*
 * Encodes shared PCM audio to MP3 on a background thread, reading its input from and writing its
 * result to static fields of GenerateMp3Stream, so those fields must be set before the thread
 * starts. The raw source is wrapped as CD-quality PCM and converted to the MP3 encoding. If that
 * conversion throws, the audio is saved as a WAV file, passed to the external lame command, and
 * the WAV is removed. The progress window is hidden when encoding ends or fails.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.tritonus.share.sampled.AudioFileTypes;
import org.tritonus.share.sampled.Encodings;

/**
 * Encode MP3
 *
 *
 */
public final class Mp3Encoder extends Thread {

    @Override
    public final void run() {
        // Set to 1 only when the WAV fallback is taken; it later triggers the lame and rm steps.
        int deleteWave = 0;


        try {
            // 44.1 kHz, 16-bit, two channels, signed, little-endian; this must match the raw bytes
            // in the source.
            AudioFormat audioFormat =
                    new AudioFormat(
                    44100.0F,
                    16,
                    2,
                    true,
                    false);

            // Without a progress window there is no cancel button, so the thread cannot be stopped
            // from the UI.
            if (GenerateMp3Stream.progress != null) {
                GenerateMp3Stream.progress.getCancelButton().addActionListener(new StopListener(this));
            }

            // The catch below replaces this with WAVE when the fallback is used.
            GenerateMp3Stream.outputType = GenerateMp3Stream.mp3Type;

            // The stream length is counted in sample frames, not bytes.
            GenerateMp3Stream.encodedStream = new AudioInputStream(
                    GenerateMp3Stream.source,
                    audioFormat,
                    GenerateMp3Stream.sampleCount);


            try {
                GenerateMp3Stream.encodedStream = GenerateMp3Stream.convertToEncoding(GenerateMp3Stream.encodedStream, GenerateMp3Stream.mp3Encoding);

            } catch (Exception exc) {
                // MP3 codec not present - lets save Wav
                GenerateMp3Stream.encodedStream = GenerateMp3Stream.convertToEncoding(GenerateMp3Stream.encodedStream, Encodings.getEncoding("PCM_SIGNED"));
                GenerateMp3Stream.outputType = AudioFileTypes.getType("WAVE", "wav");
                // For example, "song" becomes "song.wav", and any older file with that name is
                // deleted first.
                GenerateMp3Stream.outputPath = GenerateMp3Stream.outputPath + ".wav";
                File deleteFile = new File(GenerateMp3Stream.outputPath);
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
                deleteWave = 1;
                Log.logger.log(Level.INFO, "wave crete - call lame");
            }

            File file = GenerateMp3Stream.createFile(GenerateMp3Stream.outputPath);
            // AudioSystem.write returns the number of bytes written, which is stored in result.
            GenerateMp3Stream.result = AudioSystem.write(GenerateMp3Stream.encodedStream, GenerateMp3Stream.outputType, file);

            if (deleteWave == 1) {

                // The lame output path is the WAV path cut at its last dot, so "song.wav" is
                // encoded to "song".
                Runtime rtime = Runtime.getRuntime();
                // file names are passed as separate arguments, not through a shell
                AppUtils.runCommand(rtime, new String[]{"lame",
                            GenerateMp3Stream.outputPath,
                            GenerateMp3Stream.outputPath.substring(0, GenerateMp3Stream.outputPath.lastIndexOf("."))});
                // delete tmp file
                AppUtils.runCommand(rtime, new String[]{"rm",
                            GenerateMp3Stream.outputPath});
            }

            // Stop progress window
            if (GenerateMp3Stream.progress != null) {
                GenerateMp3Stream.progress.setVisible(false);
            }
            Log.logger.log(Level.INFO, "******* " + GenerateMp3Stream.result);
        } catch (Exception exc) {
            exc.printStackTrace();
            // a failed run counts as not finished and closes the progress window
            if (GenerateMp3Stream.progress != null) {
                // setFinished(false) lets the progress window tell a failure apart from a
                // successful run.
                GenerateMp3Stream.progress.setFinished(false);
                GenerateMp3Stream.progress.setVisible(false);
            }
        }
    }
}
