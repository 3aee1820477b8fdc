/*
 * Stand-in for the sound-wave pairing library (voice.encoder), which can't be had here: instead
 * of playing tones, it hands the sound to the stand-in cameras in earshot (glnk.stub.Cameras),
 * which join the network it names.
 */
package voice.encoder;

import glnk.stub.Cameras;

public class VoicePlayer {
    /** The carrier frequencies; the stand-in plays no tones. */
    public void setFreqs(int[] freqs) {
    }

    public void play(String sound, int times, int intervalMs) {
        Cameras.hear(sound);
    }
}
