/*
 * Sound-card stand-in for machines without a sound device: a javax.sound mixer whose
 * SourceDataLine plays in real time into a WAV file instead of a loudspeaker, so a run can check
 * what was played. Registered by META-INF/services/javax.sound.sampled.spi.MixerProvider and only
 * switched on by the system property stubs.sound.wav=<file.wav> (without it the provider offers
 * no mixer, so a real sound card is never hidden). Not part of the program.
 */
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/** Offers the WAV file mixer while the system property stubs.sound.wav is set. */
public class WavMixerProvider extends MixerProvider {

    /** system property naming the WAV file that receives what is played */
    public static final String PROPERTY = "stubs.sound.wav";

    private static WavMixer mixer;

    @Override
    public Mixer.Info[] getMixerInfo() {
        if (System.getProperty(PROPERTY) == null) {
            return new Mixer.Info[0];
        }
        return new Mixer.Info[] {WavMixer.INFO};
    }

    @Override
    public synchronized Mixer getMixer(Mixer.Info info) {
        if (System.getProperty(PROPERTY) != null && (info == null || WavMixer.INFO.equals(info))) {
            if (mixer == null) {
                mixer = new WavMixer();
            }
            return mixer;
        }
        throw new IllegalArgumentException("no such mixer: " + info);
    }
}
