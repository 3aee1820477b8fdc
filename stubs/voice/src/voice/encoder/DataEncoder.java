/*
 * Stand-in for the sound-wave pairing library (voice.encoder), which can't be had here: makes the
 * sound VoicePlayer plays out of a Wi-Fi name and password, here the text "SSID\npassword".
 */
package voice.encoder;

public class DataEncoder {
    public static String encodeSSIDWiFi(String ssid, String password) {
        return ssid + "\n" + password;
    }
}
