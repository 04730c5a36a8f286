/*
 * Carries only the silent, standard and speed operating-time counters as nullable Integers with
 * plain getters and setters.
 */
package com.mibetro.airpurifier.model;

public class AirPurifierRunTime {
    /**
     * There are no defaults: each counter stays null until its setter runs, so unboxing an unset
     * value throws NullPointerException.
     */
    private Integer silent_op_time;
    private Integer standard_op_time;
    private Integer speed_op_time;

    public Integer getSilent_op_time() {
        return silent_op_time;
    }

    public void setSilent_op_time(Integer silent_op_time) {
        this.silent_op_time = silent_op_time;
    }

    public Integer getSpeed_op_time() {
        return speed_op_time;
    }

    public void setSpeed_op_time(Integer speed_op_time) {
        this.speed_op_time = speed_op_time;
    }

    public Integer getStandard_op_time() {
        return standard_op_time;
    }

    public void setStandard_op_time(Integer standard_op_time) {
        this.standard_op_time = standard_op_time;
    }
}
