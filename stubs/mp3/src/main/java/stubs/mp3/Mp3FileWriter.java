/*
 * Stand-in for the Tritonus MP3 file writer that came with its LAME plugin: writes an
 * "MPEG1L3" audio stream (as made by LameConversionProvider) to a file of type "MP3" (.mp3).
 * Registered in META-INF/services/javax.sound.sampled.spi.AudioFileWriter.
 */
package stubs.mp3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.spi.AudioFileWriter;

public class Mp3FileWriter extends AudioFileWriter {

    /** Equal by name to Tritonus's AudioFileTypes.getType("MP3", "mp3"). */
    public static final AudioFileFormat.Type MP3 = new AudioFileFormat.Type("MP3", "mp3");

    @Override
    public AudioFileFormat.Type[] getAudioFileTypes() {
        return new AudioFileFormat.Type[] {MP3};
    }

    @Override
    public AudioFileFormat.Type[] getAudioFileTypes(AudioInputStream stream) {
        if (LameConversionProvider.MPEG1L3.equals(stream.getFormat().getEncoding())) {
            return getAudioFileTypes();
        }
        return new AudioFileFormat.Type[0];
    }

    @Override
    public int write(AudioInputStream stream, AudioFileFormat.Type fileType, OutputStream out) throws IOException {
        if (!isFileTypeSupported(fileType, stream)) {
            throw new IllegalArgumentException("file type not supported: " + fileType);
        }
        byte[] buffer = new byte[16384];
        int total = 0;
        int n;
        while ((n = stream.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    @Override
    public int write(AudioInputStream stream, AudioFileFormat.Type fileType, File out) throws IOException {
        OutputStream os = new FileOutputStream(out);
        try {
            return write(stream, fileType, os);
        } finally {
            os.close();
        }
    }
}
