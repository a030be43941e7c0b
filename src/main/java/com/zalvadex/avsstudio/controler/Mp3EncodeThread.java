/*
 * Runs on its own thread to write the PCM samples held in GenerateMp3Stream's static fields to an
 * MP3 file, then closes the progress dialog. It reads its inputs (source, sampleCount, mp3Type,
 * mp3Encoding, outputPath, progress) from those statics and writes encodedStream, outputType and
 * result back into them, so the inputs must be set before start and the outputs only mean
 * something once run has ended. If conversion to the MP3 encoding throws, it writes a WAV file
 * instead, runs the external lame command on it and removes the WAV. In every case the dialog is
 * told whether the run finished and is hidden on the event thread.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.SwingUtilities;

import org.tritonus.share.sampled.AudioFileTypes;
import org.tritonus.share.sampled.Encodings;

public final class Mp3EncodeThread extends Thread {

    /**
     * Only read in this class, to decide what the dialog is told at the end; it is protected, so
     * code in this package, such as the cancel listener handed this thread, can set it.
     */
    protected boolean aborted = false;

    @Override
    public final void run() {
        try {
            boolean isNotMp3 = false;
            // The layout the raw source bytes are taken to have: 44.1 kHz, 16-bit, two channels,
            // signed, little-endian.
            final AudioFormat format = new AudioFormat(44100.0F, 16, 2, true, false);

            if (GenerateMp3Stream.progress != null) {
                // Registered before the slow write starts, so a cancel pressed during encoding
                // reaches this thread.
                GenerateMp3Stream.progress.getCancelButton().addActionListener(new CancelListener(this));
            }
            GenerateMp3Stream.outputType = GenerateMp3Stream.mp3Type;    // requested output audio type
            // The third argument is the stream length in sample frames, so sampleCount bounds how
            // much of source is read.
            GenerateMp3Stream.encodedStream = new AudioInputStream(GenerateMp3Stream.source, format, GenerateMp3Stream.sampleCount);

            try {
                // Any exception from this conversion switches the run to the WAV path below.
                GenerateMp3Stream.encodedStream = GenerateMp3Stream.convertToEncoding(GenerateMp3Stream.encodedStream, GenerateMp3Stream.mp3Encoding);
            } catch (Exception e) { // lame not foud, encode to WAV and call after lame
                GenerateMp3Stream.encodedStream = GenerateMp3Stream.convertToEncoding(GenerateMp3Stream.encodedStream, Encodings.getEncoding("PCM_SIGNED"));
                GenerateMp3Stream.outputType = AudioFileTypes.getType("WAVE", "wav"); // requested output audio type
                // The suffix goes after the whole name, e.g. "song.mp3" becomes "song.mp3.wav",
                // and the later cut at the last dot gives lame "song.mp3" as its output.
                GenerateMp3Stream.outputPath = GenerateMp3Stream.outputPath + ".wav";
                final File delSubor = new File(GenerateMp3Stream.outputPath);
                if (delSubor.exists()) {
                    // Removes a WAV left from an earlier run before it is written again.
                    delSubor.delete();
                }
                isNotMp3 = true;
                Log.logger.log(Level.INFO, "wave create - call lame");
            }

            final File file = GenerateMp3Stream.createFile(GenerateMp3Stream.outputPath);
            // AudioSystem.write returns the number of bytes written, which is logged at the end.
            GenerateMp3Stream.result = AudioSystem.write(GenerateMp3Stream.encodedStream, GenerateMp3Stream.outputType, file);
            if (isNotMp3) {
                final Runtime rt = Runtime.getRuntime();
                // arguments are passed directly, without a shell, so the path is never interpreted
                AppUtils.runCommand(rt, new String[]{"lame", GenerateMp3Stream.outputPath, GenerateMp3Stream.outputPath.substring(0, GenerateMp3Stream.outputPath.lastIndexOf("."))});
                // Removes the intermediate WAV named by outputPath.
                AppUtils.runCommand(rt, new String[]{"rm", GenerateMp3Stream.outputPath});

            }

            if (GenerateMp3Stream.progress != null) {
                Log.logger.log(Level.INFO, "closeDialog");
                // An aborted run is reported as not finished, a normal one as finished.
                if (aborted) {
                    GenerateMp3Stream.progress.setFinished(false);
                } else {
                    GenerateMp3Stream.progress.setFinished(true);
                }
                // hidden on the event thread, so a modal dialog shown after the start is closed too
                final DialogProgress dialog = GenerateMp3Stream.progress;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dialog.setVisible(false);
                    }
                });
            }
            Log.logger.log(Level.INFO, "******* " + GenerateMp3Stream.result);
        } catch (Exception e) {
            // Failures of the WAV fallback conversion, the write or the lame calls all land here.
            Log.logger.log(Level.WARNING, "mp3 not generated: " + e);
            e.printStackTrace();
            if (GenerateMp3Stream.progress != null) {
                // a failed run counts as not finished and closes the dialog
                GenerateMp3Stream.progress.setFinished(false);
                final DialogProgress dialog = GenerateMp3Stream.progress;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dialog.setVisible(false);
                    }
                });
            }
        }
    }
}
