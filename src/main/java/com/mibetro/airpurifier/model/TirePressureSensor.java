/*
 * Describes one tire sensor reading as thirteen nullable Integers: Battery, Fault, HP, HT,
 * Invaild, LP, LT, Leak, Mode, Position, Pressure, Status and Temperature. No units, ranges or
 * links between the values are enforced, and each setter stores any value it gets, including null.
 */
package com.mibetro.airpurifier.model;

public class TirePressureSensor {

    private Integer Battery;
    private Integer Fault;
    private Integer HP;
    private Integer HT;
    /**
     * The spelling Invaild carries into getInvaild and setInvaild, so callers must use that exact
     * name.
     */
    private Integer Invaild;
    private Integer LP;
    private Integer LT;
    private Integer Leak;
    private Integer Mode;
    /**
     * Position is an Integer here, while SensorID keeps its Position as a byte, so moving a value
     * between them needs a conversion.
     */
    private Integer Position;
    /**
     * Pressure and Temperature are kept as raw Integers with no scaling applied in this class.
     */
    private Integer Pressure;
    private Integer Status;
    private Integer Temperature;

    public Integer getBattery() {
        return Battery;
    }

    public void setBattery(Integer Battery) {
        this.Battery = Battery;
    }

    public Integer getFault() {
        return Fault;
    }

    public void setFault(Integer Fault) {
        this.Fault = Fault;
    }

    public Integer getHP() {
        return HP;
    }

    public void setHP(Integer HP) {
        this.HP = HP;
    }

    public Integer getHT() {
        return HT;
    }

    public void setHT(Integer HT) {
        this.HT = HT;
    }

    public Integer getInvaild() {
        return Invaild;
    }

    public void setInvaild(Integer Invaild) {
        this.Invaild = Invaild;
    }

    public Integer getLP() {
        return LP;
    }

    public void setLP(Integer LP) {
        this.LP = LP;
    }

    public Integer getLT() {
        return LT;
    }

    public void setLT(Integer LT) {
        this.LT = LT;
    }

    public Integer getLeak() {
        return Leak;
    }

    public void setLeak(Integer Leak) {
        this.Leak = Leak;
    }

    public Integer getMode() {
        return Mode;
    }

    public void setMode(Integer Mode) {
        this.Mode = Mode;
    }

    public Integer getPosition() {
        return Position;
    }

    public void setPosition(Integer Position) {
        this.Position = Position;
    }

    public Integer getPressure() {
        return Pressure;
    }

    public void setPressure(Integer Pressure) {
        this.Pressure = Pressure;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    public Integer getTemperature() {
        return Temperature;
    }

    public void setTemperature(Integer Temperature) {
        this.Temperature = Temperature;
    }
}
