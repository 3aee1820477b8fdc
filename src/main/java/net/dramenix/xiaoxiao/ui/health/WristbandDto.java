/*
 * Per-user record that pairs contact details and blood-pressure and heart-rate values with one
 * Wristband and a wristband count.
 */
package net.dramenix.xiaoxiao.ui.health;

public class WristbandDto {
    public Long userId;
    public String nickname;
    public String phone;
    public Integer diastolicPressure;
    public Integer heartRate;
    public Integer systolicPressure;
    public Wristband wristband;
    public Integer wristbandNumber;
}
