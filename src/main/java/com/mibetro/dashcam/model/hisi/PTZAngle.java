/*
 * Holds the angle limit, current angle, g-sensor status and motor rotation as strings, each with a
 * plain getter and setter.
 */
package com.mibetro.dashcam.model.hisi;

public class PTZAngle {

    /**
     * Angles are text, so compare them as numbers only after parsing; as strings, "90" sorts after
     * "100".
     */
    private String angle_max;

    private String current_angle;

    private String gsensor_status;

    private String motor_rotate;

    public String getAngle_max() {
        return angle_max;
    }

    public String getCurrent_angle() {
        return current_angle;
    }

    public String getGsensor_status() {
        return gsensor_status;
    }

    public String getMotor_rotate() {
        return motor_rotate;
    }

    /**
     * No check keeps current_angle within angle_max.
     */
    public void setAngle_max(String angle_max) {
        this.angle_max = angle_max;
    }

    public void setCurrent_angle(String current_angle) {
        this.current_angle = current_angle;
    }

    public void setGsensor_status(String gsensor_status) {
        this.gsensor_status = gsensor_status;
    }

    public void setMotor_rotate(String motor_rotate) {
        this.motor_rotate = motor_rotate;
    }
}
