/*
 * Stand-in for the Tritonus LAME encoder plugin (its native lame library is not available here).
 * A javax.sound format conversion provider for the encoding "MPEG1L3": 16-bit PCM in, MPEG-1
 * layer III bytes out, encoded by the pure-Java LAME port de.sciss:jump3r. It reads the Tritonus
 * settings the program sets (system properties tritonus.lame.bitrate, tritonus.lame.quality,
 * tritonus.lame.vbr). Registered in META-INF/services/javax.sound.sampled.spi.FormatConversionProvider.
 */
package stubs.mp3;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.spi.FormatConversionProvider;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class LameConversionProvider extends FormatConversionProvider {

    /** The target encoding, equal by name to Tritonus's Encodings.getEncoding("MPEG1L3"). */
    public static final AudioFormat.Encoding MPEG1L3 = new AudioFormat.Encoding("MPEG1L3");

    private static final AudioFormat.Encoding[] NONE = new AudioFormat.Encoding[0];

    @Override
    public AudioFormat.Encoding[] getSourceEncodings() {
        return new AudioFormat.Encoding[] {AudioFormat.Encoding.PCM_SIGNED};
    }

    @Override
    public AudioFormat.Encoding[] getTargetEncodings() {
        return new AudioFormat.Encoding[] {MPEG1L3};
    }

    @Override
    public AudioFormat.Encoding[] getTargetEncodings(AudioFormat sourceFormat) {
        return isEncodable(sourceFormat) ? getTargetEncodings() : NONE;
    }

    @Override
    public AudioFormat[] getTargetFormats(AudioFormat.Encoding targetEncoding, AudioFormat sourceFormat) {
        if (!MPEG1L3.equals(targetEncoding) || !isEncodable(sourceFormat)) {
            return new AudioFormat[0];
        }
        return new AudioFormat[] {targetFormat(sourceFormat)};
    }

    @Override
    public AudioInputStream getAudioInputStream(AudioFormat.Encoding targetEncoding, AudioInputStream sourceStream) {
        AudioFormat source = sourceStream.getFormat();
        if (!MPEG1L3.equals(targetEncoding) || !isEncodable(source)) {
            throw new IllegalArgumentException("conversion not supported: " + source + " to " + targetEncoding);
        }
        return new AudioInputStream(new EncodingStream(sourceStream), targetFormat(source), AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public AudioInputStream getAudioInputStream(AudioFormat targetFormat, AudioInputStream sourceStream) {
        return getAudioInputStream(targetFormat.getEncoding(), sourceStream);
    }

    /** MPEG-1 layer III takes 32, 44.1 or 48 kHz, mono or stereo; the encoder reads 16-bit little-endian PCM. */
    static boolean isEncodable(AudioFormat f) {
        float rate = f.getSampleRate();
        return AudioFormat.Encoding.PCM_SIGNED.equals(f.getEncoding())
                && f.getSampleSizeInBits() == 16 && !f.isBigEndian()
                && (f.getChannels() == 1 || f.getChannels() == 2)
                && (rate == 32000f || rate == 44100f || rate == 48000f);
    }

    static AudioFormat targetFormat(AudioFormat source) {
        return new AudioFormat(MPEG1L3, source.getSampleRate(), AudioSystem.NOT_SPECIFIED,
                source.getChannels(), AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false);
    }

    static int quality(String name) {
        if ("lowest".equals(name)) {
            return LameEncoder.QUALITY_LOWEST;
        } else if ("low".equals(name)) {
            return LameEncoder.QUALITY_LOW;
        } else if ("high".equals(name)) {
            return LameEncoder.QUALITY_HIGH;
        } else if ("highest".equals(name)) {
            return LameEncoder.QUALITY_HIGHEST;
        }
        return LameEncoder.QUALITY_MIDDLE;
    }

    /** Pulls PCM from the source stream, hands it to the encoder and gives out the MP3 bytes. */
    static final class EncodingStream extends InputStream {
        private final AudioInputStream pcm;
        private final LameEncoder encoder;
        private final byte[] pcmBuffer;
        private final byte[] mp3Buffer;
        private int mp3Pos = 0;
        private int mp3Len = 0;
        private boolean finished = false;

        EncodingStream(AudioInputStream pcm) {
            this.pcm = pcm;
            int bitrate = Integer.getInteger("tritonus.lame.bitrate", 128).intValue();
            boolean vbr = Boolean.getBoolean("tritonus.lame.vbr");
            encoder = new LameEncoder(pcm.getFormat(), bitrate, LameEncoder.CHANNEL_MODE_AUTO,
                    quality(System.getProperty("tritonus.lame.quality", "middle")), vbr);
            int frame = pcm.getFormat().getFrameSize();
            int size = encoder.getPCMBufferSize();
            pcmBuffer = new byte[size - size % frame];
            mp3Buffer = new byte[encoder.getMP3BufferSize()];
        }

        /** Encodes until some MP3 bytes are ready; false once everything has been given out. */
        private boolean fill() throws IOException {
            while (mp3Pos >= mp3Len) {
                if (finished) {
                    return false;
                }
                int n = 0;
                while (n < pcmBuffer.length) {
                    int r = pcm.read(pcmBuffer, n, pcmBuffer.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                mp3Pos = 0;
                if (n > 0) {
                    mp3Len = encoder.encodeBuffer(pcmBuffer, 0, n, mp3Buffer);
                } else {
                    mp3Len = encoder.encodeFinish(mp3Buffer);
                    encoder.close();
                    finished = true;
                }
            }
            return true;
        }

        @Override
        public int read() throws IOException {
            if (!fill()) {
                return -1;
            }
            return mp3Buffer[mp3Pos++] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            if (!fill()) {
                return -1;
            }
            int n = Math.min(len, mp3Len - mp3Pos);
            System.arraycopy(mp3Buffer, mp3Pos, b, off, n);
            mp3Pos += n;
            return n;
        }

        @Override
        public void close() throws IOException {
            pcm.close();
        }
    }
}
