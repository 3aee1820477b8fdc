/*
 * Plain data holder for one wristband device: its identity, owner, status, location, creation
 * time, and blood-pressure and heart-rate readings with their max and min.
 */
package net.dramenix.xiaoxiao.ui.health;

public class Wristband {
    public Long id;
    public Long userId;
    public String code;
    public String name;
    public String status;
    /**
     * Coordinates are kept as text, so callers must parse them before use.
     */
    public String lat;
    public String lon;
    public String locationType;
    public String createAt;
    public Integer diastolicPressure;
    public Integer diastolicPressureMax;
    public Integer diastolicPressureMin;
    public Integer systolicPressure;
    public Integer systolicPressureMax;
    public Integer systolicPressureMin;
    public Integer heartRate;
    public Integer heartRateMax;
    public Integer heartRateMin;

}
