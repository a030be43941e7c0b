package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.common.WindowCentering;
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
        int deleteWave = 0;


        try {
            AudioFormat audioFormat =
                    new AudioFormat(
                    44100.0F,
                    16,
                    2,
                    true,
                    false);

            if (GenerateMp3Stream.dialog != null) {
                ((DialogProgress) GenerateMp3Stream.dialog).getCancelButton().addActionListener(new StopListener(this));
            }

            GenerateMp3Stream.outputType = GenerateMp3Stream.mp3FileType;

            GenerateMp3Stream.encodedStream = new AudioInputStream(
                    GenerateMp3Stream.sourceStream,
                    audioFormat,
                    GenerateMp3Stream.totalFrames);


            try {
                GenerateMp3Stream.encodedStream = GenerateMp3Stream.encodeStream(GenerateMp3Stream.encodedStream, GenerateMp3Stream.mp3Encoding);

            } catch (Exception exc) {
                // MP3 codec not present - lets save Wav
                GenerateMp3Stream.encodedStream = GenerateMp3Stream.encodeStream(GenerateMp3Stream.encodedStream, Encodings.getEncoding("PCM_SIGNED"));
                GenerateMp3Stream.outputType = AudioFileTypes.getType("WAVE", "wav");
                GenerateMp3Stream.outputFileName = GenerateMp3Stream.outputFileName + ".wav";
                File deleteFile = new File(GenerateMp3Stream.outputFileName);
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
                deleteWave = 1;
                Log.logger.log(Level.INFO, "wave crete - call lame");
            }

            File file = GenerateMp3Stream.createFile(GenerateMp3Stream.outputFileName);
            GenerateMp3Stream.status = AudioSystem.write(GenerateMp3Stream.encodedStream, GenerateMp3Stream.outputType, file);

            if (deleteWave == 1) {

                Runtime rtime = Runtime.getRuntime();
                // file names are passed as separate arguments, not through a shell
                WindowCentering.exec(rtime, new String[]{"lame",
                            GenerateMp3Stream.outputFileName,
                            GenerateMp3Stream.outputFileName.substring(0, GenerateMp3Stream.outputFileName.lastIndexOf("."))});
                // delete tmp file
                WindowCentering.exec(rtime, new String[]{"rm",
                            GenerateMp3Stream.outputFileName});
            }

            // Stop progress window
            if (GenerateMp3Stream.dialog != null) {
                GenerateMp3Stream.dialog.setVisible(false);
            }
            Log.logger.log(Level.INFO, "******* " + GenerateMp3Stream.status);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
