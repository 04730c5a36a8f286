/*
 * Holds the state of one tire sensor as thirteen Integer fields, among them battery, fault, leak,
 * mode, position, pressure, status and temperature, plus four fields named HP, HT, LP and LT. No
 * field has a default, so each reads null until set.
 */
package com.mibetro.tirepressure.model;

public class TirePressureSensor {
    private Integer Battery;
    private Integer Fault;
    private Integer HP;
    private Integer HT;
    /**
     * The field and its accessors are spelled Invaild; the accessor names form the bean property
     * invaild, so changing the spelling renames that property for any bean-based mapping.
     */
    private Integer Invaild;
    private Integer LP;
    private Integer LT;
    private Integer Leak;
    private Integer Mode;
    /**
     * A plain Integer with no range enforced here.
     */
    private Integer Position;
    private Integer Pressure;
    private Integer Status;
    private Integer Temperature;

    public Integer getBattery() {
        return Battery;
    }

    public Integer getFault() {
        return Fault;
    }

    public Integer getHP() {
        return HP;
    }

    public Integer getHT() {
        return HT;
    }

    public Integer getInvaild() {
        return Invaild;
    }

    public Integer getLP() {
        return LP;
    }

    public Integer getLT() {
        return LT;
    }

    public Integer getLeak() {
        return Leak;
    }

    public Integer getMode() {
        return Mode;
    }

    public Integer getPosition() {
        return Position;
    }

    /**
     * Returns the boxed value; unboxing into an int when nothing was set throws
     * NullPointerException, so check for null first.
     */
    public Integer getPressure() {
        return Pressure;
    }

    public Integer getStatus() {
        return Status;
    }

    public Integer getTemperature() {
        return Temperature;
    }

    public void setBattery(Integer battery) {
        Battery = battery;
    }

    public void setFault(Integer fault) {
        Fault = fault;
    }

    public void setHP(Integer HP) {
        this.HP = HP;
    }

    public void setHT(Integer HT) {
        this.HT = HT;
    }

    public void setInvaild(Integer invaild) {
        Invaild = invaild;
    }

    public void setLP(Integer LP) {
        this.LP = LP;
    }

    public void setLT(Integer LT) {
        this.LT = LT;
    }

    public void setLeak(Integer leak) {
        Leak = leak;
    }

    public void setMode(Integer mode) {
        Mode = mode;
    }

    public void setPosition(Integer position) {
        Position = position;
    }

    public void setPressure(Integer pressure) {
        Pressure = pressure;
    }

    public void setStatus(Integer status) {
        Status = status;
    }

    public void setTemperature(Integer temperature) {
        Temperature = temperature;
    }
}
